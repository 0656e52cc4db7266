/*
 * Base class for scheduled work: a subclass puts its business logic in execute, and the framework
 * sets the instance ID, start time and overrun minutes before calling it. From inside execute, the
 * helper methods query the pwe tables by that instance ID. They tell whether the instance is
 * disabled or paused, and whether now falls inside its trigger's daily window. They also check
 * whether this run has used up its allowed minutes. Log lines gathered with saveLog and
 * saveException are handed back to the framework as one object by getLog.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.Date;

/**
 * 实现内嵌和独立工作逻辑的业务类的抽象父类。开发者需要编写定时器作业类继承该类。
 */
public abstract class PWO {
	/**
	 * Bound as the only parameter of both queries, so it must be set before isWorkCanceled or
	 * isPWIEEXceed is called.
	 */
	private String pwiid; //业务类对应的工作逻辑实例ID,业务处理类中处理自动装载业务逻辑中需要处理。
	
	/**
	 * Created on the first saveLog call; each message becomes a new row under the column
	 * "loginfo".
	 */
	private DataStore logds; //日志处理对象
	
	private DataStore exceptionlogds; //致命错误处理对象
	
	/**
	 * Compared with database time, not JVM time, in isIntervalEEXceed; it must be set before that
	 * call or the subtraction fails on null.
	 */
	private Date starttime; //线程启动时间
	
	/**
	 * Measured in minutes; 0 makes isIntervalEEXceed report an overrun on its first check, because
	 * any elapsed time is at least 0.
	 */
	private int interval; //当前运行实例的超出时间
	
	/**
	 * 工作逻辑的核心业务方法，编写定时器业务业务逻辑主要通过覆写此方法完成。
	 * @param isCallByOtherWork 内嵌和独立工作发起方式
	 * @return
	 * @throws Exception
	 */
	public abstract PlanedWorkReport execute(String isCallByOtherWork) throws Exception;
	 
	/**
	 * 给业务类设定该业务类对应的业务逻辑实例ID，由框架触发调用。
	 * @param pwiid 业务逻辑实例ID
	 */
	public void setPwiid(String pwiid) {
		this.pwiid = pwiid;
	}
	
	/**
	 * 设置线程启动时间
	 * @param time 线程启动时间
	 */
	public void setStarttime(Date time){
		this.starttime=time;
	}
	
	/**
	 * 设置本线程实例的超出运行时间，单位是分钟
	 * @param interval
	 */
	public void setInterval(int interval){
		this.interval=interval;
	}
	
	/**
	 * 当前再次运行的业务逻辑实例是否被管理员取消，在工作逻辑的核心方法中可以通过此方法判断和处理实例被管理员取消的情况，
	 * 取消的业务逻辑实例被开发者人工再次发起执行时，该方法中能够拿到管理员的取消时间和再次启动时间，根据本次启动时间
	 * 与这两个时间的位置关系判断是否需要执行业务逻辑。
	 * @return 业务逻辑实例被取消返回true，业务逻辑实例没有被取消则返回false。
	 * @throws AppException
	 */
	public boolean isWorkCanceled() throws AppException {
		DataStore queryResult = new DataStore();
		String availableflag = "";
		Date pauseBeginTime = null;
		Date pauseEndTime = null;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		try {
			sqlBF.append(" select a.availableflag,a.pausebegintime,a.pauseendtime ");
			sqlBF.append(" from pwe.planed_work_define a,                        ");
			sqlBF.append("      pwe.planed_work_instance b                       ");
			sqlBF.append(" where a.pwdid = b.pwdid                               ");
			sqlBF.append("   and b.pwiid = ?                                     ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pwiid);
			// A failed query only prints its stack trace, so queryResult stays the empty store
			// created above and the method falls through to treat the instance as canceled.
			queryResult = sql.executeQuery();
		} catch (AppException e) {
			e.printStackTrace();
		}
		// No row means no definition joined to this instance, which counts as canceled (true at
		// the end).
		if (queryResult.rowCount() != 0) {
			try {
				availableflag = queryResult.getString(0, "availableflag");
				pauseBeginTime = queryResult.getDate(0, "pausebegintime");
				pauseEndTime = queryResult.getDate(0, "pauseEndTime");
			} catch (AppException e) {
				throw e;
			}
			// A null or empty flag also counts as canceled; only a non-empty flag other than "0"
			// goes on to the pause-window check.
			if ((availableflag != null) && (!availableflag.equals(""))) {
				/**当这条逻辑实例的标志置为不可用**/
				if (availableflag.equals("0"))
					return true;
				// Without both pause bounds there is no pause window, so the instance is live
				// (false below).
				if ((pauseBeginTime != null) && (pauseEndTime != null)) {
					// A reversed window, with begin after end, is ignored rather than treated as a
					// pause.
					if (pauseBeginTime.after(pauseEndTime))
						return false;
					// The pause is capped at three days from its begin. Example: begin day 1 10:00
					// and end day 6 make the effective end day 4 10:00, so a check on day 5
					// returns false.
					if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3))) {
						pauseEndTime = DateUtil.addDay(pauseBeginTime, 3);
					}
					// Database time is used, so the result does not depend on the application
					// server's clock.
					Date now = DateUtil.getDBTime();
					if (now.before(pauseBeginTime))
						return false;
					if (now.after(pauseEndTime))
						return false;
					// Reached only when begin <= now <= end, with both bounds inclusive.
					return true;
				}

				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * 生成报告信息对象
	 * @param objectDoneNumber 本次运行处理对象的个数
	 * @param existsObjectToDual 是否还有需要工作逻辑实例处理的对象
	 * @return
	 * @throws AppException
	 */
	public PlanedWorkReport setReport(int objectDoneNumber, boolean existsObjectToDual)
			throws AppException {
		if ((!(false == existsObjectToDual)) && (!(true == existsObjectToDual))) {
			throw new AppException("PlanedWorkReport对象的objectDoneNumber值只能为true或false。");
		}
		// objectDoneNumber is stored as given, so no range check is applied to it.
		PlanedWorkReport taskReport = new PlanedWorkReport();
		taskReport.setObjectDoneNumber(objectDoneNumber);
		taskReport.setExistsObjectToDual(existsObjectToDual);
		return taskReport;
	}
	
	/**
	 * 保存日志信息
	 * @param logInfo 日志信息
	 * @throws WorkException
	 * @throws AppException
	 */
	public void saveLog(String logInfo) throws WorkException,AppException
	{
		// Null is rejected here, but an empty string is stored as a row.
		if(logInfo==null){
			throw new WorkException("调用saveLog入参为null,请检查");
		}
		if(logds==null){
			logds=new DataStore();
		}
		// Writing at index rowCount() appends, so messages keep their call order and earlier ones
		// are never overwritten.
		logds.put(logds.rowCount(),"loginfo",logInfo); 
	}
	
	/**
	 * 保存致命错误日志信息
	 * @param logInfo 致命错误日志信息
	 * @throws WorkException
	 * @throws AppException
	 */
	public void saveException(String logInfo) throws WorkException,AppException
	{
		if(logInfo==null){
			throw new WorkException("调用saveException入参为null,请检查");
		}
		if(exceptionlogds==null){
			exceptionlogds=new DataStore();
		}
		exceptionlogds.put(exceptionlogds.rowCount(),"loginfo",logInfo); 
	}
	
	/**
	 * 获取日志信息，框架内部使用
	 * @return
	 * @throws AppException
	 */
	public DataObject getLog() throws AppException
	{
		DataObject result=new DataObject();
		// Empty stores are left out, so when nothing was logged the caller gets a DataObject with
		// neither "log" nor "exception" key.
		if(logds!=null&&logds.rowCount()!=0)
			result.put("log",logds);
		if(exceptionlogds!=null&&exceptionlogds.rowCount()!=0)
			result.put("exception",exceptionlogds);
		return result;
	}
	
	/**
	 * 判断现在时间是否处于该业务逻辑实例触发器所设定的起止时间段内。
	 * @return 处于时间段内返回true，否则返回false
	 * @throws WorkException
	 * @throws AppException
	 */
	public boolean isPWIEEXceed()throws WorkException,AppException
	{
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		// Only Oracle and PostgreSQL build query text; the two branches differ only in sysdate
		// versus current_timestamp.
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.setLength(0);
			sqlBF.append(" select 1 ");
			sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b                                                      ");
			// Hour and minute are compared separately, which makes the start inclusive and the end
			// exclusive to the minute. Example: a window of 08:30 to 17:00 matches at 08:30 and
			// 16:59 but not at 17:00. A window whose start is later than its end, such as 22:00 to
			// 02:00, can never match.
			sqlBF.append("  where (to_number(to_char(sysdate,'hh24'), '99')>a.startclock                                                           ");
			sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.startclock and to_number(to_char(sysdate,'mi'), '99')>=a.startminute)   ");
			sqlBF.append("        and                                                                                                        ");
			sqlBF.append("        (to_number(to_char(sysdate,'hh24'), '99')<a.endclock                                                             ");
			sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.endclock and to_number(to_char(sysdate,'mi'), '99')<a.endminute)        ");
			sqlBF.append("    and a.pwdid = b.pwdid                                                                                          ");
			sqlBF.append("    and b.pwiid = ?                                                                                                ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
		sqlBF.setLength(0);
		sqlBF.append(" select 1 ");
		sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b                                                      ");
		sqlBF.append("  where (to_number(to_char(current_timestamp,'hh24'), '99')>a.startclock                                                           ");
		sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.startclock and to_number(to_char(current_timestamp,'mi'), '99')>=a.startminute)   ");
		sqlBF.append("        and                                                                                                        ");
		sqlBF.append("        (to_number(to_char(current_timestamp,'hh24'), '99')<a.endclock                                                             ");
		sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.endclock and to_number(to_char(current_timestamp,'mi'), '99')<a.endminute)        ");
		sqlBF.append("    and a.pwdid = b.pwdid                                                                                          ");
		sqlBF.append("    and b.pwiid = ?                                                                                                ");
		}
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, pwiid);
		DataStore triggerds=sql.executeQuery();
	    // Any matching row means the current time is inside the window.
	    if(triggerds!=null&&triggerds.rowCount()!=0)
	    	return true;
	    else 
	    	return false;
	}
	
	/**
	 * 判断本次运行工作实例是否超出运行分钟数，单位是分钟。
	 * 例如：开发者设定超出时间为2，则每次运行工作实例时都回去判断本次运行是否超出2分钟，
	 * 如果超出则自动结束运行，等待下次启动在运行。
	 * @return
	 * @throws WorkException
	 * @throws AppException
	 */
	public boolean isIntervalEEXceed()throws WorkException,AppException{
		Date time=DateUtil.getDBTime();
		// Example: with interval 2 the limit is 2*60*1000 = 120000 ms, so a run started 2 minutes
		// or more ago by database time is reported as exceeded.
		int elapsedMillis=(int) (time.getTime()-starttime.getTime());
		if(elapsedMillis>=(interval*60*1000))
			return true;
		else
			return false;
	}
}
