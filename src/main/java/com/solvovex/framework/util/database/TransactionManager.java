/*
 * Hands each thread its own Transaction object, created on first request and kept for the life of
 * that thread.
 */
package com.solvovex.framework.util.database;

/**
 * 事务管理器：每个线程一个事务对象。
 * <p>
 * 同一线程多次调用getTransaction得到同一个Transaction，嵌套的业务调用因此共用外层开启的事务。
 */
public class TransactionManager
{
	/**
	 * On pooled threads the same object is reused across tasks, together with any status left
	 * open.
	 */
	private static final ThreadLocal<Transaction> transactions = new ThreadLocal<Transaction>()
	{
		@Override
		protected Transaction initialValue()
		{
			return new Transaction();
		}
	};

	/**
	 * 取得当前线程的事务对象（默认数据源）。
	 */
	public static Transaction getTransaction()
	{
		return transactions.get();
	}

	/**
	 * 取得当前线程的事务对象。应用只有一个数据源，dbName不区分，可为null。
	 */
	public static Transaction getTransaction(String dbName)
	{
		// dbName is ignored.
		return transactions.get();
	}
}
