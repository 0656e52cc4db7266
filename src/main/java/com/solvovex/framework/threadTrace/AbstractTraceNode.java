/*
 * One timed step in a per-thread trace tree. A node records its start time when it is built, and
 * its end time and elapsed milliseconds when setEndTime is called. addChild links parent and child
 * in both directions. toJSON flattens one node and refers to its parent only by id, so a flat list
 * of these objects can be rebuilt into the tree.
 */
package com.solvovex.framework.threadTrace;

import com.solvovex.framework.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTraceNode
{
	/**
	 * Each node gets a fresh id from StringUtil when it is created. setNodeId can replace it, and
	 * children output the current value as their parentNodeId.
	 */
	private String nodeId = StringUtil.getUUID();
	private Date startTime;
	private Date endTime;
	private long cost;
	private String nodeState;
	private String errorStackTrace;

	private AbstractTraceNode parentNode;
	private ArrayList<AbstractTraceNode> children = new ArrayList<AbstractTraceNode>();

	public AbstractTraceNode()
    {
        super();
        this.startTime = new Date();
    }

    public void addChild(AbstractTraceNode node)
	{
		children.add(node);
		node.setParentNode(this);
	}

	public ArrayList<AbstractTraceNode> getChildren()
	{
		return this.children;
	}

	public void setParentNode(AbstractTraceNode parentNode)
	{
		this.parentNode = parentNode;
	}

	public AbstractTraceNode getParentNode()
	{
		return this.parentNode;
	}

	public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
        // Cost is in milliseconds: a start of 12:00:00:100 and an end of 12:00:00:350 give 250.
        // Cost is only set here, so it stays 0 until the node is ended.
        this.cost = this.endTime.getTime() - this.startTime.getTime();
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public String getNodeState()
    {
        return nodeState;
    }

    public void setNodeState(String nodeState)
    {
        this.nodeState = nodeState;
    }

    public String getErrorStackTrace()
    {
        return errorStackTrace;
    }

    public void setErrorStackTrace(String errorStackTrace)
    {
        this.errorStackTrace = errorStackTrace;
    }

    public JSONObject toJSON()
	{
		try
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

            JSONObject json = new JSONObject();

            json.put("nodeId", nodeId);
            json.put("parentNodeId", getParentNode()!=null?getParentNode().getNodeId():null);
            json.put("startTime", fmt.format(this.startTime));
            json.put("endTime", fmt.format(this.endTime));
            json.put("cost", this.cost);
            json.put("nodeState", this.nodeState);
            json.put("errorStackTrace", this.errorStackTrace);
            return json;
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
	}
}
