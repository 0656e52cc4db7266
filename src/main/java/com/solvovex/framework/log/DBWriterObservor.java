/*
 * Observer of LogWriter4DB that, on each notification, drains the shared ErrorMessage queue into a
 * batch and submits it to a one-thread executor, which writes each message through
 * ErrologBPO.saveErroLog. Batches are written one at a time in submission order, and because the
 * thread is a daemon it does not keep the JVM alive, so batches pending at exit can be lost.
 */
package com.solvovex.framework.log;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.DatabaseConfig;
import com.solvovex.framework.workFlow.BPO;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一种捕获错误消息到数据库的策略。 
 * 该实现为：使用单线程模式，当消息进入队列后立即通知该线程写入数据库
 * 
 */
public class DBWriterObservor implements Observer 
{
	ExecutorService exec = null;

	public DBWriterObservor()
	{
		exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void update(Observable o, Object arg)
	{
		LogWriter4DB producor = (LogWriter4DB) o;
		ConcurrentLinkedQueue<ErrorMessage> queue = producor.getQueue();
		ArrayList<ErrorMessage> messageList = new ArrayList<ErrorMessage>();

		ErrorMessage m;
		// Drains everything queued so far, so a later notification can find the queue empty and
		// submit an empty batch.
		while ((m = queue.poll()) != null)
		{
			messageList.add(m);
		}
		Writer dbWriter = new Writer(messageList);
		exec.submit(dbWriter);
	}
	
	class Writer implements Runnable {
		ArrayList<ErrorMessage> list = null;

		public Writer(ArrayList<ErrorMessage> msgList) {
			this.list = msgList;
		}

		public void run() {
			try {
				// Each batch waits 500 ms before writing.
				Thread.sleep(500);
				
				for (ErrorMessage e : list) {
					DataObject vdo = new DataObject();
					vdo.put("error", e);
					// 如果在数据库不可用的情况，我们是希望跳过日志保存的过程
					if (!DatabaseConfig.DISABLE_DATABASE) {
						BPO bpo = new ErrologBPO();
						bpo.doMethod(null, "saveErroLog", vdo, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
