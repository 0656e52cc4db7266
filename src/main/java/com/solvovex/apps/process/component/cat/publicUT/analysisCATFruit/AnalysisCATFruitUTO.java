/*
 * Backs the controller with three reads of the task's row in BPZONE.ti_view, keyed by the tid in
 * the input. One gives the last automatic run's work flag, report and time; one checks whether at
 * least ten minutes have passed since that run; one reruns AnalysisCATFruitATO and then does the
 * same status read. fwAnalysisCATFruitUTC and reAnalysisCATFruit accept only Oracle or PostgreSQL
 * and throw an AppException otherwise, while canDoNext treats any non-PostgreSQL database as
 * Oracle.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisCATFruitUTO extends UTO {
	public AnalysisCATFruitUTO() {
	}

	public DataObject fwAnalysisCATFruitUTC(DataObject in) throws Exception {
		String tid = in.getString("tid");
		Sql sql = new Sql();
		// 0：oracle，1：postgre
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			// atoreport is replaced by a single space when null, so the replace call below always
			// has a string; atoexetime comes back as text formatted to the minute as yyyy-MM-dd
			// HH24:mi.
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		}
		else if (DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		}
		else 
		{
		    throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		// A missing row for the tid is reported to the user as the task having already been
		// handled.
		if (processVarDs == null || processVarDs.rowCount() == 0) {
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String workflag = processVarDs.getString(0, "atoworkflag");
		String reportText = processVarDs.getString(0, "atoreport");
		// Newlines are removed before the text reaches the page or the JSON reply.
		reportText = reportText.replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");

		// A task with no recorded work flag gets "3", so the caller always receives a non-empty
		// flag.
		if (workflag == null || workflag.equals("")) {
			workflag = "3";
		}
		DataObject result = new DataObject();

		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;
	}

	public DataObject canDoNext(DataObject in) throws AppException, BusinessException {
		String tid = in.getString("tid");
		Sql sql = new Sql();
		// Date subtraction yields days, so multiplying by 24*60 gives the minutes since the last
		// ATO run; 0.0075 days is 10.8 minutes. The to_char/to_date round trip drops fractional
		// seconds from the database time.
		// PostgreSQL: the seconds of the interval / 60, the database time truncated to the second.
		sql.setSql(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL
				? " select extract(epoch from (date_trunc('second', cast(? as timestamp)) - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ?  "
				: " select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, tid);
		DataStore canDoNextds = sql.executeQuery();
		if (canDoNextds == null || canDoNextds.rowCount() == 0) {
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		// The minute count is read as an int and compared with 10: a run 9 minutes ago gives
		// "false", while 10 or more gives "true".
		int atoexetime = canDoNextds.getInt(0, "atoexetime");
		String candofalg;
		if (atoexetime >= 10)
			candofalg = "true";
		else
			candofalg = "false";
		DataObject result = new DataObject();
		result.put("candofalg", candofalg);
		return result;
	}

	/**
	 * Reruns the automatic step for this tid through doATMethod, then reads the row with the same
	 * query as fwAnalysisCATFruitUTC; keep the two queries matching when changing either.
	 */
	public DataObject reAnalysisCATFruit(DataObject in) throws Exception {
		String tid = in.getString("tid");
		AnalysisCATFruitATO aATO = new AnalysisCATFruitATO();
		aATO.doATMethod(tid, getUser());
		Sql sql = new Sql();
		// 0：oracle，1：postgre
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		}
		else if (DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		}
		else 
		{
		    throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		if (processVarDs == null || processVarDs.rowCount() == 0) {
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String workflag = processVarDs.getString(0, "atoworkflag");
		String reportText = processVarDs.getString(0, "atoreport");
		reportText = reportText.replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");

		if (workflag == null || workflag.equals("")) {
			workflag = "3";
		}
		DataObject result = new DataObject();

		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;
	}
}
