/*
 * Re-runs failed or stuck AT calls for this application's process starts. It selects ti_addition
 * rows that are joined to a task_point with an atofullname and whose atoworkflag is '0' or '2', or
 * is '4' with atoexetime more than ten minutes old. For each row with an eid, it clears the flag
 * and then calls ProcessUtil.doAT under a synthetic user. Each row runs in its own try block. A
 * failing row has its stack trace saved and the loop continues.
 */
package com.solvovex.apps.process.component.at.pwo;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 该PWO负责重新处理异常的AT，定时扫描表 ti_addition 
 * 下上次触发AT为异常的ti（atoworkflag 为 '0'、'2'，或为 '4' 且执行已超过10分钟），
 * 满足条件的ti以及该ti所在流程都重新触发该ti上次触发的AT
 * 
 * 该PWO在处理流程时，只处理本系统的流程
 */
public class ReDoATWhenExceptionPWO extends PWO
{
	public ReDoATWhenExceptionPWO()
	{
		super();
	}

	@Override
	public PlanedWorkReport execute(String para) throws WorkException, AppException
	{	
		// When isPWIEEXceed returns false, no scan runs and the report count is 0.
		if (!this.isPWIEEXceed()) {
			return this.setReport(0, false);
		} 
		
		String appid = BusinessNames.APPID;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();	
		// The age test differs by dialect. Oracle multiplies the sysdate difference in days by
		// 24*60. PostgreSQL divides epoch seconds by 60. Both round before comparing with 10, so
		// 10.4 minutes rounds to 10 and is skipped, while 10.6 rounds to 11 and is selected.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) 
		{
			sqlBF.setLength(0);
			sqlBF.append("select a.tid, a.eid ");
			sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
			sqlBF.append(" where a.tpid = b.tpid ");
			sqlBF.append("   and b.atofullname is not null ");
			sqlBF.append("   and a.pistartappid = ? ");
			sqlBF.append("   and (a.atoworkflag = '0' or a.atoworkflag = '2' or ");
			sqlBF.append("       ( ROUND(TO_NUMBER(cast(sysdate as date) - cast( a.atoexetime as date))*24*60)>10 ");
			sqlBF.append("        and a.atoworkflag = '4')) ");			
			sql.setSql(sqlBF.toString());			
			sql.setString(1, appid);
		}
		else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) 
		{
			sqlBF.setLength(0);
			sqlBF.append("select a.tid, a.eid  ");
			sqlBF.append("from bpzone.ti_addition a, bpzone.task_point b  ");
			sqlBF.append("where a.tpid = b.tpid  ");
			sqlBF.append("      and b.atofullname is not null  ");
			// Only PostgreSQL needs the empty-string test, because Oracle stores '' as null, which
			// the line above already excludes.
			sqlBF.append("      and b.atofullname <> ''  ");
			sqlBF.append("      and a.pistartappid = ?  ");
			sqlBF.append("      and (a.atoworkflag = '0' or a.atoworkflag = '2' or  ");
			sqlBF.append("          ( ROUND(EXTRACT(EPOCH FROM (cast(? as timestamp) - cast( a.atoexetime as timestamp)))/60))>10  ");
			sqlBF.append("           and a.atoworkflag = '4')    ");
			sql.setSql(sqlBF.toString());			
			sql.setString(1, appid);
			// The age is measured against the value from DateUtil.getDBTime, bound as the second
			// parameter.
			sql.setDateTime(2, DateUtil.getDBTime());
		}
		else 
		{
			// Any other database type stops the run before a query is executed.
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		DataStore dstemp = sql.executeQuery();
		
		if (dstemp != null && dstemp.rowCount() != 0) 
		{
			for (int i = 0; i < dstemp.rowCount(); i++) 
			{
				try 
				{
					String tid = dstemp.getString(i, "tid");
					String eid = dstemp.getString(i, "eid");
					// Rows with a null or empty eid are skipped, but they are still counted in the
					// report.
					if (eid != null && !"".equals(eid)) 
					{
						// The same buffer and Sql object are reused for each row, so the length is
						// reset and the SQL and parameters are set again every time.
						sqlBF.setLength(0);
						sqlBF.append("update bpzone.ti_addition   ");
						sqlBF.append("   set atoworkflag = null ");
						sqlBF.append(" where tid = ? ");
						sql.setSql(sqlBF.toString());
						sql.setString(1, tid);
						// The flag is cleared before the AT is re-run. A zero count means no row
						// matched the tid, and then doAT is not called.
						int rowcount = sql.executeUpdate();
						
						if (rowcount != 0) {// 只有更新成功的记录才重新触发AT

							// A fixed user id and a name built from appid mark the work as done by
							// this redo path.
							CurrentUser cuser = new CurrentUser();
							cuser.setUserid("ReDoAT_Exception");
							cuser.setUsername(appid + "重做异常AT");

							ProcessUtil.doAT(eid, cuser);

						}
					}
				} catch (Exception e) 
				{
					// The saved text is the cause's stack trace when there is a cause, otherwise
					// the exception's own trace.
					e.printStackTrace();

					String errText = "";
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					Throwable e1 = e.getCause();
					if (e1 == null) {
						e.printStackTrace(pw);
					} else {
						e1.printStackTrace(pw);
					}
					errText = sw.toString();
					this.saveException(errText);
				}
			}	
			// The count is the number of rows fetched, including rows skipped for a missing eid
			// and rows that failed.
			return this.setReport(dstemp.rowCount(), false);
		}
		return this.setReport(0, false);				
	}
}
