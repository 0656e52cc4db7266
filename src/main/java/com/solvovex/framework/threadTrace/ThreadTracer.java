/*
 * Builds a tree of timed trace nodes for method calls and SQL statements on each thread, then logs
 * the whole tree as one JSON record when the outermost node ends. Each start call must be paired
 * with an end call in nested order. A start call attaches a new node under the current node and
 * makes it current. An end call stamps the node and moves current back to its parent. When the
 * root ends, the tree, the SQL count and the custom properties are logged at info level and every
 * thread-local is cleared. Each public call does nothing while ENABLE_THREAD_TRACER is false, and
 * logs rather than throws any error.
 */
package com.solvovex.framework.threadTrace;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadTracer
{
	public static boolean ENABLE_THREAD_TRACER = false;

	private static Log log = LogFactory.getLog(ThreadTracer.class);

	/**
	 * Root of the trace being built on this thread; null means no trace is open, so the next node
	 * started becomes the root.
	 */
	private static ThreadLocal<AbstractTraceNode> rootNode = new ThreadLocal<AbstractTraceNode>();

	private static ThreadLocal<AbstractTraceNode> currentNode = new ThreadLocal<AbstractTraceNode>();

	private static ThreadLocal<Properties> customProperties = new ThreadLocal<Properties>()
	{
		@Override
		public Properties initialValue()
		{
			return new Properties();
		}
	};

	/**
	 * Number of SQL statements started in the current trace; destroy resets it to 0.
	 */
	private static ThreadLocal<Long> sqlCount = new ThreadLocal<Long>()
	{
		@Override
		public Long initialValue()
		{
			return 0L;
		}
	};

	private static void setCurrentNode(AbstractTraceNode node)
	{
		currentNode.set(node);
	}

	private static AbstractTraceNode getCurrentNode()
	{
		return currentNode.get();
	}

	private static void addNode(AbstractTraceNode traceNode)
	{
		try
		{
			// For example, startTraceObj followed by startTraceSql makes the method node the root
			// and the SQL node its child. The SQL node stays current until endTraceSql returns
			// current to the method node.
			if (rootNode.get() == null)
				rootNode.set(traceNode);
			else
				getCurrentNode().addChild(traceNode);
			
			setCurrentNode(traceNode);
		}
		catch (Throwable e)
		{
			log.error("ThreadTracer.addNode", e);
		}
	}

	private static void destroy()
	{
		try
		{
			currentNode.remove();
			rootNode.remove();
			customProperties.remove();
			sqlCount.remove();
		}
		catch (Throwable e)
		{
			log.error("ThreadTracer.removeThreadLocalNode", e);
		}
	}

	public static void startTraceObj(String className, String methodName)
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			ObjTraceNode node = new ObjTraceNode(className, methodName, null);
			addNode(node);
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.startTraceObj", e);
		}
	}

	public static void endTraceObj()
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			// The cast expects the innermost open node to come from startTraceObj; if it does not,
			// the cast throws, the error is caught and logged below, and the current node is left
			// unchanged.
			ObjTraceNode currentNode = (ObjTraceNode) getCurrentNode();
			if (currentNode != null)
			{
				currentNode.setParamsOut(null);
				currentNode.setEndTime(new Date());
				currentNode.setNodeState("success");
				endTrace(currentNode);
			}
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.endTraceObj", e);
		}
	}

	public static void endTraceObj(Throwable error)
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			ObjTraceNode currentNode = (ObjTraceNode) getCurrentNode();
			if (currentNode != null)
			{
				// Prints the full stack trace into an in-memory writer so it can be stored as
				// text.
				CharArrayWriter cw = new CharArrayWriter();
				PrintWriter pw = new PrintWriter(cw, true);
				error.printStackTrace(pw);

				currentNode.setEndTime(new Date());
				currentNode.setNodeState("exception");
				currentNode.setErrorStackTrace(cw.toString());
				endTrace(currentNode);
			}
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.endTraceObj", e);
		}
	}

	public static void startTraceSql(String sqlString, String sqlParams)
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			// The count is raised before the node is created, so every started statement is
			// included in the total, even one whose end call never comes.
			addSqlCount();

			SqlTraceNode node = new SqlTraceNode(sqlString, sqlParams);
			addNode(node);
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.startTraceSql", e);
		}
	}

	public static void endTraceSql(long sqlRows)
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			SqlTraceNode currentNode = (SqlTraceNode) getCurrentNode();
			if (currentNode != null)
			{
				currentNode.setEndTime(new Date());
				currentNode.setNodeState("success");
				currentNode.setSqlRows(sqlRows);
				endTrace(currentNode);
			}
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.endTraceSql", e);
		}
	}

	public static void endTraceSql(Throwable error)
    {
		try
		{
            if (!ENABLE_THREAD_TRACER)
                return;

            SqlTraceNode currentNode = (SqlTraceNode) getCurrentNode();
            if (currentNode != null)
            {
                CharArrayWriter cw = new CharArrayWriter();
                PrintWriter pw = new PrintWriter(cw, true);
                error.printStackTrace(pw);

                currentNode.setEndTime(new Date());
                currentNode.setNodeState("exception");
                currentNode.setErrorStackTrace(cw.toString());
                endTrace(currentNode);
            }
        }
		catch(Throwable e)
		{
			log.error("ThreadTracer.endTraceSql", e);
		}
    }

	/**
	 * Ending a nested node only moves the current pointer; finished nodes stay in the tree until
	 * the root ends.
	 */
	private static void endTrace(AbstractTraceNode currentNode)
	{
		AbstractTraceNode parentNode = currentNode.getParentNode();
		if (parentNode != null)
			setCurrentNode(parentNode);
		else
		{
			// the root node has finished: log the whole trace and clear this thread's state
			logTrace();
			destroy();
		}
	}

	public static void addProperty(String propName, String propValue)
	{
		try
		{
			if (!ENABLE_THREAD_TRACER)
				return;

			Properties props = customProperties.get();
			props.setProperty(propName, propValue);
			// Properties go into this thread's set, appear as top-level keys of the logged JSON,
			// and are discarded by destroy when the trace ends.
			customProperties.set(props);
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.addProperty", e);
		}
	}

	private static void addSqlCount()
	{
		try
		{
			Long count = sqlCount.get();
			count++;
			sqlCount.set(count);
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.addProperty", e);
		}
	}


	private static void recursiveTraceNode(AbstractTraceNode node, JSONArray jArr)
	{
		AbstractTraceNode childNode = null;
		
		if(node !=null)
        {
            jArr.put(node.toJSON());
            // Depth-first pre-order walk: each node is output before its children, so the array
            // lists nodes in start order and their parentNodeId values allow the hierarchy to be
            // rebuilt.
            for (int i = 0; i < node.getChildren().size(); i++)
            {
                childNode = node.getChildren().get(i);
                recursiveTraceNode(childNode, jArr);
            }
        }
	}

	private static JSONObject toJSON()
	{
		try
        {
            JSONArray jArr = new JSONArray();
            AbstractTraceNode node = rootNode.get();

            if (node != null)
                recursiveTraceNode(node, jArr);

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Properties props = customProperties.get();
            // Summary values go into the same per-thread Properties as the custom entries, so they
            // become top-level keys of the result and override custom properties with the same
            // names.
            props.setProperty("startTime", fmt.format(node.getStartTime()));
            props.setProperty("endTime", fmt.format(node.getEndTime()));
            props.setProperty("cost", Long.toString(node.getEndTime().getTime() - node.getStartTime().getTime()));
            props.setProperty("sqlCount", sqlCount.get().toString());

            JSONObject result = new JSONObject();
            result.put("trace", jArr);

            Properties customProps = customProperties.get();
            for (String key : customProps.stringPropertyNames())
                result.put(key, customProps.getProperty(key));

            return result;
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
	}

	private static void logTrace()
	{
		try
		{
			log.info(toJSON());
		}
		catch(Throwable e)
		{
			log.error("ThreadTracer.addProperty", e);
		}
	}
}
