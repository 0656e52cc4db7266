/*
 * A per-thread wrapper that holds at most one Spring TransactionStatus, taken from the manager
 * that DatabaseSessionUtil exposes. begin, commit and rollback reach Spring through start and the
 * WithoutStart methods. status is the only state, and it is non-null exactly while a transaction
 * is open.
 */
package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 线程内的数据库事务，通过TransactionManager.getTransaction()取得。
 * <p>
 * 事务由Spring的DataSourceTransactionManager驱动：事务开启后，本线程中Sql等通过数据源执行的语句都在该事务的连接上执行；
 * 没有开启事务时，每条语句自动提交。
 * <ul>
 * <li>begin：没有进行中的事务时开启事务并返回1；已有事务（由外层调用开启）时返回0，不做任何事。</li>
 * <li>commit / rollback：提交或回滚进行中的事务，随后立即开启新的事务，事务继续保持开启状态。</li>
 * <li>commitWithoutStart / rollbackWithoutStart：提交或回滚进行中的事务，之后不再开启新事务。</li>
 * </ul>
 * 没有进行中的事务时，commit、rollback及其WithoutStart方法什么也不做。
 * 惯例：begin返回1的调用方负责最后的commitWithoutStart或rollbackWithoutStart。
 */
public class Transaction
{
	/** 进行中的事务，为null表示当前没有事务 */
	private TransactionStatus status;

	/**
	 * Package-private, so instances are created only through TransactionManager's per-thread
	 * value.
	 */
	Transaction()
	{
	}

	/**
	 * 开启事务。
	 *
	 * @return 1表示事务由本次调用开启；0表示已有事务在进行
	 */
	public int begin() throws AppException
	{
		// A nested begin joins the outer transaction and leaves ending it to the outer caller.
		if (status != null)
		{
			return 0;
		}
		start();
		return 1;
	}

	/**
	 * 提交进行中的事务并开启新的事务。
	 */
	public void commit() throws AppException
	{
		if (status == null)
		{
			return;
		}
		commitWithoutStart();
		// If starting the new transaction fails, status stays null and the exception propagates,
		// so no transaction is left open.
		start();
	}

	/**
	 * 提交进行中的事务，不再开启新事务。
	 */
	public void commitWithoutStart() throws AppException
	{
		if (status == null)
		{
			return;
		}
		TransactionStatus s = status;
		// 提交失败时Spring已释放该事务，因此无论成败都先清除
		status = null;
		try
		{
			DatabaseSessionUtil.getTransactionManager().commit(s);
		} catch (TransactionException e)
		{
			throw new AppException("事务提交出错！" + e.getMessage(), e);
		}
	}

	/**
	 * 回滚进行中的事务并开启新的事务。
	 */
	public void rollback() throws AppException
	{
		if (status == null)
		{
			return;
		}
		rollbackWithoutStart();
		start();
	}

	/**
	 * 回滚进行中的事务，不再开启新事务。
	 */
	public void rollbackWithoutStart() throws AppException
	{
		if (status == null)
		{
			return;
		}
		TransactionStatus s = status;
		// Cleared before the call, so a failed rollback does not leave a stale status that would
		// make begin return 0.
		status = null;
		try
		{
			DatabaseSessionUtil.getTransactionManager().rollback(s);
		} catch (TransactionException e)
		{
			throw new AppException("事务回滚出错！" + e.getMessage(), e);
		}
	}

	private void start() throws AppException
	{
		try
		{
			// The default definition uses REQUIRED propagation, so this joins any Spring
			// transaction already bound to the thread.
			status = DatabaseSessionUtil.getTransactionManager().getTransaction(new DefaultTransactionDefinition());
		} catch (TransactionException e)
		{
			throw new AppException("开启事务出错！" + e.getMessage(), e);
		} catch (IllegalStateException e)
		{
			throw new AppException("开启事务出错！" + e.getMessage(), e);
		}
	}
}
