/*
 * Checks a workflow task's payment order and copies its outcome into process variables.
 * autoExcuteMethod resolves the task's eid, piid and tpid from ti_view. It then loads the callee
 * fruit and the _process_calleeseed variable for that eid, and requires both to carry the same
 * non-empty dsforderid. Next it reads the ws_ipay_order row for that dsforderid and the
 * application's APPID, requires its jfje to equal the seed's, and writes paystate, jfdzsj, orderid
 * and (on state "2") yhid back as variables of the eid. Every failed check throws, so the ALLDONE
 * PRBean is returned only when all checks pass.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.apps.process.component.iPay.BankCodeMap;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;

/**
 * Automatic workflow step whose work is done in autoExcuteMethod with a task id and the current
 * user; AnalysisIPayFruitUTO.reAnalysisIPayFruit runs it again on demand through doATMethod.
 */
public class AnalysisIPayFruitATO extends ATO
{
    public AnalysisIPayFruitATO()
    {
        super();
    }

    @Override
    protected PRBean autoExcuteMethod(String tid,
       CurrentUser cuser) throws AppException,
        BusinessException
    {
        Sql sql=new Sql();
        sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
        sql.setString(1,tid);
        DataStore tids=sql.executeQuery();
        // Only row 0 is used; a missing task stops the step with a BusinessException, while the
        // checks after the ti_view lookup throw AppException instead.
        if(tids==null||tids.rowCount()==0){
            throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
        }
        String tpid=tids.getString(0,"tpid");
        String piid=tids.getString(0,"piid");
        String eid=tids.getString(0,"eid");
        // tpid and piid are only checked for emptiness; eid alone is used afterwards, as the key
        // for every process variable read or written.
        if(tpid==null||tpid.equals("")){
            throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"的tpid为空，请联系开发法人员！");
        }
        if(piid==null||piid.equals("")){
            throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"的piid为空，请联系开发法人员！");
        }

        //取IPayFruit
        DataObject fruitObj= ProcessUtil.getCalleeFruitByEid(eid);
        // The fruit comes from ProcessUtil by eid; without it there is no dsforderid to match
        // against the seed.
        if(fruitObj==null){
            throw new AppException("执行AnalysisIPayFruitATO时出错：流程变量中CalleeFruit为空。");
        }
        String dsforderid_infruit=fruitObj.getString("dsforderid");
        if(dsforderid_infruit==null||"".equals(dsforderid_infruit)){
            throw new AppException("执行AnalysisIPayFruitATO时出错：Fruit中dsforderid为空。");
        }

        //取IPaySeed
        Object seedObj=ProcessUtil.getEVarByEid(eid,"_process_calleeseed");
        if(seedObj==null){
            throw new AppException("执行AnalysisIPayFruitATO时出错：流程变量中_process_calleeseed为空。");
        }
        // The variable is cast without a type check, so a value that is not a DataObject ends the
        // step with a ClassCastException.
        DataObject seedDO=(DataObject) seedObj;
        int jfje_inseed=seedDO.getInt("jfje");
        String dsforderid_inseed=seedDO.getString("dsforderid");
        if(dsforderid_inseed==null||"".equals(dsforderid_inseed)){
            throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中dsforderid为空。");
        }

        // Both sides must name the same order before the database is queried; for example seed A1
        // against fruit A2 stops here, with both values in the message.
        if(!dsforderid_infruit.equals(dsforderid_inseed)){
            throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中dsforderid与Fruit中dsforderid不一致，"
                +"Seed中dsforderid为["+dsforderid_inseed+"]，"
                +"Fruit中dsforderid为["+dsforderid_infruit+"]。");
        }

        //查支付结果
        StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate, jfdzsj, orderid, jfje, t.yhid ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        // The order is matched on dsforderid together with the application's APPID, so rows of
        // other applications with the same dsforderid are not read; only the first row is used.
        sqlBF.append("where t.dsforderid=? and t.appid=?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1,dsforderid_infruit);
        this.sql.setString(2, BusinessNames.APPID);
        DataStore tmpds=this.sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("执行AnalysisIPayFruitATO时出错：不存在dsforderid为["+dsforderid_infruit+"]，"
                    + "appid为["+BusinessNames.APPID+"]的订单信息。");
        }
        String paystate;
        String jfdzsj;
        String orderid;
        String yhid;
        int jfje=tmpds.getInt(0,"jfje");
        // Amounts are compared as ints, so a seed jfje of 100 against a stored 101 fails the step
        // even if every other field is valid.
        if(jfje_inseed!=jfje){
            throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中jfje与数据库中jfje不一致，"
                    +"Seed中jfje为["+jfje_inseed+"]，"
                    +"数据库中jfje为["+jfje+"]。");
        }
        paystate=tmpds.getString(0,"paystate");
        if(paystate==null||"".equals(paystate)){
            throw new AppException("执行AnalysisIPayFruitATO时出错：dsforderid为["+dsforderid_infruit+"]，"
                    + "appid为["+BusinessNames.APPID+"]的订单的支付状态为空。");
        }
        // Per its messages, "2" is the success branch: it requires both an arrival time and an
        // order id, and stores yhid translated through BankCodeMap.
        if("2".equals(paystate)){
            jfdzsj=tmpds.getString(0,"jfdzsj");
            if(jfdzsj==null||jfdzsj.equals(""))
                throw new AppException("执行AnalysisIPayFruitATO时出错：支付成功，但是支付到账时间为空");
            orderid=tmpds.getString(0,"orderid");
            if(orderid==null||orderid.equals(""))
                throw new AppException("执行AnalysisIPayFruitATO时出错：支付成功，但是订单ID为空");
            yhid=tmpds.getString(0,"yhid");
            // A null bank id becomes "" before the lookup, and any id missing from BankCodeMap is
            // stored as "" rather than failing the step.
            if(yhid==null){
                yhid="";
            }
            yhid=BankCodeMap.bankCodeMap.get(yhid)==null?"":BankCodeMap.bankCodeMap.get(yhid);
            ProcessUtil.setEVarByEid(eid,"paystate",paystate);
            ProcessUtil.setEVarByEid(eid,"jfdzsj",jfdzsj);
            ProcessUtil.setEVarByEid(eid,"orderid",orderid);
            ProcessUtil.setEVarByEid(eid,"yhid",yhid);
        }
        else if("3".equals(paystate)){
            // State "3" (the failure branch in the messages) needs only an order id; jfdzsj is
            // written as "" and yhid is not written at all.
            orderid=tmpds.getString(0,"orderid");
            if(orderid==null||orderid.equals(""))
                throw new AppException("执行AnalysisIPayFruitATO时出错：支付失败，但是订单ID为空");
            ProcessUtil.setEVarByEid(eid,"paystate",paystate);
            ProcessUtil.setEVarByEid(eid,"jfdzsj","");
            ProcessUtil.setEVarByEid(eid,"orderid",orderid);
        }
        else{
            // Any state other than "2" or "3" throws, so no process variable is written in that
            // case.
            throw new AppException("执行AnalysisIPayFruitATO时出错：dsforderid为["+dsforderid_infruit+"]，"
                    + "appid为["+BusinessNames.APPID+"]的订单的支付状态不合法，当前支付状态为["+paystate+"]，合法支付状态为2或3。");
        }
        // Reached only after one of the two branches has written its variables.
        PRBean prbean=new PRBean();
        prbean.setWorkFlag(PRBean.ALLDONE);
        prbean.setReportText("执行AnalysisIPayFruitATO成功");
        return prbean;
    }
}
