/*
 * Runs the watchdog for task rows of this application at priority 'm' whose work flag is null,
 * empty or '1'. The SQL is chosen per database type, and the tids it returns are processed one
 * after another, each by its own TPWatchdogExecutor. A failure is stored through saveException and
 * the loop moves on. These rows are disjoint from the flag-'2' rows that ErrorMTPWatchdogPWO takes
 * at this priority.
 */
package com.solvovex.apps.process.component.tpwatchdog.pwo;

import com.solvovex.apps.process.component.tpwatchdog.TPWatchdogExecutor;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NormalMTPWatchdogPWO extends PWO {
	/**
	 * Returns 0 at once when isPWIEEXceed() is false. Otherwise it reports the number of selected
	 * rows, counting failed runs too.
	 */
	@Override
	public PlanedWorkReport execute(String xml) throws Exception {
		if(!isPWIEEXceed()) return setReport(0, false) ;
		Sql sql = new Sql() ;
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Because Oracle stores '' as NULL, the is-null tests handle blank values in this branch,
		// and the <> '' test is needed only for PostgreSQL.
		if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
		    sqlBF.append("select a.tid   ") ;
		    sqlBF.append("from bpzone.ti_addition a,   ") ;
		    sqlBF.append("     bpzone.task_point h  ") ;
		    sqlBF.append("where a.tpid=h.tpid   ") ;
		    sqlBF.append("      and a.pistartappid=?  ") ;
		    sqlBF.append("      and h.tpwatchdogclass is not null  ") ;
		    sqlBF.append("      and h.tpwatchdog_priority='m'  ") ;
		    sqlBF.append("      and (a.tpwatchdog_workflag is null  or a.tpwatchdog_workflag='' or a.tpwatchdog_workflag='1') ") ;
		}else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
		    sqlBF.append("select a.tid   ") ;
		    sqlBF.append("from bpzone.ti_addition a,   ") ;
		    sqlBF.append("     bpzone.task_point h  ") ;
		    sqlBF.append("where a.tpid=h.tpid   ") ;
		    sqlBF.append("      and a.pistartappid=?  ") ;
		    sqlBF.append("      and h.tpwatchdogclass is not null  ") ;
		    sqlBF.append("      and h.tpwatchdogclass <> ''  ") ;
		    sqlBF.append("      and h.tpwatchdog_priority='m'  ") ;
		    sqlBF.append("      and (a.tpwatchdog_workflag is null  or a.tpwatchdog_workflag='' or a.tpwatchdog_workflag='1') ") ;
		}else {
			// Only the two listed database types are accepted. Others throw before a query is run.
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, BusinessNames.APPID);
		DataStore tmpds = sql.executeQuery();
		// A null or empty result yields a zero-count report.
		if (tmpds == null || tmpds.rowCount() == 0 ) {
			return setReport(0,false);
		}
		// Example: for three rows where all succeed, three executors run and the count is 3.
		for (int i=0; i < tmpds.size(); i++ ){
			try {
			    TPWatchdogExecutor te = new TPWatchdogExecutor() ;
			    te.executeWatchdog(tmpds.getString(i, "tid"));
			}catch(Exception e){
				e.printStackTrace();
				String errText="";
			    StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    // Writes the cause's stack trace when the exception has one, otherwise the caught
			    // exception's own, into the text passed to saveException.
			    Throwable e1 = e.getCause();
			    if(e1==null) {
				    e.printStackTrace(pw); 
			    }else {
			    	e1.printStackTrace(pw);
			    }
			    errText = sw.toString();
			    saveException(errText);
			}
		}
		return setReport(tmpds.size(),false);
	}		
}
