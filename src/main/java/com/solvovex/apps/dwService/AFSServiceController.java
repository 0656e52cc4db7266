/*
 * Receives service requests, checks that the keys each operation needs are present, and forwards
 * the parameters unchanged to a BPO method chosen by a fixed name. Most operations go to
 * AFSServiceBPO and run as a freshly built anonymous user. getWorklist and getPIByUserInApp
 * instead go to WLEngineBPO under the user returned by getUser. No state is kept between calls,
 * because every method creates its own BPO.
 */
package com.solvovex.apps.dwService;

import com.solvovex.apps.process.query.wlEngine.WLEngineBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

/**
 * AFSService功能集。
 * <p>
 * 校验传入参数后，将请求转交给BPO处理。
 */
public class AFSServiceController extends SIO
{
    public AFSServiceController()
    {

    }

    /**
     * 根据WSO和流程号，取出流程变量数据对象。
     * wsoFullName：WSO的类全名
     * piid：流程ID
     * @param para DataObject 传入参数
     * @throws Exception
     * @return DataObject 取得的流程变量数据对象。
     */

    public DataObject get_bpvar_from_wso(DataObject para) throws Exception
    {
        // Only the presence of each key is checked, not its value, so a present but empty
        // wsoFullName or piid still reaches the BPO; a missing key stops the call with an
        // AppException before any BPO is created.
        if(!para.containsKey("wsoFullName"))
            throw new AppException("AFService中调用方法get_bpvar_from_wso出错：缺少参数wsoFullName。");
        if(!para.containsKey("piid"))
            throw new AppException("AFService中调用方法get_bpvar_from_wso出错：缺少参数piid。");
        CurrentUser cuser = getAnonymousUser();
        // A fresh AFSServiceBPO is created on every call rather than kept in a field.
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        // The operation name passed here matches this method's own name; ws_bookkeeping and doSTM
        // are the cases where the controller and BPO names differ.
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                             "get_bpvar_from_wso", para, cuser);

    }

    /**
     * getWSData
     *
     * @param para DataObject
     * @throws Exception
     * @return DataObject
     */
    public DataObject getWSData(DataObject para) throws Exception
    {
        // Requires the same two keys as get_bpvar_from_wso, in the same order, so a request
        // missing both reports wsoFullName first.
        if(!para.containsKey("wsoFullName"))
            throw new AppException("AFService中调用方法getWSData出错：缺少参数wsoFullName。");
        if(!para.containsKey("piid"))
            throw new AppException("AFService中调用方法getWSData出错：缺少参数piid。");
        CurrentUser cuser = getAnonymousUser();
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWSData", para, cuser);
    }

    /**
     *ws_bookkeeping  通过BPO的executeBKO执行BKO方法。
     *bkoFullName:BKO的类全名
     *bkoMethodName:BKO的执行方法名。
     * piid：流程ID
     * eid：
     * tid：
     * @param para DataObject 传入参数
     * @throws Exception
     * @return DataObject BPO的返回结果。
     */
    public DataObject ws_bookkeeping(DataObject para) throws Exception
    {
        // All five keys are required; they are checked in this order, and the first missing one
        // names the error.
        if(!para.containsKey("bkoFullName"))
            throw new AppException("AFService中调用方法ws_bookkeeping出错：缺少参数bkoFullName。");
        if(!para.containsKey("bkoMethodName"))
            throw new AppException("AFService中调用方法ws_bookkeeping出错：缺少参数bkoMethodName。");
        if(!para.containsKey("piid"))
            throw new AppException("AFService中调用方法ws_bookkeeping出错：缺少参数piid。");
        if(!para.containsKey("eid"))
            throw new AppException("AFService中调用方法ws_bookkeeping出错：缺少参数eid。");
        if(!para.containsKey("tid"))
            throw new AppException("AFService中调用方法ws_bookkeeping出错：缺少参数tid。");
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
                AFSServiceBPO.class);
        // The BPO method is executeBKO, not ws_bookkeeping, so renaming either side must keep this
        // string in step.
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "executeBKO", para,getAnonymousUser());
    }



    /**
     *doWatchdog  执行wso的看门狗业务方法。
     *wsoFullName:WSO的类全名
     *wsoMethodName:WSO的执行方法名。
     *eid:
     * piid：流程ID
     * @param para DataObject 传入参数
     * @throws Exception
     * @return DataObject BPO的返回结果。
     */
    public DataObject doWatchdog(DataObject para) throws Exception
    {
        // Unlike doSTM, tid is not required here.
        if(!para.containsKey("wsoFullName"))
            throw new AppException("AFService中调用方法doWatchdog出错：缺少参数wsoFullName。");
        if(!para.containsKey("wsoMethodName"))
            throw new AppException("AFService中调用方法doWatchdog出错：缺少参数wsoMethodName。");
        if(!para.containsKey("eid"))
            throw new AppException("AFService中调用方法doWatchdog出错：缺少参数eid。");
        if(!para.containsKey("piid"))
            throw new AppException("AFService中调用方法doWatchdog出错：缺少参数piid。");
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"doWatchdog",para,getAnonymousUser());
    }

    /**
     * 执行wso的状态迁移（STMMethod）
     * wsoFullName WSO类名全名
     * wsoMethodName 状态迁移方法名
     * eid 工作项ID
     * piid 流程ID
     * tid
     *
     * @param para DataObject
     * @throws Exception
     * @return DataObject
     */
    public DataObject doSTM(DataObject para) throws Exception
    {
        // Same checks as doWatchdog plus tid, which is checked last.
        if(!para.containsKey("wsoFullName"))
            throw new AppException("AFService中调用方法doSTM出错：缺少参数wsoFullName。");
        if(!para.containsKey("wsoMethodName"))
            throw new AppException("AFService中调用方法doSTM出错：缺少参数wsoMethodName。");
        if(!para.containsKey("eid"))
            throw new AppException("AFService中调用方法doSTM出错：缺少参数eid。");
        if(!para.containsKey("piid"))
            throw new AppException("AFService中调用方法doSTM出错：缺少参数piid。");
        if(!para.containsKey("tid"))
            throw new AppException("AFService中调用方法doSTM出错：缺少参数tid");
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(AFSServiceBPO.class);
        // Dispatched to executeSTM rather than to a method named doSTM.
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"executeSTM",para,getAnonymousUser());
    }

    /**
     * 获取标签信息服务
     * wsoFullName WSO的类名全称。
     * poid POID
     *
     * @param para DataObject
     * @throws Exception
     * @return DataObject
     */
    public DataObject getPolabel(DataObject para) throws Exception
    {
        // Needs only wsoFullName and poid; piid is not checked for this operation.
        if(!para.containsKey("wsoFullName"))
            throw new AppException("AFService中调用方法getPolabel出错：缺少参数wsoFullName。");
        if(!para.containsKey("poid"))
            throw new AppException("AFService中调用方法getPolabel出错：缺少参数poid。");
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getPolabel",para,getAnonymousUser());
    }

    /**
     *getWorklist
     * 工单查询服务。
     * @param para DataObject
     * @throws Exception
     * @return DataObject
     */
    public DataObject getWorklist(DataObject para) throws Exception
    {
        // No keys are checked here; para goes to WLEngineBPO as received.
        com.solvovex.framework.workFlow.BPO ibpo = newBPO(WLEngineBPO.class);
        //以当前用户身份查询。
        return ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                          "queryWorklistInCurrentApp",
                                          para, this.getUser());

    }

    /**
     * 以当前用户身份查询当前应用中的流程实例
     * @param para DataObject
     * @throws Exception
     * @return DataObject
     */
    public DataObject getPIByUserInApp(DataObject para) throws Exception
    {
        // Same pattern as getWorklist but calls queryPIByUserInApp; both pass getUser() instead of
        // the anonymous user.
        com.solvovex.framework.workFlow.BPO ibpo = newBPO(WLEngineBPO.class);
        return ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                          "queryPIByUserInApp",
                                          para, this.getUser());
    }

    /*
    * iBank请求重新下单服务
    *
    param DataObject
    */
   public DataObject iBankRequestRebirthOrder(DataObject para) throws Exception
    {
        // The iBank operations check no keys and pass para straight to the AFSServiceBPO method of
        // the same name under the anonymous user.
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                       "iBankRequestRebirthOrder", para,
                                       getAnonymousUser());
    }


    /*
    * iBank通知服务，告知订单支付成功
    * */
    public DataObject iBankTellOrderPaySuccessed(DataObject para) throws
        Exception
    {
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                             "iBankTellOrderPaySuccessed", para,
                             getAnonymousUser());
    }

    /*
    * iBank通知服务，告知订单支付失败
     * */
    public DataObject iBankTellOrderPayFailed(DataObject para) throws Exception
    {

        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                             "iBankTellOrderPayFailed", para,
                             getAnonymousUser());


    }

    /*
       * iBank通知服务，提供订单支付状态
       */

    public DataObject iBank10TellOrderPayState(DataObject para) throws Exception
    {
        com.solvovex.framework.workFlow.BPO mbpo = newBPO(
            AFSServiceBPO.class);
        // The name string must match the BPO method exactly, including its digits.
        return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                             "iBank10TellOrderPayState", para,
                             getAnonymousUser());



    }




    /**
     * Same construction as in ASODebugService: a new CurrentUser per call, with user id anonymous
     * and a fixed display name, so each forwarded request gets its own user object.
     */
    private CurrentUser getAnonymousUser() {
        CurrentUser cuser = new CurrentUser();
        cuser.setUserid("anonymous");
        cuser.setUsername("匿名");
        return cuser;

    }
}
