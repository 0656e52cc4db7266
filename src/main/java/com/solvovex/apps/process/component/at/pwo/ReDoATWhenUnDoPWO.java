/*
 * Handles AT calls that never ran or that finished, for this application's process starts. It
 * selects ti_addition rows tied to a task_point with an atofullname whose atoworkflag is '1', '3',
 * null or empty. Each row is first rechecked to confirm its tid still exists. A '1' row has its
 * task completed through TaskUtil.completeTask with "btn_goNext". Any other row has its flag
 * cleared and its AT re-run through ProcessUtil.doAT. Failures are saved per row and the loop
 * continues.
 */
package com.solvovex.apps.process.component.at.pwo;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 该PWO负责重新处理未执行的AT 定时扫描表 ti_addition 下上次触发AT为空、'1'或'3'的ti：
 * 为'1'的ti直接流转，其余的ti以及该ti所在流程都重新触发该ti上次触发的AT
 * 
 * 该PWO在处理流程时，只处理本系统的流程
 */
public class ReDoATWhenUnDoPWO extends PWO 
{

	@Override
	public PlanedWorkReport execute(String para) throws AppException, WorkException {
		if (!this.isPWIEEXceed()) {
			return this.setReport(0, false);
		} 
		
		String appid = BusinessNames.APPID;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();	
		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			sqlBF.append("select a.tid, a.eid,a.atoworkflag ");
			sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
			sqlBF.append(" where a.tpid = b.tpid ");
			sqlBF.append("   and b.atofullname is not null ");
			sqlBF.append("   and a.pistartappid = ? ");
			// In Oracle the comparison with '' matches nothing, since '' is null there, so empty
			// flags are caught by the is null test.
			sqlBF.append("   and (a.atoworkflag = '1' or a.atoworkflag = '3' or a.atoworkflag is null or a.atoworkflag='' )  ");
		}
		else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			sqlBF.append("select a.tid, a.eid,a.atoworkflag ");
            sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
            sqlBF.append(" where a.tpid = b.tpid ");
            sqlBF.append("   and b.atofullname is not null ");
            sqlBF.append("   and b.atofullname <> '' ");
            sqlBF.append("   and a.pistartappid = ? ");
            sqlBF.append("   and (a.atoworkflag = '1' or a.atoworkflag = '3' or a.atoworkflag is null or a.atoworkflag='' )  ");
		}
		else 
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
		}

		// Both dialects share a single parameter, so the SQL is set and bound once after the
		// branch.
		sql.setSql(sqlBF.toString());
		sql.setString(1, appid);
		DataStore ds = sql.executeQuery();
		
		if (ds != null && ds.rowCount() != 0) 
		{
			for (int i = 0; i < ds.rowCount(); i++) 
			{
				try 
				{
					String tid = ds.getString(i, "tid");
					String eid = ds.getString(i, "eid");
					// The branch below uses the flag as it was read by this scan, not a value read
					// again.
					String atoworkflag = ds.getString(i, "atoworkflag");
					sqlBF.setLength(0);
					sqlBF.append("select 1 ");
					sqlBF.append("  from bpzone.ti_addition a  ");
					sqlBF.append(" where a.tid = ?   ");
					// Re-checks that the tid is still in ti_addition. If the row has gone since
					// the scan, the row is skipped without any action.
					sql.setSql(sqlBF.toString());
					sql.setString(1, tid);
					DataStore dstemp = new DataStore();
					dstemp = sql.executeQuery();
					if (dstemp != null && dstemp.rowCount() != 0) 
					{
						// A '1' flag moves the task on through "btn_goNext". The flag is not
						// cleared on this path.
						if ("1".equals(atoworkflag)) 
						{
							CurrentUser cuser = new CurrentUser();
							cuser.setUserid("ReDoAT_AllDone");
							cuser.setUsername(appid + "驱动AT的流程流转");

							TaskUtil.completeTask(tid, "btn_goNext", cuser);
						}
						else 
						{
							// Flags '3', null and empty are cleared first, and the update runs
							// even when eid is empty. The AT is re-run only when the update
							// matched a row and eid is not empty.
							sqlBF.setLength(0);
							sqlBF.append("update bpzone.ti_addition   ");
							sqlBF.append("   set atoworkflag = null ");
							sqlBF.append(" where tid = ?   ");
							sql.setSql(sqlBF.toString());
							sql.setString(1, tid);
							int rowcount = sql.executeUpdate();							
							if (rowcount != 0 && eid != null && !"".equals(eid)) {// 只有更新成功的记录才重新触发AT

								CurrentUser cuser = new CurrentUser();
								cuser.setUserid("ReDoAT_UnDo");
								cuser.setUsername(appid + "重做尚未执行的AT");
								
								ProcessUtil.doAT(eid, cuser);							
							}
						}
					}					
				}
				catch (Exception e) 
				{
					// Only the cause's trace is saved when there is a cause, otherwise the
					// exception's own trace.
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
			// The count covers every row fetched, whether it was acted on, skipped or failed.
			return this.setReport(ds.rowCount(), false);
		}
		return this.setReport(0, false);		
	}

}
