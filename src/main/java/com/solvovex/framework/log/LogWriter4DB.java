/*
 * Lazily created singleton producer for database error logging: it owns a ConcurrentLinkedQueue of
 * ErrorMessage and one registered DBWriterObservor. Each saveLog enqueues a message, marks the
 * writer changed and notifies, which runs the observer's update on the caller's thread to drain
 * the queue and hand the batch to the background writer.
 */
package com.solvovex.framework.log;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 框架内部使用的消息生成器，主要扮演消息事件的生产者，请勿主动调用
 * 
 */
public class LogWriter4DB extends Observable 
{
	private ConcurrentLinkedQueue<ErrorMessage> queue = null;
	private DBWriterObservor observor = null;
	private static LogWriter4DB WRITER = null;

	public LogWriter4DB()
	{
		queue = new ConcurrentLinkedQueue<ErrorMessage>();
		// 使用单线程的方式来处理数据保存请求
		observor = new DBWriterObservor();
		this.addObserver(observor);
	}

	public ConcurrentLinkedQueue<ErrorMessage> getQueue()
	{
		return queue;
	}

	public static synchronized LogWriter4DB getWriter()
	{
		if (null == WRITER)
		{
			WRITER = new LogWriter4DB();
		}
		return WRITER;
	}

	public static void saveLog(ErrorMessage errMsg)
	{
		getWriter().queue.add(errMsg);
		// notifyObservers does nothing unless setChanged is called first, and it clears the flag
		// afterwards.
		getWriter().setChanged();
		getWriter().notifyObservers();
	}

	public static void saveLog(String uri, String paras, String errorMsg, String errorStack, Date createTime)
	{
		ErrorMessage msg = new ErrorMessage(uri, paras, errorMsg, errorStack, createTime);
		getWriter().queue.add(msg);
		getWriter().setChanged();
		getWriter().notifyObservers();
	}

}
