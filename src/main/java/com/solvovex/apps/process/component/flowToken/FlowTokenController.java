/*
 * Web actions that pass the request parameters and the current user to FlowTokenBPO methods under
 * the default business context. getFlowToken writes the BPO result to the response as JSON.
 * fwBeaconMultiWorklist forwards the worklist data to the worklist selection page.
 * informFlowTokenToTZ runs its BPO method and ignores the result.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FlowTokenController extends BizDispatchControler
{
    public ModelAndView getFlowToken(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        BPO mbpo = this.newBPO(FlowTokenBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getFlowToken", para,
                getUser(request));
        ActionUtil.writeMessageToResponse(response, result.toJSON());
        // Returning null means no view is rendered, because the JSON has already been written.
        return null;
    }

    public ModelAndView fwBeaconMultiWorklist(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        String piid = para.getString("piid");

        // piid is set as a request attribute so the JSP can read it alongside the forwarded
        // result.
        request.setAttribute("piid", piid);

        BPO mbpo = this.newBPO(FlowTokenBPO.class);

        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklist", para,
                getUser(request));

        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/worklist/beaconSelectWorklist.jsp", result);
    }

    public ModelAndView informFlowTokenToTZ(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        BPO mbpo = this.newBPO(FlowTokenBPO.class);

        mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "informFlowTokenToTZ", para,
                getUser(request));

        // The BPO result is discarded and nothing is written to the response.
        return null;
    }
}
