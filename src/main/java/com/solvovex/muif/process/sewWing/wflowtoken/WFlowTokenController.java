/*
 * Answers flow-token requests from sew and shows the pages that follow from a token, either a list
 * of work items or a notice. getFlowToken asks WFlowTokenBPO for the token, writes the whole
 * result as JSON to the response, and returns null so that no view is rendered. The two list
 * handlers fetch work items from FlowTokenBPO or WorklistAboutEidBPO and forward them together
 * with piid. Every notice handler except fwNotSupportMobileJSP copies msgtext and msgdetail from
 * the parameters into request attributes of the same names and forwards to a page under the
 * flowtoken directory.
 */
package com.solvovex.muif.process.sewWing.wflowtoken;

import com.solvovex.apps.process.component.flowToken.FlowTokenBPO;
import com.solvovex.apps.process.component.worklist.WorklistAboutEidBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 处理sew给过来的请求。包括：getFlowToken；
 */
public class WFlowTokenController extends BizDispatchControler {

    //处理来自sew的获取流程token的请求
    public ModelAndView getFlowToken(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Unlike the handlers in WProcessController, the whole result DataObject is serialized
        // with toJSON, so every key the BPO returns reaches the caller.
        BPO mbpo = this.newBPO(WFlowTokenBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getFlowToken", para, this.getUser(request));
        ActionUtil.writeMessageToResponse(response, result.toJSON());

        return null;
    }

    //forward到待办列表的界面
    public ModelAndView fwMultiWorklist(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // piid reaches the page as a request attribute, while the worklist result is passed as the
        // forward model; the BPO also sees piid inside para.
        String piid = para.getString("piid");
        request.setAttribute("piid", piid);

        BPO mbpo = this.newBPO(FlowTokenBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklist", para, this.getUser(request));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/multiWorklist.jsp", result);
    }

    //放弃认领的提示
    public ModelAndView fwGiveupClaimJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Both values are copied as strings with no check that they are present, so the page shows
        // exactly what the caller sent.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/giveupClaim.jsp");
    }

    //仍然要认领的提示
    public ModelAndView fwStillClaimJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same copy-and-forward steps as fwGiveupClaimJSP; only the target page differs.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/stillClaim.jsp");
    }

    //重新调整当前任务执行人的提示
    public ModelAndView fwAdjustAssigneeJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // The message text and detail come from the request parameters, not from a BPO call, so
        // this handler adds no content of its own.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/adjustAssignee.jsp");
    }

    //当前执行人完成当前任务提示
    public ModelAndView fwCurrentExecutionDoneJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same relay of msgtext and msgdetail; only the target page differs.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/currentExecutionDone.jsp");
    }

    //其它分支上的任务要执行的提示
    public ModelAndView fwOtherExecutionTodoJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same relay of msgtext and msgdetail; only the target page differs.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/otherExecutionTodo.jsp");
    }

    //获取与当前办理人相关的待办列表，forward到待办列表的界面
    public ModelAndView fwRESMultiWorklist(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Forwards to the same page as fwMultiWorklist, but the list comes from
        // getWorklistAboutEid of WorklistAboutEidBPO, and piid is set only after the BPO call
        // returns.
        String piid = para.getString("piid");

        BPO mbpo = this.newBPO(WorklistAboutEidBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEid", para, this.getUser(request));

        request.setAttribute("piid", piid);
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/multiWorklist.jsp", result);
    }

    //任务已转给其它执行人的提示
    public ModelAndView fwGivenToOtherDPJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Relays msgtext and msgdetail to the page for a task already handed to another assignee.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/givenToOtherDP.jsp");
    }

    //任务已转给其它多个执行人的提示
    public ModelAndView fwGivenToOtherDPSJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Differs from fwGivenToOtherDPJSP only in the target page.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/givenToOtherDPS.jsp");
    }

    //waitRT提示
    public ModelAndView fwWaitRTJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Relays the two message parameters unchanged to the waitRT page.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/waitRT.jsp");
    }

    //waitRTS提示
    public ModelAndView fwWaitRTSJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Differs from fwWaitRTJSP only in the target page.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/waitRTS.jsp");
    }

    //同一任务有多个执行人、已被他人抢先认领的提示
    public ModelAndView fwAvoidABJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Relays the two message parameters to the page shown when another assignee has already
        // claimed the task.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/avoidAB.jsp");
    }

    //已有人认领的提示
    public ModelAndView fwSomeoneHasClaimJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same relay of msgtext and msgdetail, to the page for a task someone has already claimed.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/someoneHasClaim.jsp");
    }

    //当前办理环节已完成的提示
    public ModelAndView fwCurrentDPDoneJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same relay of msgtext and msgdetail, to the page for a finished handling step.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/currentDPDone.jsp");
    }

    //手机不支持该任务节点执行的提示
    public ModelAndView fwNotSupportMobileJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Forwards to the same doTask page as WProcessController.fwNotSupportMobileJSP and, unlike
        // the other notice handlers here, copies no message attributes.
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/doTask/tiNotSupportMobile.jsp");
    }

    //异常提示界面
    public ModelAndView fwRESException(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Shows an error text supplied by the caller; nothing here catches an exception or builds
        // the message.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/showException.jsp");
    }

    //流程结束的提示界面
    public ModelAndView fwRESEndJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Like the other notice handlers, this only relays msgtext and msgdetail, here to the page
        // shown when the process has ended.
        request.setAttribute("msgtext", para.getString("msgtext"));
        request.setAttribute("msgdetail", para.getString("msgdetail"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/flowtoken/showEnd.jsp");
    }
}
