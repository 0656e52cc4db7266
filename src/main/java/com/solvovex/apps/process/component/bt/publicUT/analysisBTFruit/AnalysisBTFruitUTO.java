/*
 * Reads and refreshes the status of the task that analyses a background task's result, for the
 * controller in the same package. The status comes from ti_view by tid: the work flag, the last
 * execution time formatted to the minute, and the report text. reAnalysisBTFruit first runs
 * AnalysisBTFruitATO for the task and then reads the same columns. canDoNext measures the minutes
 * between the database's current time and the last execution time. Only Oracle and PostgreSQL are
 * handled in the status queries; any other database type fails with an AppException.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisBTFruitUTO extends UTO {

	public AnalysisBTFruitUTO() {
		super();
	}

	public DataObject fwAnalysisBTFruitUTC(DataObject para) throws Exception {
		String tid=para.getString("tid");//任务ID
		Sql sql=new Sql();
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){//oracle
			// nvl here, and COALESCE on PostgreSQL, turn a null report into a single space, so
			// reportText below is a string that replace can run on.
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");			
		}
		else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){//postgre
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		}
		else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1,tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs==null || processVarDs.rowCount()==0)
		{
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String workflag=processVarDs.getString(0,"atoworkflag");
		String reportText=processVarDs.getString(0,"atoreport");	
		reportText=reportText.replace("\n", "");
		String exeTime=processVarDs.getString(0,"atoexetime");
		// A missing or empty work flag is reported as 3.
		if(workflag==null||workflag.equals("")){
			workflag="3";
		}
		DataObject result = new DataObject();
		result.put("workflag",workflag);
		result.put("reporttext",reportText);
		result.put("exetime", exeTime);
		return result;
	}
	
	public DataObject reAnalysisBTFruit(DataObject para) throws Exception {
		String tid=para.getString("tid");//任务ID
		// Runs the analysis for this tid under the current user before the status row is read, so
		// the row read below is the one left after that run.
		AnalysisBTFruitATO aATO = new AnalysisBTFruitATO();
		aATO.doATMethod(tid,getUser());
		Sql sql=new Sql();
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){//oracle
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");			
		}
		else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){//postgre
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		}
		else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1,tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs==null || processVarDs.rowCount()==0)
		{
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String workflag=processVarDs.getString(0,"atoworkflag");
		String reportText=processVarDs.getString(0,"atoreport");
		reportText=reportText.replace("\n", "");
		String exeTime=processVarDs.getString(0,"atoexetime");
		if(workflag==null||workflag.equals("")){
			workflag="3";
		}
		DataObject result = new DataObject();
		result.put("workflag",workflag);
		result.put("reporttext",reportText);
		result.put("exetime", exeTime);
		return result;
	}

	public DataObject canDoNext(DataObject para)throws AppException,BusinessException{
		String tid=para.getString("tid");//任务ID
		Sql sql=new Sql();
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// Minutes since the last execution: epoch gives seconds, divided by 60; e.g. 1500
			// seconds after atoexetime yields 25.
			sql.setSql(" select extract(epoch from (cast(? as timestamp) - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ? ");
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setString(2, tid);
		} else {
		// Oracle path: subtracting dates gives days, and times 24*60 gives minutes, so 25 minutes
		// is 25/1440 days times 1440 = 25. The bound time is the database time from DateUtil,
		// formatted and parsed back to a date.
		sql.setSql(" select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
		sql.setDateTime(1,DateUtil.getDBTime());
		sql.setString(2, tid);
		}
		DataStore canDoNextds = sql.executeQuery();
		if(canDoNextds==null || canDoNextds.rowCount()==0)
		{
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		} 
		int atoexetime = canDoNextds.getInt(0,"atoexetime");
		String candofalg = "";
		// The next step is allowed once at least ten minutes have passed since the last execution,
		// e.g. 25 gives true and 6 gives false.
		if(atoexetime>=10){
			candofalg = "true";
		} 
		else{
			candofalg = "false";
		}
		DataObject result = new DataObject();
		result.put("candofalg",candofalg);
		return result;
	}
}
