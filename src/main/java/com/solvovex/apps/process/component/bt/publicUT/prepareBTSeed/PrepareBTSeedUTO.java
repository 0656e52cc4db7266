/*
 * Server-side operations for the prepare page. fwPrepareBTSeedUTC reads the task's ATO status from
 * ti_view: work flag, execution time formatted to the minute, and report. rePrepareBTSeed first
 * runs PrepareBTSeedATO through doATMethod and then reads the same status. canDoNext measures the
 * minutes since atoexetime against database time and allows the next step once at least ten have
 * passed. The status queries support only Oracle and PostgreSQL and throw AppException otherwise,
 * while canDoNext uses the Oracle form for every non-PostgreSQL database.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

/**
 * 准备后台任务初始化数据页面（通用）
 *
 */
public class PrepareBTSeedUTO extends UTO{

	public DataObject fwPrepareBTSeedUTC(DataObject para) throws Exception {

		String tid = para.getString("tid");//任务编号
		
		Sql sql = new Sql();
		
		// nvl on Oracle and COALESCE on PostgreSQL turn a null report into a single space, so the
		// replace below gets a non-null value whenever a row is found.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
			sql.setSql(" select atoworkflag,"
					+   "to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,"
					+   "nvl(atoreport,' ') atoreport"
					+ " from BPZONE.ti_view where  tid = ? ");
		}else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sql.setSql(" select atoworkflag,"
					+   "to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,"
					+   "COALESCE(atoreport,' ') atoreport"
					+ " from BPZONE.ti_view where  tid = ? ");
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		// No row for the tid is reported to the user as a task that was already handled.
		if (processVarDs == null || processVarDs.rowCount() == 0)
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		
		String workflag = processVarDs.getString(0, "atoworkflag");
		String reportText = processVarDs.getString(0, "atoreport");
		            // Newlines are stripped from the report before it reaches the page or the JSON
		            // reply.
		            reportText = reportText.replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");
	    
		// A null or empty flag defaults to "3".
		if ((workflag == null) || (workflag.equals(""))){
			workflag="3";
		}
		DataObject result =new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		
		return result;
	}
	
	public DataObject rePrepareBTSeed(DataObject para) throws Exception {
		
		String tid = para.getString("tid");//任务ID
		
		//执行业务
		PrepareBTSeedATO aATO= new PrepareBTSeedATO();
		// The status is queried only after doATMethod returns, so it reflects whatever this run
		// recorded.
		aATO.doATMethod(tid,getUser());
		
		Sql sql = new Sql();
		
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
			sql.setSql(" select atoworkflag,"
					+   "to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,"
					+   "nvl(atoreport,' ') atoreport"
					+ " from BPZONE.ti_view where  tid = ? ");
		}else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sql.setSql(" select atoworkflag,"
					+   "to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,"
					+   "COALESCE(atoreport,' ') atoreport"
					+ " from BPZONE.ti_view where  tid = ? ");
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		if (processVarDs == null || processVarDs.rowCount() == 0)
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		
		String workflag = processVarDs.getString(0, "atoworkflag");
		String reportText = processVarDs.getString(0, "atoreport");
		reportText = reportText.replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");
	    
		if ((workflag == null) ||(workflag.equals(""))){
			workflag="3";
		}
		DataObject result = new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);

		return result;
	}

	public DataObject canDoNext(DataObject para) throws AppException,
			BusinessException {
		String tid =  para.getString("tid");
		
		Sql sql = new Sql();
		
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// The epoch of the timestamp difference is in seconds, and dividing by 60 gives
			// minutes; e.g. 720 seconds gives 12.
			sql.setSql(" select extract(epoch from (cast(? as timestamp) - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ? ");
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setString(2, tid);
		} else {
		// Oracle date subtraction yields days, and multiplying by 24*60 gives minutes; e.g. 0.0075
		// days times 1440 is 10.8 minutes.
		sql.setSql(" select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime "
					+ " from bpzone.ti_view where tid = ?  ");
		
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, tid);
		}
		DataStore canDoNextds = sql.executeQuery();
		if (canDoNextds == null || canDoNextds.rowCount() == 0)
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		
		int atoexetime = canDoNextds.getInt(0, "atoexetime");
		String candofalg;

		// The threshold is ten minutes since the last ATO run: a value of 12 yields "true", a
		// value of 9 yields "false".
		if (atoexetime >= 10)
			candofalg = "true";
		else
			candofalg = "false";

		DataObject result = new DataObject();
		result.put("candofalg", candofalg);
		return result;
	}
	
}
