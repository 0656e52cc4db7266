/*
 * Runs one automatic task per tid and records its progress in that task's status row. doATMethod
 * reads the current flag and returns early when there is no row or the flag is "1". Otherwise it
 * commits a "4" mark, runs the subclass's autoExcuteMethod and writes back the flag and report
 * from the returned PRBean. On an exception it rolls back and writes flag "2" with an error text.
 * The single sql field is reused for every statement.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.PrintWriter;
import java.io.StringWriter;


public abstract class ATO {
    public Sql sql = new Sql();

    protected abstract PRBean autoExcuteMethod(String tid,CurrentUser cuser) throws AppException,BusinessException;

    /**
     * tid must be neither null nor empty; either is rejected with AppException before any database
     * access.
     */
    public final void doATMethod(String tid,CurrentUser cuser) throws AppException {

        if(tid==null||"".equals(tid))
            throw new AppException("执行doATMethod时出错：入参tid为空。");
        Transaction tm = TransactionManager.getTransaction();
        int tmFlag=0;
        try{
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("select t.atoworkflag from bpzone.ti_view t where t.tid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            DataStore tmpds = sql.executeQuery();
            // A tid with no row in the view is skipped silently, and no status is written.
            if (tmpds == null || tmpds.rowCount() == 0){
                return;
            }

            String atoworkflag = tmpds.getString(0,"atoworkflag");
            if(atoworkflag != null){
                if("1".equals(atoworkflag)){
                    return;
                }
            }
            // The running mark is committed before the task starts, so the rollback in the catch
            // block does not undo it.
            tmFlag = tm.begin();
            updateATOExeStatus("4","任务正在执行，请耐心等待...",tid);
            tm.commit();
            // A null PRBean makes getWorkFlag throw, and the catch block handles that like any
            // other failure.
            PRBean prBean = autoExcuteMethod( tid,cuser) ;
            String workFlag = prBean.getWorkFlag();
            String reportText = prBean.getReportText();
            updateATOExeStatus(workFlag, reportText, tid);

            // The closing call depends on the value begin() returned: 1 leads to
            // commitWithoutStart, any other value to commit; the error path makes the same choice.
            if (tmFlag == 1) {
                 tm.commitWithoutStart();
            } else {
                tm.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
            tm.rollback();
            String errorMsg = "";
            // The stored text is the message for a BusinessException; otherwise it is the full
            // stack trace of the cause, or of the exception itself when it has no cause.
            if(e instanceof BusinessException){
                errorMsg = e.getMessage();
            }else{
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                Throwable e1 = e.getCause();
                if(e1 == null){
                    e.printStackTrace(pw);
                }else{
                    e1.printStackTrace(pw);
                }
                errorMsg = sw.toString();
            }
            updateATOExeStatus("2", errorMsg, tid);
            if (tmFlag == 1) {
                tm.commitWithoutStart();
            } else {
                tm.commit();
            }
        }
    }

    /**
     * Unlike the other factories, this one raises IllegalStateException on failure instead of
     * returning null.
     */
    protected <T extends BPO>  T newBPO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return clazzObj;
    }



    /**
     * Prints the trace and returns null when instantiation or access fails.
     */
    protected <T extends ACO>  T newACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }
    protected <T extends BKO>  T newBKO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

        protected <T extends WSO>  T newWSO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }


    protected <T extends SACO>  T newSACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    /**
     * Rejects any workFlag other than PRBean.NOTHINGDONE or PRBean.ALLDONE with AppException, then
     * wraps the flag and text in a new PRBean for autoExcuteMethod to return.
     */
    public PRBean setReport(String workFlag, String reportText) throws AppException {
        if (!(PRBean.NOTHINGDONE.equals(workFlag) || PRBean.ALLDONE.equals(workFlag))) {
            throw new AppException("PRBean对象的workFlag值只能为0或1。");
        }
        PRBean prBean = new PRBean();
        prBean.setWorkFlag(workFlag);
        prBean.setReportText(reportText);
        return prBean;
    }

    private int updateATOExeStatus(String workFlag, String reportText, String tid) throws AppException {
        // Texts longer than 1000 characters are cut to their first 990: a 1500-character text
        // becomes 990, and one of exactly 1000 is kept whole.
        if (reportText != null && reportText.length() > 1000) {
            reportText = reportText.substring(0, 990);
        }
        // Writes to bpzone.ti_addition, while the flag is read from bpzone.ti_view; the execution
        // time comes from DateUtil.getDBTime, and the update count is returned.
        sql.setSql(" update bpzone.ti_addition set atoworkflag = ?, atoexetime = ? , atoreport = ? where tid = ? ");
        sql.setString(1, workFlag);
        sql.setDateTime(2, DateUtil.getDBTime());
        sql.setString(3, reportText);
        sql.setString(4, tid);
        return sql.executeUpdate();
    }
}
