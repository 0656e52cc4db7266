/*
 * Serves the payment-result task page from ti_view: it reports the task's automatic-step status,
 * tells the page whether it may go on, and can rerun AnalysisIPayFruitATO. fwAnalysisIPayFruitUTC
 * and reAnalysisIPayFruit build the same result of workflag, reporttext and exetime from one query
 * chosen by database type. reAnalysisIPayFruit first calls the ATO's doATMethod for the tid.
 * canDoNext returns candofalg as "true" or "false" from the minutes since atoexetime. Each method
 * throws a BusinessException when the tid has no row in ti_view.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisIPayFruitUTO extends UTO {
    
    public AnalysisIPayFruitUTO() {
        super();
    }
    
    /*支付结果处理*/
    public DataObject fwAnalysisIPayFruitUTC(DataObject para) throws Exception{
        String tid = para.getString("tid");
        String workflag;
        String reportText;
        Sql sql = new Sql();
        // nvl (COALESCE on PostgreSQL) turns a null report into ' ', so replace below never meets null. exetime is
        // formatted to the minute.
        sql.setSql(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL
                ? " select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? "
                : " select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        // A missing row is reported as a task that was already handled, and the page is told to
        // close.
        if (processVarDs == null || processVarDs.rowCount() == 0) {
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        workflag=processVarDs.getString(0, "atoworkflag");
        reportText=processVarDs.getString(0, "atoreport");
        // Newlines are stripped so the report reaches the caller as a single line.
        reportText=reportText.replace("\n", "");
        String exeTime=processVarDs.getString(0, "atoexetime");
        // A null or empty atoworkflag is returned as "3".
        if(workflag==null||workflag.equals(""))
        {
            workflag="3";
        }
        DataObject result=new DataObject();
        result.put("workflag", workflag);
        result.put("reporttext", reportText);
        result.put("exetime", exeTime);
        return result;
    }
    
    /*判断UT是否可以继续后续节点的业务处理*/
    public DataObject canDoNext(DataObject para) throws AppException,
    BusinessException {
        String tid = para.getString("tid");
        Sql sql = new Sql();
        // Oracle date subtraction gives days, and *24*60 turns that into minutes (PostgreSQL: the
        // seconds of the interval / 60). For example,
        // 0.01 days is 14.4 minutes.
        sql.setSql(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL
                ? " select extract(epoch from (current_timestamp - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ?  "
                : " select (sysdate - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
        sql.setString(1, tid);
        DataStore canDoNextds = sql.executeQuery();
        if (canDoNextds == null || canDoNextds.rowCount() == 0) {
        throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        String candofalg;
        // The minute count is read as an int and compared with 10: 9 minutes gives "false", while
        // 10 or more gives "true".
        int atoexetime = canDoNextds.getInt(0, "atoexetime");
        if (atoexetime >= 10) {
            candofalg = "true";
        } else {
            candofalg = "false";
        }
        DataObject result = new DataObject();
        result.put("candofalg", candofalg);
        return result;
    }  
    
    /**
     * 重新处理
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject reAnalysisIPayFruit(DataObject para) throws Exception {
        String tid = para.getString("tid");
        String workflag;
        String reportText;
        
        // The step runs before the query below, which then reads ti_view for the same tid.
        AnalysisIPayFruitATO aATO = new AnalysisIPayFruitATO();
        aATO.doATMethod(tid,this.getUser());    
        
        Sql sql = new Sql();
        // Same query and post-processing as fwAnalysisIPayFruitUTC, including the newline removal
        // and the "3" default for an empty flag.
        sql.setSql(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL
                ? " select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? "
                : " select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        if (processVarDs == null || processVarDs.rowCount() == 0) {
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        workflag = processVarDs.getString(0, "atoworkflag");
        reportText = processVarDs.getString(0, "atoreport");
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
