/*
 * Service methods that read an automatic task's state from BPZONE.TI_view by task id; redoAUT
 * first runs the task again. Each method picks its SQL by database type and supports only Oracle
 * and PostgreSQL, throwing AppException for any other type. A missing row is treated as a task
 * already handled and raises BusinessException. fwAUTUTC and redoAUT return the same three keys,
 * proceduredone, reporttext and autexetime, which AUTController passes on to pages or JSON;
 * canDoNext returns only candofalg.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

/**
 * 通用自动用户任务服务层
 *
 */

public class AUTUTO extends UTO {


    /**
     * 查询自动任务的执行状态、执行报告和执行时间
     *
     * @param para
     * @throws Exception
     */
    public DataObject fwAUTUTC(DataObject para) throws Exception {
    	String tid = para.getString("tid");

		Sql sql = new Sql();
		// Both branches select the same columns and differ only in the null function, nvl or
		// COALESCE, each of which turns a null report into a single space. The time is formatted
		// to the minute, for example 2024-03-05 14:07, with no seconds.
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime," +
					"nvl(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime," +
					"COALESCE(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }

		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		// No row for the tid ends the request with a BusinessException telling the user the task
		// was already processed.
		if(processVarDs==null || processVarDs.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}

		String procedureDone = processVarDs.getString(0,"atoworkflag");
		String reportText = processVarDs.getString(0,"atoreport");
		// Only "\n" is removed, so a report "a\nb" becomes "ab"; any "\r" characters are kept.
		reportText = reportText.replace("\n","");
		String autExeTime = processVarDs.getString(0,"atoexetime");
		// A null or empty flag is reported as "3", so callers always receive a non-empty status
		// value.
		if(procedureDone==null || procedureDone.equals("")){//自动任务并未处理完成
			procedureDone="3";
		}

		DataObject result = new DataObject();
		result.put("proceduredone", procedureDone);
		result.put("reporttext", reportText);
		result.put("autexetime",autExeTime);

		return result;
    }
    /**
     * 重做自动任务  PC端使用
     * 重新做一遍自动任务，并刷新页面信息
     * @param para
     * @return
     * @throws Exception
     */
	public DataObject redoAUT(DataObject para) throws Exception {
		String tid = para.getString("tid");

		String procedureDone ="";
		String reportText = "";
		String autExeTime = "";

		AutoUserTaskATO aATO = new AutoUserTaskATO();
		// Runs the task through the ATO entry point doATMethod before the query, so the values
		// read below are the ones left by this rerun. Any exception it throws propagates, and in
		// that case no status is read.
		aATO.doATMethod(tid, getUser());

		Sql sql = new Sql();
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime," +
					"nvl(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime," +
					"COALESCE(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }

		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs==null || processVarDs.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}

		// Applies the same "3" default as fwAUTUTC; setting it before reading the report does not
		// change the result.
		procedureDone = processVarDs.getString(0,"atoworkflag");
		if(procedureDone==null || procedureDone.equals("")){//自动任务并未处理完成
			procedureDone="3";
		}
		reportText = processVarDs.getString(0,"atoreport");
		reportText = reportText.replace("\n","");//去掉换行符号
		autExeTime = processVarDs.getString(0,"atoexetime");

		DataObject result = new DataObject();
		result.put("proceduredone", procedureDone);
		result.put("reporttext", reportText);
		result.put("autexetime",autExeTime);

		return result;
	}

	/**
	 * 判断当前时间与自动任务执行时间间隔是否达到10分钟
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject canDoNext(DataObject para) throws AppException,BusinessException {
		String tid = para.getString("tid");
		Sql sql = new Sql();
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			// In Oracle, subtracting two DATEs gives days, and multiplying by 24*60 turns them
			// into minutes. For example, 0.01 days times 1440 gives 14.4 minutes.
			sql.setSql(" select (to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
			sql.setString(1, tid);
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			// In PostgreSQL, the interval's epoch seconds divided by 60 give minutes. For example,
			// 600 seconds becomes 10.
			sql.setSql(" select extract(epoch from (current_timestamp - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ?  ");
			sql.setString(1, tid);
		}else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }

		DataStore canDoNextds = sql.executeQuery();
		if(canDoNextds==null || canDoNextds.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		int atoexetime = 0;
		atoexetime = canDoNextds.getInt(0, "atoexetime");

		String candofalg;
		// The threshold is inclusive: 10 or more elapsed minutes gives "true", so 12 gives "true"
		// and 9 gives "false". A negative value, from an execution time later than now, also gives
		// "false".
		if(atoexetime >= 10){
			candofalg = "true";
		}else{
			candofalg = "false";
		}

		DataObject result = new DataObject();
		result.put("candofalg", candofalg);

		return result;
	}
}
