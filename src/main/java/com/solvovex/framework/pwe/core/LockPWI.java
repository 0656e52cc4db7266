/*
 * Guards each run of an instance with a database row lock. Inside a transaction it selects the
 * instance row with FOR UPDATE NOWAIT. Only when that succeeds does it start DoWork on a new
 * thread and join it. The commit in finally runs after the work thread has ended, which releases
 * the lock, so a concurrent attempt on the same pwiid meanwhile fails the NOWAIT and skips.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.sql.SQLException;

public class LockPWI implements Runnable 
{
	private WorkBean workBean;
	/**
	 * Each LockPWI owns its own monitor object, which it hands to its DoWork.
	 */
	Object threadFlag = new Object();

	public LockPWI(WorkBean wb) {
		workBean = wb;
	}

	/**
	 * 对任务实例加锁，加锁成功后启动线程执行任务，并等待其结束
	 */
	@Override
	public void run() {
		String pwdid = workBean.getPwdid();
		String pwiid = workBean.getPwiid();
		Transaction tm = null;

		try {
			tm = TransactionManager.getTransaction();
			tm.begin();
			if (!lock(pwdid, pwiid)) // 没有加锁成功，不执行这个任务
			{
				// If the lock is not obtained, the task is skipped without running DoWork.
				tm.rollbackWithoutStart();
				return;
			}
			DoWork doWork = new DoWork(workBean, threadFlag);
			Thread thread = new Thread(doWork);
			// join blocks this thread, and with it the open lock transaction, until DoWork's run
			// finishes.
			thread.start();
			// 等待任务线程执行结束后再提交，释放锁
			thread.join();
		} catch (Exception e) {
			LogHandler.saveException(e);
			return;
		} finally {
			if (tm != null) {
				try {
					// This commit ends the locking transaction and releases the row lock, both on
					// success and after an exception.
					tm.commitWithoutStart();
				} catch (AppException e) {
					LogHandler.saveException(e);
				}
			}
		}
	}

	/**
	 * 任务加锁
	 */
	private boolean lock(String pwdid, String pwiid) {
		Sql sql = new Sql();
		try {
			sql
					.setSql(" select * from pwe.planed_work_instance where pwiid = ? for update nowait ");
			sql.setString(1, pwiid);
			DataStore result = sql.executeQuery();
			// No row means the instance does not exist, so it is treated as not locked.
			if (result == null || result.rowCount() == 0)
				return false;

			return true;
		} catch (Exception e) {
			// A row locked by another run (PostgreSQL 55P03, Oracle ORA-00054) is the expected skip.
			Throwable c = e.getCause();
			// Only the direct cause is inspected. Any other failure, or a lock error wrapped more
			// deeply, is logged.
			if (!(c instanceof SQLException && ("55P03".equals(((SQLException) c).getSQLState())
					|| ((SQLException) c).getErrorCode() == 54)))
				LogHandler.saveException(e);
		}
		return false;
	}

}
