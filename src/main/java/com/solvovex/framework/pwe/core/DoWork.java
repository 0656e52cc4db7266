/*
 * Runs one planned-work instance on its own thread, started by LockPWI while LockPWI holds the
 * instance's row lock. run reads the definition and instance rows and returns early if the task is
 * disabled or inside its pause window. Otherwise it writes a start log and loops over segments.
 * Each segment creates a new instance of the configured PWO class, runs it, commits its business
 * work and records its logs. The field tm is shared between run and the error handling. The loop
 * leaves on a pause, when the report says nothing is left, or on failure, and each of these exits
 * writes a status to planed_work_log. The finally block notifies threadFlag however run ends.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 计划任务执行类， 每一个计划任务在定时触发的时候创建一个线程去执行。
 * 
 */
public class DoWork implements Runnable
{
	/**
	 * Supplies pwdid, pwiid and the interval handed to the PWO.
	 */
	private WorkBean workBean;

	// 并发锁
	private Object threadFlag;

	/**
	 * Stays null until the enable and pause checks pass. The outer catch uses that to decide
	 * whether it must open a transaction just to store the error.
	 */
	Transaction tm;

	// 给log表使用
	private final static String WORK_RUNNING = "0", WORK_PAUSED = "1",
			WORK_FAIL = "2", WORK_SUCCESS = "3", WORK_NOTEND = "4";

	/**
	 * threadFlag is notified by run in finally on every exit path; LockPWI waits for the thread itself (join).
	 */
	public DoWork(WorkBean wb, Object threadFlag)
	{
		workBean = wb;
		this.threadFlag = threadFlag;
	}

	/**
	 * <p>
	 * 以下为本任务执行流程的描述。 名词解释：<br>
	 * PWO ：PlanedWorkObject 计划任务执行类，开发人员都需要继承本类才能完成相应的工作<br>
	 * pwiid : 计划任务实例ID,唯一标识一个计划任务 <br>
	 * <p>
	 * 流程描述：<br>
	 * 首先读取任务定义及实例信息，任务不可用或处于暂停时间则不执行<br>
	 * 记录开始日志后，进入不断循环流程<br>
	 * 1.在每一个循环开始首先判断本任务是否为暂停状态 ，如是，则记录暂停状态，退出循环。 <br>
	 * 2.保存每一个段开始前的日志<br>
	 * 3.(A)--根据class name 初始化本计划任务类,若初始化失败，则保存日志，退出循环<br>
	 * 4.用(A)生成的实例执行本任务<br>
	 * 5.记录业务日志，更新段结束后的日志<br>
	 * 6.判断本任务是否执行完成，通过判断PlanedWorkReport的existsObjectToDual属性<br>
	 * 如果还有待处理对象，则进入下一段执行。否则记录结束日志，退出循环<br>
	 * 执行出错时回滚，记录失败状态及异常信息<br>
	 * 
	 */
	@Override
	public void run()
	{
		// Failures before the segment loop, and failures thrown by the inner catch's own logging,
		// reach the outer catch below.
		try
		{
			String availableflag = "";
			String executeWorkClass = "";
			String paras = "";

			String pwdid = workBean.getPwdid();
			String pwiid = workBean.getPwiid();

			// The query joins definition and instance, so zero rows means either id has no match.
			DataStore vds = getPwInfo(pwdid, pwiid);

			if (vds.rowCount() == 0)
			{
				throw new WorkException("数据库中不存在计划任务" + pwdid + "或者计划任务实例"
						+ pwiid);
			}
			// Only row 0 is read. An availableflag of "0" stops the run; null, empty or any other
			// value lets it go on.
			availableflag = vds.getString(0, "availableflag");
			executeWorkClass = vds.getString(0, "executeworkclass");
			// PARAS
			DataObject paraObject = vds.getRow(0);
			// paras is passed unchanged as the argument of the PWO's execute.
			paras = paraObject.getString("paras", "");

			// 检查可用状态
			if ((availableflag != null) && (!availableflag.equals(""))
					&& availableflag.equals("0"))
				return;

			// 判断是否在暂停时间

			if (isPaused(pwdid, null, null, 0))
				return;

			// 启动一个事务
			tm = TransactionManager.getTransaction();
			// The transaction is opened only after the enable and pause checks, so those early
			// returns leave tm null.
			tm.begin();

			// The logid from the sequence ties together the run_info row, the planed_work_log row
			// and the business and exception logs of this run.
			String logid = saveStartLog(pwiid);
			// The start log is committed on its own, so the run record stays even if a later
			// segment rolls back.
			tm.commit();

			// segmentNum is incremented at the top of the loop, so the first segment is numbered
			// 1.
			int segmentNum = 0; // 本任务执行的段编号
			int totalObjectDoneNumber = 0; // 本任务共计处理的数据对象数
			while (true)
			{
				segmentNum++;
				// The pause window is checked again before every segment. Passing pwiid and logid
				// lets a reversed window be written to the exception log for this segment.
				if (isPaused(pwdid, pwiid, logid, segmentNum))
				{
					// 暂停时，记录一些状态信息
					savePauseStatus(segmentNum, pwiid);
					saveEndLog(0, segmentNum, WORK_PAUSED, pwiid, logid);
					// commitWithoutStart is used only where run is about to return, with no
					// further work on the transaction.
					tm.commitWithoutStart();
					return;
				}

				// 保存本次分段开始日志
				saveSegmentStartLog(segmentNum, pwiid);
				// Committing here keeps the segment-start record even if the segment's own work is
				// rolled back.
				tm.commit();

				// 本队列最终执行者，为自定义的任务类的一个实例对象
				try
				{
					Object serviceClassInstance;
					try
					{
						// A new instance is created for every segment, so fields on the PWO object
						// do not carry over from one segment to the next.
						Class workClass = Class.forName(executeWorkClass);
						serviceClassInstance = workClass.newInstance();
					}
					catch (ClassNotFoundException e1)
					{
						// Only ClassNotFoundException is wrapped here. Other reflection failures
						// from newInstance go straight to the catch below.
						throw new Exception("初始化本任务的类" + executeWorkClass
								+ "失败，原因：" + e1.getMessage());
					}
					if (!(serviceClassInstance instanceof PWO))
					{
						throw new WorkException(
								"任务类没有继承自PWO超类，不能执行");
					}

					PWO pwoObject = (PWO) serviceClassInstance;
					// The PWO gets its pwiid, a start time taken from the database clock, and the
					// interval from the WorkBean before execute runs.
					pwoObject.setPwiid(pwiid);
					pwoObject.setStarttime(DateUtil.getDBTime());
					pwoObject.setInterval(workBean.getInterval());
					PlanedWorkReport pwr = new PlanedWorkReport();
					try
					{
						pwr = pwoObject.execute(paras);
					}
					catch (Exception e)
					{
						// The wrapper keeps only the message. Its cause is therefore null, and the
						// stack trace saved below is this wrapper's, not the task's.
						throw new Exception("执行计划任务类" + executeWorkClass
								+ "内部出错，信息：" + e.getMessage());
					}
					// 提交本段业务处理结果
					tm.commit();

					// The report gives the number of objects this segment handled and whether more
					// remain.
					int objectDoneNumber = pwr.getObjectDoneNumber();
					boolean existsObjectToDual = pwr.getExistsObjectToDual();

					// The running total goes into the final success log. For example, segments
					// handling 100, 100 and 40 objects log 240.
					totalObjectDoneNumber = totalObjectDoneNumber
							+ objectDoneNumber;

					// 记录任务运行中存放在PlanedWorkLog中的日志，分别存放到日志表中
					DataObject log = pwoObject.getLog();
					// getLog may return null. The keys "log" and "exception" are each optional and
					// are handled separately.
					if (log != null)
					{
						if (log.containsKey("log"))
							addlog(log.getDataStore("log"), pwiid, logid);
						if (log.containsKey("exception"))
							addException(log.getDataStore("exception"), pwiid,
									logid);
					}

					// 保存本次分段正常结束日志
					saveSegmentEndLog(objectDoneNumber, pwiid);
					// This commits the business log rows, the exception rows and the segment-end
					// update together.
					tm.commit();

					// The loop goes on only while the report says objects remain. No segment limit
					// is checked here.
					if (!existsObjectToDual) // 业务已经结束，退出循环
					{
						saveEndLog(totalObjectDoneNumber, segmentNum,
								WORK_SUCCESS, pwiid, logid);
						tm.commitWithoutStart();
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Rollback discards only this segment's uncommitted work; segments already
					// committed stay in place.
					tm.rollback();
					// A failure is recorded with a count of 0 and the segment number where it
					// happened.
					saveEndLog(0, segmentNum, WORK_FAIL, pwiid, logid);

					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					// The cause's stack trace is saved when there is a cause; otherwise the
					// exception's own trace is saved.
					Throwable t = e.getCause();
					if (t == null)
						e.printStackTrace(pw);
					else
						t.printStackTrace(pw);
					String errorMsg = sw.toString();

					saveExceptionLog(pwiid, logid, segmentNum, errorMsg);

					tm.commitWithoutStart();
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Throwable t = e.getCause();
			if (t == null)
				e.printStackTrace(pw);
			else
				t.printStackTrace(pw);
			String errorMsg = sw.toString();
			// A null tm means the failure came before the transaction was opened, so the else
			// branch opens one only to write the exception log.
			if (tm != null)
			{
				try
				{
					tm.rollback();
					// getLogId draws a new sequence value here, because the run's logid is out of
					// scope in this catch. The segment number is recorded as 0.
					saveExceptionLog(workBean.getPwiid(), getLogId(), 0,
							errorMsg);
					tm.commitWithoutStart();
				}
				catch (Exception e1)
				{
					// Errors while recording the failure are swallowed, and the finally block
					// still runs.
					return;
				}
			}
			else
			{
				try
				{
					tm = TransactionManager.getTransaction();
					tm.begin();
					saveExceptionLog(workBean.getPwiid(), getLogId(), 0,
							errorMsg);
					tm.commitWithoutStart();
				}
				catch (Exception e1)
				{
					return;
				}
			}
		}
		finally
		{
			// Notifying in finally means every exit, including the early returns, wakes any thread
			// waiting on threadFlag.
			synchronized (threadFlag)
			{
				threadFlag.notifyAll();
			}
		}
	}

	private String getLogId() throws Exception
	{
		// Returns the next value of pwe.seq_logid as a string. Callers convert it with
		// Integer.parseInt when binding it.
		return DBUtil.getSequence("pwe.seq_logid");
	}

	/**
	 * 任务分段暂停时保存状态信息
	 * 
	 * @param segmentNum
	 *            段编号
	 */
	private void savePauseStatus(int segmentNum, String pwiid)
			throws Exception
	{
		// Marks the run_info row of this instance as paused (status "1") and records the segment
		// where the pause occurred.
		Sql sql = new Sql();
		try
		{
			sql
					.setSql(" update pwe.planed_work_run_info set status = ? ,segmentnum = ? where pwiid = ? ");
			sql.setString(1, WORK_PAUSED);
			sql.setInt(2, segmentNum);
			sql.setString(3, pwiid);
			sql.executeUpdate();
		}
		catch (Exception e)
		{
			throw new Exception("更新记录为暂停状态出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 判断时间和状态是否可以暂停
	 */
	private boolean isPaused(String pwdid, String pwiid, String logid,
			int segmentNum) throws Exception
	{
		// Returns false when the definition row is missing, when either bound is null, or when the
		// begin time is after the end time. Only a now between begin and the capped end returns
		// true, and both bounds count as paused.
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		Date pauseBeginTime = null;
		Date pauseEndTime = null;
		try
		{
			// 查询本任务的暂停开始时间和暂停结束时间
			sqlBF.setLength(0);
			sqlBF.append(" select a.pausebegintime,a.pauseendtime ");
			sqlBF.append(" from pwe.planed_work_define a         ");
			sqlBF.append(" where  a.pwdid = ?                     ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pwdid);

			DataStore pausevds = sql.executeQuery();
			if (pausevds.rowCount() == 0)
				return false;

			pauseBeginTime = pausevds.getDate(0, "pausebegintime");
			pauseEndTime = pausevds.getDate(0, "pauseEndTime");

			if ((pauseBeginTime == null) || (pauseEndTime == null))
				return false;

			if (pauseBeginTime.after(pauseEndTime))
			{
				// logid is null on the first call from run, so a reversed window is only logged
				// from inside the segment loop.
				if (logid != null)
					saveExceptionLog(pwiid, logid, segmentNum, "暂停时间设置错误");
				return false;
			}
			// 暂停时长最多按3天计算
			if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3)))
			{
				// The window is capped at 72 hours after its begin time. With an end 100 hours
				// after begin, the effective end is 72 hours after begin.
				pauseEndTime = DateUtil.addDay(pauseBeginTime, 3);
			}
			// The check uses database time, not the JVM clock.
			Date now = DateUtil.getDBTime();
			if (now.before(pauseBeginTime))
				return false;
			if (now.after(pauseEndTime))
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			throw new Exception("判断任务是否暂停出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 开始记录本次任务进度日志
	 */
	private String saveStartLog(String pwiid) throws Exception
	{
		// The logid is taken before any SQL runs, so the run_info row and the log row share the
		// same run_log_id.
		String logid = getLogId();
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		try
		{
			// 将上次未执行完的任务日志修改状态
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
			{
				sqlBF.append(" update pwe.planed_work_log a                ");
				sqlBF.append("    set a.status = ?                         ");
				sqlBF.append("  where exists (select 1                     ");
				sqlBF.append("           from pwe.planed_work_run_info b   ");
				sqlBF.append("          where a.pwiid = b.pwiid            ");
				sqlBF.append("            and a.run_log_id = b.run_log_id) ");
				sqlBF.append("    and a.pwiid = ?                          ");
				sqlBF.append("    and a.endtime is null                     ");
			}
			else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
			{
				sqlBF.append(" update pwe.planed_work_log as a              ");
				sqlBF.append("    set status = ?                         	");
				sqlBF.append(" from pwe.planed_work_run_info as b   		");
				sqlBF.append("    where a.pwiid = b.pwiid            		");
				sqlBF.append("          and a.run_log_id = b.run_log_id 	");			
				sqlBF.append("          and a.pwiid = ?                     ");
				sqlBF.append("          and a.endtime is null               ");
			}
			sql.setSql(sqlBF.toString());
			sql.setString(1, WORK_NOTEND);
			sql.setString(2, pwiid);
			sql.executeUpdate();
			
			// 将上次未执行完的任务运行时状态信息删除
			sql.setSql(" delete from pwe.planed_work_run_info where pwiid =  ?  ");
			sql.setString(1, pwiid);
			sql.executeUpdate();
			
			// 记录本次运行信息
			sql
					.setSql(" insert into pwe.planed_work_run_info(pwiid,run_log_id,serveraddr,serverport) values ( ? , ? ,?,? ) ");

			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			// Server address and port record which server executed this run.
			sql.setString(3, ServerAddr.serverAddr);
			sql.setInt(4, ServerAddr.serverPort);
			sql.executeUpdate();

			// 记录本次任务运行的log
			sql
					.setSql(" insert into pwe.planed_work_log(pwiid,run_log_id,starttime,serveraddr,serverport,status) values ( ? , ? , ?, ?, ? ,? ) ");

			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.setString(4, ServerAddr.serverAddr);
			sql.setInt(5, ServerAddr.serverPort);
			sql.setString(6, WORK_RUNNING);

			sql.executeUpdate();
		}
		catch (Exception e)
		{
			throw new Exception("任务开始记录log出错，原因：" + e.getMessage());
		}
		return logid;
	}

	/**
	 * 任务执行发生错误后记录异常信息
	 */
	private void saveExceptionLog(String pwiid, String logid, int segmentNum,
			String errorMessage) throws Exception
	{
		//记录异常信息

		if (errorMessage.length() > 2000)
			errorMessage = errorMessage.substring(0, 1600);
		// Messages longer than 2000 characters are cut to their first 1600. A 2500-character trace
		// stores 1600 characters; a 1900-character trace is stored whole.
		try
		{
			Sql sql = new Sql();
			sql
					.setSql(" insert into pwe.planed_work_exception_log(pwiid,run_log_id,segmentnum,exceptioninfo,starttime) values (?,?,?,?,?) ");
			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			sql.setInt(3, segmentNum);
			sql.setString(4, errorMessage);
			sql.setDateTime(5, DateUtil.getDBTime());
			sql.executeUpdate();
		}
		catch (AppException e)
		{
			throw new AppException("记录异常信息出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 本次任务分段开始时保存log
	 * @param segmentNum
	 */
	private void saveSegmentStartLog(int segmentNum, String pwiid)
			throws Exception
	{
		Sql sql = new Sql();
		try
		{
			// The null is concatenated into the SQL text as "endtime = null", which clears the
			// previous segment's end time.
			sql
					.setSql(" update pwe.planed_work_run_info set starttime = ? ,segmentnum = ? ,status = ?,endtime = "
							+ null + " where pwiid = ? ");

			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, segmentNum);
			sql.setString(3, WORK_RUNNING);
			sql.setString(4, pwiid);
			sql.executeUpdate();
		}
		catch (Exception e)
		{
			throw new Exception("记录segment开始日志出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 一个段执行成功后，记录本段结束log
	 * @param objectDoneNumber
	 */
	private void saveSegmentEndLog(int objectDoneNumber, String pwiid)
			throws Exception
	{
		try
		{
			Sql sql = new Sql();
			// dualobjectnum here is this segment's count, not the running total.
			sql
					.setSql(" update pwe.planed_work_run_info set endtime = ? ,dualobjectnum = ? , status = ? where pwiid = ? ");
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, objectDoneNumber);
			sql.setString(3, WORK_SUCCESS);
			sql.setString(4, pwiid);
			sql.executeUpdate();
		}
		catch (Exception e)
		{
			throw new Exception("记录segment结束日志出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 任务最终结束执行的时候记录状态
	 */
	private void saveEndLog(int totalObjectDoneNumber, int segmentNum,
			String status, String pwiid, String logid) throws Exception
	{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		try
		{
			// On failure the run_info status is also set to the literal '2', which equals
			// WORK_FAIL, and the log keeps its previous dualobjectnum. Other statuses update only
			// the log row, including the total count.
			if (status.equals(WORK_FAIL))
			{
				sql
					.setSql(" update pwe.planed_work_run_info set status = '2' where pwiid = ? ");
			sql.setString(1, pwiid);
			sql.executeUpdate();

			
			sqlBF.setLength(0);
			sqlBF.append(" update pwe.planed_work_log ");
			sqlBF.append(" set endtime = ?, ");
			sqlBF.append("     segmentnum = ?, ");
			sqlBF.append("     status = ?  ");
			sqlBF.append(" where pwiid = ?  ");
			sqlBF.append("   and run_log_id = ? ");
			sql.setSql(sqlBF.toString());
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, segmentNum);
			sql.setString(3, WORK_FAIL);
			sql.setString(4, pwiid);
			sql.setInt(5, Integer.parseInt(logid));

			sql.executeUpdate();
			}
			else{
			sqlBF.setLength(0);
			sqlBF.append(" update pwe.planed_work_log ");
			sqlBF.append(" set endtime = ?, ");
			sqlBF.append("     dualobjectnum = ?, ");
			sqlBF.append("     segmentnum = ?, ");
			sqlBF.append("     status = ? ");
			sqlBF.append(" where pwiid = ? ");
			sqlBF.append("   and run_log_id = ? ");
			sql.setSql(sqlBF.toString());
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, totalObjectDoneNumber);
			sql.setInt(3, segmentNum);
			sql.setString(4, status);
			sql.setString(5, pwiid);
			sql.setInt(6, Integer.parseInt(logid));

			sql.executeUpdate();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("记录任务结束日志出错,原因：" + e.getMessage());
		}

	}

	private DataStore getPwInfo(String pwdid, String pwiid) throws Exception
	{
		DataStore vds = new DataStore();
		try
		{
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.append(" select a.executeworkclass,a.availableflag,b.paras ");
			sqlBF.append(" from pwe.planed_work_define a,                    ");
			sqlBF.append("      pwe.planed_work_instance b                   ");
			sqlBF.append(" where a.pwdid = b.pwdid                           ");
			sqlBF.append("   and a.pwdid = ?                                 ");
			sqlBF.append("   and b.pwiid = ?                                 ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pwdid);
			sql.setString(2, pwiid);
			vds = sql.executeQuery();
			return vds;

		}
		catch (Exception e)
		{
			throw new Exception("获取任务执行信息出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 记录业务日志
	 * @param logds			存放在planedworklog中的日志信息
	 * @param pwiid			pwiid
	 * @param logid			本次任务执行的logid
	 * @throws Exception
	 */
	private void addlog(DataStore logds, String pwiid, String logid)
			throws Exception
	{
		Sql sql = new Sql();
		try
		{
			// 记录本次任务运行的log
			if (logds.rowCount() != 0)
			{
				// Each entry becomes one row, with its own id from getLogId.
				for (int i = 0; i < logds.rowCount(); i++)
				{
					String loginfo = logds.getString(i, "loginfo");
					// Entries longer than 1000 characters are stored as their first 600
					// characters.
					if (loginfo.length() > 1000)
						loginfo = loginfo.substring(0, 600);
					sql
							.setSql(" insert into pwe.planed_work_business_log (run_log_id,pwiid,logtime,loginfo,logid) values(?,?,?,?,?) ");
					sql.setInt(1, Integer.parseInt(logid));
					sql.setString(2, pwiid);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setString(4, loginfo);
					sql.setString(5, getLogId());
					sql.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			throw new Exception("记录业务日志出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 记录业务异常日志
	 * @param logds			业务运行中记录的异常信息
	 * @param pwiid			pwiid
	 * @param logid			本次任务执行的logid
	 * @throws Exception
	 */
	private void addException(DataStore logds, String pwiid, String logid)
			throws Exception
	{
		Sql sql = new Sql();
		try
		{
			// 记录本次任务运行的异常信息
			if (logds.rowCount() != 0)
			{
				for (int i = 0; i < logds.rowCount(); i++)
				{
					String loginfo = logds.getString(i, "loginfo");
					// Exception entries longer than 2000 characters are stored as their first 1100
					// characters.
					if (loginfo.length() > 2000)
						loginfo = loginfo.substring(0, 1100);
					sql
							.setSql(" insert into pwe.BUSINESS_EXCEPTION_LOG (run_log_id,pwiid,logtime,exceptioninfo,logid) values(?,?,?,?,?) ");
					sql.setInt(1, Integer.parseInt(logid));
					sql.setString(2, pwiid);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setString(4, loginfo);
					sql.setString(5, getLogId());
					sql.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			throw new Exception("记录业务异常日志出错，原因：" + e.getMessage());
		}
	}

}
