/*
 * Keeps a per-thread stack of "class.method" names. startNode pushes onto it and creates the stack
 * on first use. endNode pops and drops the thread-local once the stack is empty, so a reused
 * thread starts with no stack. Each startNode must be matched by one endNode, or entries stay
 * behind on the thread.
 */
package com.solvovex.framework.requestTrace;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 记录当前线程（一次请求）中业务对象方法的调用栈。
 * <p>
 * 每次业务方法开始时startNode压入"类名.方法名"，结束时endNode弹出，调用栈为空时清除线程上的记录。
 * 调用栈的变化以debug级别写入日志。跟踪本身的错误只记录日志，不影响调用方。
 */
public class CallStackTracer
{
	private static Log log = LogFactory.getLog(CallStackTracer.class);

	private static ThreadLocal<Deque<String>> callStack = new ThreadLocal<Deque<String>>();

	public static void startNode(String className, String methodName)
	{
		try
		{
			Deque<String> stack = callStack.get();
			if (stack == null)
			{
				stack = new ArrayDeque<String>();
				callStack.set(stack);
			}
			stack.push(className + "." + methodName);
			if (log.isDebugEnabled())
				log.debug("call stack: " + stack);
		}
		catch (Throwable e)
		{
			log.error("CallStackTracer.startNode", e);
		}
	}

	public static void endNode()
	{
		try
		{
			Deque<String> stack = callStack.get();
			if (stack == null)
				return;
			if (!stack.isEmpty())
				stack.pop();
			if (stack.isEmpty())
				callStack.remove();
		}
		catch (Throwable e)
		{
			log.error("CallStackTracer.endNode", e);
		}
	}
}
