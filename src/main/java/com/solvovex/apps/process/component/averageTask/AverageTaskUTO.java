/*
 * Reads one task's automatic-execution flag, execution time and report text from BPZONE.TI_view by
 * its tid, and returns them in a DataObject under the keys proceduredone, reporttext and
 * autexetime. fwdAverageTaskUTC only reads the row. redoAverage first runs
 * AverageTaskATO.doATMethod for the task and then reads the same row, so its result shows the
 * state after that run. Both methods choose their SQL text by database type and reject any other
 * type.
 */
package com.solvovex.apps.process.component.averageTask;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AverageTaskUTO extends UTO {

	/**
	 * 查询任务的自动执行标志、执行时间和执行报告
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject fwdAverageTaskUTC(DataObject para) throws AppException, BusinessException {
        String tid = para.getString("tid");

        Sql sql = new Sql();
        // Oracle and PostgreSQL differ only in the null function (nvl versus COALESCE). Any other
        // database type throws AppException before a query is run, and to_char formats the time to
        // minute precision.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
        {
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport" +
                    " from BPZONE.TI_view where  tid = ? ");
        }
        else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
        {
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport" +
                    " from BPZONE.TI_view where  tid = ? ");
        }
        else
        {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        // A missing row for the tid is reported to the user as an already handled task, through
        // BusinessException.
        if(processVarDs == null || processVarDs.rowCount() == 0){
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        String procedureDone = processVarDs.getString(0, "atoworkflag");
        String reportText = processVarDs.getString(0, "atoreport");
        // The SQL turns a null atoreport into a single space, so the value read here is never null
        // from a null column. Only line feeds are removed; carriage returns stay.
        reportText = reportText.replace("\n","");
        String autExeTime=processVarDs.getString(0, "atoexetime");
        // A null or empty flag is returned as "3".
        if(procedureDone==null||procedureDone.equals(""))
        {
            procedureDone = "3";
        }

        DataObject result = new DataObject();
        result.put("proceduredone", procedureDone);
        result.put("reporttext", reportText);
        result.put("autexetime", autExeTime);
        return result;
    }
	
	
    /**
     * The ATO call runs first. If it throws, no query is made and the exception propagates. The
     * row is then read exactly as in fwdAverageTaskUTC, so both methods return the same three
     * keys.
     */
    public DataObject redoAverage(DataObject para) throws Exception {
        String tid = para.getString("tid");
        
        AverageTaskATO aATO = new AverageTaskATO();
        aATO.doATMethod(tid, this.getUser());

        Sql sql = new Sql();
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
        {
          sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport" +
                  " from BPZONE.TI_view where  tid = ? ");
        }
        else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
        {
          sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport" +
                  " from BPZONE.TI_view where  tid = ? ");
        }
        else
        {
          throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        if(processVarDs == null || processVarDs.rowCount() == 0){
          throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        String procedureDone = processVarDs.getString(0, "atoworkflag");
        if(procedureDone==null||procedureDone.equals(""))
        {
          procedureDone = "3";
        }
        String reportText = processVarDs.getString(0, "atoreport");
        reportText = reportText.replace("\n","");
        String autExeTime=processVarDs.getString(0, "atoexetime");
        
        DataObject result = new DataObject();
        result.put("proceduredone", procedureDone);
        result.put("reporttext", reportText);
        result.put("autexetime", autExeTime);
        return result;
    }

}
