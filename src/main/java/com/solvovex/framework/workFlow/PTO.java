/*
 * Runs one remote trading request for a single record and keeps the record's progress in a
 * configurable table, which holds a flag column and a transaction-id (tsid) column for each record
 * id (eid). A subclass's init names the table, the columns and the trading service through the
 * protected setters. doTS then reads the row, claims it by marking it in progress with a new tsid,
 * and commits. callService gets the subclass's ticket, invokes the service and records the outcome
 * in the row. After the subclass callback runs, the row is checked again and the outcome is
 * wrapped in a PRBean. One Sql object is reused for every statement, and tid is kept from doTS for
 * later use by driveProcessGoPrevious.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public abstract class PTO
{
    private String tradingServiceName;

    private String tradingMethodName;

    private String wstableName;

    private String eidColumnName;

    private String tsidColumnName;

    private String tradingFlagColumnName;

    /**
     * Set from the request on every doTS call; driveProcessGoPrevious returns without acting until
     * a doTS call on this instance has stored a non-empty value here.
     */
    private String tid;

    /**
     * Service timeout in seconds, which callService multiplies by 1000; setWaitTime cannot lower
     * it below the default of 60.
     */
    private int waittime = 60;

    public CurrentUser cuser;

    /**
     * A single Sql object serves every statement in doTS and callService, so each setSql replaces
     * the previous statement and its parameters must be set again afterwards.
     */
    protected Sql sql = new Sql();

    /**
     * The returned ticket must contain a "tsid" key equal to the tsid stored in the row, or
     * callService throws before calling the service.
     */
    protected abstract DataObject getTACByEid(String eid) throws AppException;

    /**
     * Called at the start of every doTS; it must call setPTOColumns and setTradingSevice, because
     * doTS throws if any table, column or service name is still null or empty.
     */
    protected abstract void init() throws AppException;

    /**
     * Runs after the row's flag has been set to "1"; the returned text becomes the report text,
     * and the flag must still be "1" afterwards or callService throws.
     */
    protected abstract String callbackWhenTSDone(String eid, DataObject trc)
            throws AppException;

    protected abstract String callbackWhenTSRefused(String eid, DataObject trc)
            throws AppException;

    /**
     * All four names are checked before any field is assigned, so a rejected call leaves the
     * previously configured names in place.
     */
    protected void setPTOColumns(String wstableName, String eidColumnName,
            String tsidColumnName, String tradingFlagColumnName)
            throws AppException
    {
        if (wstableName == null || "".equals(wstableName))
        {
            throw new AppException("调用setPTOColumns出错：wstableName不能为空。");
        }
        if (eidColumnName == null || "".equals(eidColumnName))
        {
            throw new AppException("调用setPTOColumns出错：eidColumnName不能为空。");
        }
        if (tsidColumnName == null || "".equals(tsidColumnName))
        {
            throw new AppException("调用setPTOColumns出错：tsidColumnName不能为空。");
        }
        if (tradingFlagColumnName == null || "".equals(tradingFlagColumnName))
        {
            throw new AppException(
                    "调用setPTOColumns出错：tradingFlagColumnName不能为空。");
        }

        this.wstableName = wstableName;
        this.eidColumnName = eidColumnName;
        this.tsidColumnName = tsidColumnName;
        this.tradingFlagColumnName = tradingFlagColumnName;
    }

    protected void setTradingSevice(String tradingServiceName,
            String tradingMethodName) throws AppException
    {
        if (tradingServiceName == null || "".equals(tradingServiceName))
        {
            throw new AppException(
                    "调用setTradingSevice出错：tradingServiceName不能为空。");
        }
        if (tradingMethodName == null || "".equals(tradingMethodName))
        {
            throw new AppException(
                    "调用setTradingSevice出错：tradingMethodName不能为空。");
        }
        this.tradingServiceName = tradingServiceName;
        this.tradingMethodName = tradingMethodName;
    }

    /**
     * Values below 60 seconds throw and leave the current timeout unchanged; for example, 30 is
     * rejected and 120 is accepted.
     */
    protected void setWaitTime(int waittime) throws AppException
    {
        if (waittime < 60)
        {
            throw new AppException("调用setWaitTime出错：服务超时时间最小值为60秒。");
        }
        this.waittime = waittime;
    }

    
    /**
     * Returns ALLDONE at once when the row is already finished. Otherwise it returns the result of
     * callService: ALLDONE on success, NOTHINGDONE on refusal. Any configuration, data or
     * concurrency problem is raised as an AppException.
     */
    public PRBean doTS(DataObject para) throws AppException
    {
        //子类覆盖init方法传入参数
        this.init();
        //检验参数
        if (wstableName == null || "".equals(wstableName))
        {
            throw new AppException("调用doTS出错：未在init方法中初始化参数wstableName。");
        }
        if (eidColumnName == null || "".equals(eidColumnName))
        {
            throw new AppException("调用doTS出错：未在init方法中初始化参数eidColumnName。");
        }
        if (tsidColumnName == null || "".equals(tsidColumnName))
        {
            throw new AppException("调用doTS出错：未在init方法中初始化参数tsidColumnName。");
        }
        if (tradingFlagColumnName == null || "".equals(tradingFlagColumnName))
        {
            throw new AppException(
                    "调用doTS出错：未在init方法中初始化参数tradingFlagColumnName。");
        }

        if (tradingServiceName == null || "".equals(tradingServiceName))
        {
            throw new AppException(
                    "调用doTS出错：未在init方法中初始化参数tradingServiceName。");
        }
        if (tradingMethodName == null || "".equals(tradingMethodName))
        {
            throw new AppException(
                    "调用doTS出错：未在init方法中初始化参数tradingMethodName。");
        }
        // eid itself is not checked here; a null or unknown eid matches no row and ends in the "no
        // data" exception below.
        String eid = para.getString("eid");
        tid=para.getString("tid");
        if(tid==null||"".equals(tid))
        {
            throw new AppException("调用doTS出错：传入的tid为空，eid为["+eid+"]");
        }
        
        // A null flag is read back as "2", so a row that was never processed is handled the same
        // way as one explicitly reset to "2".
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
        {
            sql
                    .setSql("select "
                            + tsidColumnName
                            + " , nvl("
                            + tradingFlagColumnName
                            + ", '"
                            + "2"
                            + "') "
                            + tradingFlagColumnName
                            + " from "
                            + wstableName + " where " + eidColumnName + " = ? ");
        }
        else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
        {
            sql
                    .setSql("select "
                            + tsidColumnName
                            + " , COALESCE("
                            + tradingFlagColumnName
                            + ", '"
                            + "2"
                            + "') "
                            + tradingFlagColumnName
                            + " from "
                            + wstableName + " where " + eidColumnName + " = ? ");
        }
        else
        {
            throw new AppException(
                    "支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                            + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }

        sql.setString(1, eid);
        DataStore ptoVds = sql.executeQuery();
        if (ptoVds == null || ptoVds.rowCount() == 0)
        {
            throw new AppException("调用doTs出错：表[" + wstableName + "]中不存在"
                    + eidColumnName + "=" + eid + "的数据。");
        }
        // Exactly one row per eid is required, because the tsid and flag of that row drive every
        // later step.
        if (ptoVds.rowCount() > 1)
        {
            throw new AppException("调用doTs出错：表[" + wstableName + "]中存在多行"
                    + eidColumnName + "=" + eid + "的数据。");
        }

        String tradingFlag = ptoVds.getString(0, tradingFlagColumnName);
        String tsid = ptoVds.getString(0, tsidColumnName);
        // Null, empty or "2" means no trade is running: the row is claimed with a new tsid and the
        // flag "3" before the service is called.
        if (tradingFlag == null || "".equals(tradingFlag)
                || "2".equals(tradingFlag))
                {
            tsid = getTsid();
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
            {
                // The update only succeeds while the flag (with null read as "2") is still "2". If
                // a concurrent request claimed the row first, no row changes and the check below
                // throws.
                sql.setSql("update " + wstableName + " set "
                        + tradingFlagColumnName + "=?, " + tsidColumnName
                        + "=? where " + eidColumnName + "=? "
                        + " and nvl(" + tradingFlagColumnName + ",?)=?");
            }
            else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
            {
                sql.setSql("update " + wstableName + " set "
                        + tradingFlagColumnName + "=?, " + tsidColumnName
                        + "=? where " + eidColumnName + "=? "
                        + " and COALESCE(" + tradingFlagColumnName + ",?)=?");
            }
            else
            {
                throw new AppException(
                        "支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                                + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }
            sql.setString(1, "3");
            sql.setString(2, tsid);
            sql.setString(3, eid);
            sql.setString(4, "2");
            sql.setString(5, "2");

            int mod_count = sql.executeUpdate();
            if (mod_count == 0)
            {
                throw new AppException(
                        "调用doTS出错：发起doTS请求时，产生并发错误。您可以尝试重做，以解决此问题。");
            }
            // The claim is committed before the remote call. If the call then fails, the row stays
            // at "3" with this tsid, and a later doTS retries through the "3" branch with the same
            // tsid.
            Transaction tm=TransactionManager.getTransaction();
            tm.commit();
            
            return callService(tsid, eid);
        }
        else if (tradingFlag.equals("1"))
        {
            // The flag "1" means the trade already finished, so no service is called.
            PRBean tsPRBean = new PRBean();
            tsPRBean.setWorkFlag(PRBean.ALLDONE);
            tsPRBean.setReportText("交易完成");
            return tsPRBean;
        }
        else if (tradingFlag.equals("3"))
        {
            // The flag "3" means a trade was claimed but not resolved, so the service is called
            // again with the stored tsid.
            return callService(tsid, eid);
        }
        else
        {
            throw new AppException("调用doTS出错：表[" + wstableName + "]中"
                    + eidColumnName + "=" + eid + "的值" + tradingFlagColumnName
                    + "不合法。");
        }
    }

    /**
     * Checks the subclass ticket against the stored tsid, invokes the trading method, and then
     * moves the row to "1" or back to "2" based on the returned "tsflag".
     */
    private PRBean callService(String tsid, String eid) throws AppException
    {
        DataObject tac = getTACByEid(eid);
        if (tac == null)
        {
            throw new AppException("调用doTS出错：通过方法getTAC获取的请求票据为空");
        }
        if (!tac.containsKey("tsid"))
        {
            throw new AppException(
                    "调用doTs出错：getTAC返回的请求票据必须包含key[tsid]");
        }
        String tsidInTAC = tac.getString("tsid");
        if (!tsidInTAC.equals(tsid))
        {
            throw new AppException("调用doTS出错：getTAC中的tsid与数据库中的tsid不一致。");
        }
        
        // The application id is added to the ticket before it is serialized, so it travels inside
        // the XML sent to the service.
        tac.put("esb_req_appid", BusinessNames.APPID);
        
        DataObject servicePara = new DataObject();
        servicePara.put("tsid", tsid);
        servicePara.put("eid", eid);
        servicePara.put("tac", XMLUtil.DataObjectToXmlString(tac));

        DataObject trc;
        try
        {
            // The timeout is passed in milliseconds; the default 60 seconds becomes 60000.
            trc = LocalServiceClient.invokeServiceWithWaitTime(
                    tradingServiceName, tradingMethodName, servicePara,
                    waittime * 1000);
        }
        catch (BusinessException e)
        {
            throw new AppException(e);
        }
        String tradingflag = trc.getString("tsflag");
        if ("1".equals(tradingflag))
        {
            // On success the flag is updated by tsid rather than by eid.
            sql.setSql("update " + wstableName + " set "
                    + tradingFlagColumnName + "=?  where " + tsidColumnName
                    + "=? ");
            sql.setString(1, "1");
            sql.setString(2, tsid);
            sql.executeUpdate();

            String doneText = this.callbackWhenTSDone(eid, trc);
            if(doneText==null)
            {
                doneText="";
            }
            // This re-read after the callback enforces that callbackWhenTSDone left the flag at
            // "1".
            sql.setSql("select " + eidColumnName + " from " + wstableName
                    + " where " + eidColumnName + " =? and "
                    + tradingFlagColumnName + "=?");
            sql.setString(1, eid);
            sql.setString(2, "1");
            DataStore checkDoneVds = sql.executeQuery();
            if (checkDoneVds == null || checkDoneVds.rowCount() == 0)
            {
                throw new AppException("调用doTS出错：子类方法callbackWhenTSDone不允许修改表["
                        + wstableName + "]中列[" + tradingFlagColumnName
                        + "]的值。");
            }

            PRBean tsPRBean = new PRBean();
            tsPRBean.setWorkFlag(PRBean.ALLDONE);
            tsPRBean.setReportText(doneText);
            return tsPRBean;
        }
        else if ("2".equals(tradingflag))
        {
            // On refusal the tsid is cleared and the flag reset to "2", so the next doTS starts
            // over with a fresh tsid from getTsid.
            sql.setSql("update " + wstableName + " set " + tsidColumnName
                    + "=?, " + tradingFlagColumnName
                    + "=?  where " + eidColumnName
                    + "=? ");
            sql.setString(1, "");
            sql.setString(2, "2");
            sql.setString(3, eid);
            sql.executeUpdate();

            String refusedText=this.callbackWhenTSRefused(eid, trc);
            if(refusedText==null)
            {
                refusedText="";
            }
            // This re-read confirms that the refusal callback left the flag at "2".
            sql.setSql("select " + eidColumnName + " from " + wstableName
                    + " where " + eidColumnName + " =? and "
                    + tradingFlagColumnName + "=?");
            sql.setString(1, eid);
            sql.setString(2, "2");
            DataStore checkDoneVds = sql.executeQuery();
            if (checkDoneVds == null || checkDoneVds.rowCount() == 0)
            {
                throw new AppException("调用doTS出错：子类方法callbackWhenTSDone不允许修改表["
                        + wstableName + "]中列[" + tradingFlagColumnName
                        + "]的值。");
            }

            PRBean tsPRBean = new PRBean();
            tsPRBean.setWorkFlag(PRBean.NOTHINGDONE);
            tsPRBean.setReportText(refusedText);
            return tsPRBean;
        }
        else
        {
            // Any other tsflag throws, and the row keeps the flag "3", so a later doTS calls the
            // service again.
            throw new AppException(
                    "调用服务名为["
                            + tradingServiceName
                            + "]，方法名为["
                            + tradingMethodName
                            + "]的服务失败：返回结果不合法,返回结果只能为"
                            + "1" + "或" + "2");
        }
    }

    /**
     * Calls a method named "getTsid" on the configured trading service with an empty parameter
     * object and returns the "tsid" value of its result.
     */
    private String getTsid() throws AppException
    {
        String serviceName = tradingServiceName;
        if (serviceName == null || "".equals(serviceName))
        {
            throw new AppException(
                    "调用doTS出错：未在init方法中初始化参数tradingServiceName。");
        }
        DataObject para = new DataObject();
        DataObject result;
        try
        {
            result = LocalServiceClient.invokeService(serviceName, "getTsid",
                    para);
        }
        catch (BusinessException e)
        {
            throw new AppException(e);
        }
        return result.getString("tsid");
    }
    
    protected CurrentUser getCuser()
    {
        return cuser;
    }

    public void setCuser(CurrentUser cuser)
    {
        this.cuser = cuser;
    }
    
    /**
     * 驱动流程返回前一个节点。
     * @throws AppException
     */
    protected void driveProcessGoPrevious() throws AppException
    {
        // Does nothing when no tid was stored, or when the task's definition id is not
        // "AUTWithPre".
        if(tid==null||"".equals(tid))
        {
            return;
        }
        TIBean tibean=new TIBean(tid);
        String tdid=tibean.getTdid();
        if(!"AUTWithPre".equals(tdid))
        {
            return;
        }
        
        //驱动流程
        try
        {
            CurrentUser anonymousUser=new CurrentUser();
            anonymousUser.setUserid("anonymous");
            // The task is completed with the "btn_goPrevious" action under a user whose id is
            // "anonymous", so no logged-in user is needed.
            TaskUtil.completeTask(tid, "btn_goPrevious", anonymousUser);
        }
        catch (Exception e)
        {
            // Failures are printed and passed on to the caller as an AppException.
            e.printStackTrace();
            // An AppException is rethrown unchanged; any other exception is wrapped with its
            // message.
            if (e instanceof AppException)
            {
                throw (AppException) e;
            }
            throw new AppException("驱动流程返回前一个节点出错：" + e.getMessage());
        }
    }
}
