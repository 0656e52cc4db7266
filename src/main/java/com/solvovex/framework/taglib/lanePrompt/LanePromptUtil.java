/*
 * Static facade through which a running task updates the progress object for its own request. Each
 * call finds the object by the lane id that LaneIDThreadUtil holds for the current thread, and by
 * the request that Spring's RequestContextHolder binds to that thread. Mutators change the object
 * and then write it back through SessionUtil. LaneIDThreadUtil.setLaneID must therefore run on the
 * task's thread first. Without a bound request or an object, mutators do nothing and queries
 * return defaults.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 进度条辅助类，辅助于应用程序设置进度条的当前总步数、当前步数、运行状态等使用。
 */
public class LanePromptUtil
{
    // 获取当前Session中的进度条对象
    private static LanePromptObject getLanePrompt()
    {
        try
        {
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder
                    .getRequestAttributes();
            // When no request is bound to this thread, there is nothing to look the object up in.
            if (requestAttributes == null)
                return null;

            String lanePromptId = LaneIDThreadUtil.getLaneID();
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                    .getRequest();
            LanePromptObject lanePrompt = (LanePromptObject) SessionUtil.getObjectAlone(request, lanePromptId);

            return lanePrompt;
        }
        catch (Exception ex)
        {
            // Any lookup failure counts as no object, so callers silently skip their update.
            return null;
        }
    }

    // 更新当前Session中的进度条对象
    private static void updateLanePromptInSession(LanePromptObject lanePrompt)
    {
        try
        {
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder
                    .getRequestAttributes();
            if (requestAttributes != null)
            {
                HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                        .getRequest();
                // After each change, the object is put back under its own id.
                SessionUtil.putObjectAlone(request, lanePrompt.getLanePromptId(), lanePrompt);
            }
        }
        catch (AppException ex)
        {
            LogHandler.saveException(ex);
        }
    }

    public static void setTotalSteps(int totalSteps)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.setTotalSteps(totalSteps);
            updateLanePromptInSession(lanePrompt);
        }

    }

    public static int getTotalSteps()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        // This returns 0 when there is no progress object.
        int totalSteps = 0;
        if (lanePrompt != null)
        {
            totalSteps = lanePrompt.getTotalSteps();
        }

        return totalSteps;
    }

    public static void moveForward(int steps)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            // The clamping rules are those of LanePromptObject.moveForward; moveTo below clamps
            // the same way.
            lanePrompt.moveForward(steps);
            updateLanePromptInSession(lanePrompt);
        }
    }

    public static void moveTo(int steps)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.moveTo(steps);
            updateLanePromptInSession(lanePrompt);
        }
    }

    public static void setTerminable(boolean isAllowedTerminate)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.setTerminable(isAllowedTerminate);
            updateLanePromptInSession(lanePrompt);
        }
    }

    public static void promptToTrace(String msg)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.promptToTrace(msg);
            updateLanePromptInSession(lanePrompt);
        }
    }

    public static void promptToTip(String tip)
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.promptToTip(tip);
            updateLanePromptInSession(lanePrompt);
        }
    }

    public static void complete()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.complete();
            updateLanePromptInSession(lanePrompt);
        }
    }

    // 终止客户端显示
    public static void terminate()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.terminate();
            updateLanePromptInSession(lanePrompt);
        }
    }

    // 获取运行状态
    public static boolean isComplete()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            return lanePrompt.isComplete();
        }
        // With no progress object the task is reported as complete, so a loop waiting on
        // isComplete does not wait forever.
        return true;
    }

    // 判断终止请求状态
    public static boolean isTerminateRequest()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            return lanePrompt.isTerminateRequest();
        }
        // With no object there can be no stop request, so the task keeps running.
        return false;
    }

    // 停止显示
    public static void end()
    {
        LanePromptObject lanePrompt = getLanePrompt();
        if (lanePrompt != null)
        {
            lanePrompt.end();
            updateLanePromptInSession(lanePrompt);
        }
    }
}
