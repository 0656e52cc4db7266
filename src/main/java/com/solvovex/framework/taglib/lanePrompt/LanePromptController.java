/*
 * Serves client requests that manage a progress object (LanePromptObject) kept through SessionUtil
 * under the id sent in the parameter _laneID. The client creates the object, polls
 * queryLanePromptStateInfo for its state as JSON, may ask the task to stop through terminating,
 * and removes the object afterwards. Meanwhile the running task updates the same object through
 * LanePromptUtil. Every handler rejects a null or empty _laneID with AppException and returns
 * null, so any output goes straight to the response.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class LanePromptController extends BizDispatchControler
{
    // 创建Session中的进度条对象
    public ModelAndView createLanePromptInSession(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
        String lanePromptId = para.getString("_laneID", "");
        if (lanePromptId == null || "".equals(lanePromptId))
            throw new AppException("获取参数_laneID时出错！");

        LanePromptObject lanePrompt = new LanePromptObject(lanePromptId);
        // The first tip is stamped with the current time in HH:mm:ss form followed by the start
        // text, and it stays until the task sets its own tip.
        String date = DateUtil.FormatDate(new Date(), "HH:mm:ss");
        lanePrompt.promptToTip(date + "时任务开始执行！");
        // The object is handed to SessionUtil under the lane id, the same key that the other
        // handlers and LanePromptUtil use to look it up.
        SessionUtil.putObjectAlone(request, lanePromptId, lanePrompt);
        return null;
    }

    // 删除Session中的进度条对象
    public ModelAndView removeLanePromptInSession(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
        String lanePromptId = para.getString("_laneID", "");
        if (lanePromptId == null || "".equals(lanePromptId))
            throw new AppException("获取参数_laneID时出错！");
        // After removal, LanePromptUtil finds no object for this id, so the task's further updates
        // do nothing.
        SessionUtil.removeObjectAlone(request, lanePromptId);
        return null;
    }

    // 客户端停止进度
    public ModelAndView terminating(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        String lanePromptId = para.getString("_laneID", "");
        if (lanePromptId == null || "".equals(lanePromptId))
            throw new AppException("获取参数_laneID时出错！");
        LanePromptObject lanePrompt = (LanePromptObject) SessionUtil.getObjectAlone(request, lanePromptId);

        // An unknown id is not an error here. State 5 only asks the task to stop, and the task
        // notices it through isTerminateRequest.
        if (lanePrompt != null)
            lanePrompt.terminating();
        SessionUtil.putObjectAlone(request, lanePromptId, lanePrompt);
        return null;
    }

    /**
     * 向客户端反馈提示进度相关信息 <br>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @returnType ModelAndView
     * @throws Exception
     */
    public ModelAndView queryLanePromptStateInfo(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
        try
        {
            String lanePromptId = para.getString("_laneID", "");
            if (lanePromptId == null || "".equals(lanePromptId))
                throw new AppException("获取参数_laneID时出错！");
            // When no object exists for the id, nothing is written and the response stays empty.
            LanePromptObject lanePrompt = (LanePromptObject) SessionUtil.getObjectAlone(request, lanePromptId);
            if (lanePrompt != null)
            {
                String serverAddr = request.getLocalAddr() + ":" + request.getLocalPort();
                // toJSON drains the trace queue, so each trace message reaches the client in one
                // poll only; serverAddr adds the local address and port of the server that handled
                // this poll.
                JSONObject jsonObj = new JSONObject(lanePrompt.toJSON());
                jsonObj.put("serverAddr", serverAddr);
                ActionUtil.writeMessageToResponse(response, jsonObj.toString());
            }
        }
        catch (Throwable e)
        {
            // Any failure, including the missing-id check above, reaches the caller wrapped in a
            // new AppException.
            throw new AppException(e);
        }
        return null;
    }

}
