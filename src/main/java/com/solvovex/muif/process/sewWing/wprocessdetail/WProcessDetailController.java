/*
 * Serves the process-detail page and its tabs for one process instance. enterViewProcess first
 * runs getMWsDataUrl on WProcessDetailBPO through doMethod, then puts piid and mwsdataurl on the
 * request and forwards to the detail JSP. The business summary tab draws form data from
 * ProcessDetailBPO.getBusinessFormPI and adds the current user's id and name. The other two tabs
 * only forward para to their JSPs. Request attributes are the only state these methods hand to the
 * views.
 */
package com.solvovex.muif.process.sewWing.wprocessdetail;

import com.solvovex.apps.process.detail.ProcessDetailBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WProcessDetailController extends BizDispatchControler {

    public ModelAndView enterViewProcess(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        BPO mbpo = newBPO(WProcessDetailBPO.class);
        // getMWsDataUrl throws AppException for a missing or empty piid, so in that case no
        // attribute is set here.
        DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getMWsDataUrl", para, getUser(request));
        String piid = para.getString("piid");
        // This is read back from the key the BPO put it under.
        String mwsdataurl = vdo.getString("mwsdataurl");
        request.setAttribute("piid", piid);
        request.setAttribute("mwsdataurl", mwsdataurl);
        return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/detail/viewProcessDetail.jsp");
    }

    public ModelAndView forwardTabBussinessSummary(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        BPO mbpo = newBPO(ProcessDetailBPO.class);
        // The result must carry formvds, isHaveClaimBtn, piendflag and waitingTaskNum, because all
        // four are read below.
        DataObject formvdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessFormPI", para, getUser(request));
        DataStore formvds = formvdo.getDataStore("formvds");
        boolean isHaveClaimBtn = formvdo.getBoolean("isHaveClaimBtn");
        String piendflag = formvdo.getString("piendflag");
        int waitingTaskNum = formvdo.getInt("waitingTaskNum");
        // parentPiid comes from the first row of formvds only.
        String parentPiid = formvds.getString(0, "parentPiid");
        request.setAttribute("piendflag", piendflag);
        request.setAttribute("parentPiid", parentPiid);
        request.setAttribute("isHaveClaimBtn", isHaveClaimBtn);
        // The count is turned into a String by concatenation, so 3 becomes "3".
        request.setAttribute("waitingTaskNum", waitingTaskNum + "");
        // When para has no haveWaitingTask, the page gets "0".
        request.setAttribute("haveWaitingTask", para.getString("haveWaitingTask", "0"));
        CurrentUser cuser = getUser(request);
        String userid = cuser.getUserid();
        String username = cuser.getUsername();

        request.setAttribute("userid", userid);
        request.setAttribute("username", username);
        // formvdo is also passed to forward, so the JSP gets the whole BPO result as well as the
        // attributes set above.
        return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/detail/viewBusinessSummary.jsp", formvdo);
    }

    public ModelAndView forwardTabDutyPositionTask(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        // No BPO is called here, and para is passed on unchanged.
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mdetail/viewDutyPositionTask.jsp", para);
    }

    public ModelAndView forwardTabProcessDiagram(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mdetail/viewProcessDiagram.jsp", para);
    }

}
