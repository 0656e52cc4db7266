/*
 * Web entry points for the background-task screens. Each action hands the request's DataObject,
 * along with the requesting user, to the DoBTUTO method of the same name under
 * GlobalNames.DEFAULT_BIZ. It then forwards to a JSP, writes JSON, or returns null. The JSP paths
 * and the request attribute names set here are what the pages receive.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class DoBTController extends BizDispatchControler
{
    /**
     * Copies the task's status fields into request attributes. btflagtext gets display text only
     * for the cancel-required, NOTHINGDONE and exception failure flags, and stays empty for every
     * other flag, including success and waiting.
     */
    public ModelAndView fwBTControllerUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        UTO iuto=newUTO(DoBTUTO.class);
        DataObject result=iuto.doMethod(GlobalNames.DEFAULT_BIZ,"fwBTControllerUTC",para,getUser(request));
        String btflag=result.getString("btflag");
        String btflagText="";
        if(BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED.equals(btflag))
            btflagText="取消执行";
        else if(BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE.equals(btflag))
            btflagText="执行失败";
        else if(BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION.equals(btflag))
            btflagText="出现异常";
        request.setAttribute("btflag",btflag);
        request.setAttribute("btflagtext",btflagText);
        request.setAttribute("btreporttext",result.getString("btreporttext"));
        request.setAttribute("executetime",result.getString("executetime"));
        request.setAttribute("bkoclass",result.getString("bkoclass"));
        request.setAttribute("bkomethod",result.getString("bkomethod"));
        return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/btControllerUTC.jsp");
    }

    /**
     * Writes a JSON body such as {"openres":"1"} when later open tasks exist for the same object,
     * or {"openres":"0"} otherwise, and returns null because the response has already been
     * written.
     */
    public ModelAndView checkBTCountByPoid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        UTO iuto=newUTO(DoBTUTO.class);
        DataObject result=iuto.doMethod(GlobalNames.DEFAULT_BIZ,"checkBTCountByPoid",para,getUser(request));
        String openres=result.getString("openres");
        JSONObject jobj=new JSONObject();
        jobj.put("openres",openres);
        ActionUtil.writeMessageToResponse(response,jobj.toString());
        return null;
    }

    public ModelAndView fwSelectCancelBTRES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        UTO iuto=newUTO(DoBTUTO.class);
        // The eid is read before delegation and put into a request attribute, so the selection
        // page receives it alongside the btlist DataStore.
        String eid=para.getString("eid");
        DataObject result=iuto.doMethod(GlobalNames.DEFAULT_BIZ,"fwSelectCancelBTRES",para,getUser(request));
        DataStore btlist=result.getDataStore("btlist");
        request.setAttribute("eid",eid);
        return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/selectCancelBTRES.jsp","btlist",btlist);
    }

    /**
     * Only triggers the updates in DoBTUTO.cancelSelectedBT and returns no view.
     */
    public ModelAndView cancelSelectedBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        UTO iuto=newUTO(DoBTUTO.class);
        iuto.doMethod(GlobalNames.DEFAULT_BIZ,"cancelSelectedBT",para,getUser(request));
        return null;
    }

    /**
     * Puts the task named by the eid's _process_btid back to btflag "0" through DoBTUTO.redoBT and
     * returns no view.
     */
    public ModelAndView redoBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        UTO iuto=newUTO(DoBTUTO.class);
        iuto.doMethod(GlobalNames.DEFAULT_BIZ,"redoBT",para,getUser(request));
        return null;
    }

    /**
     * The two test actions only forward to their pages, without calling the UTO.
     */
    public ModelAndView fwTestApplyUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/testApplyUTC.jsp");
    }

    public ModelAndView fwTestViewResultUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/testViewResultUTC.jsp");
    }
}
