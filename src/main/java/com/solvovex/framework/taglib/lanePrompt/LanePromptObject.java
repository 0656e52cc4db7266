/*
 * Holds the state of one progress bar: step counts, a numeric running state, the current tip and a
 * queue of timestamped trace messages. The task changes it through LanePromptUtil, and the
 * controller reads it through toJSON, which also empties the queue. moveForward and moveTo keep
 * currentSteps within 0..totalSteps, and totalSteps never goes below 0. The class is Serializable,
 * so every field it holds is serializable as well.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanePromptObject implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * These codes are sent to the client unchanged in the runningState JSON field.
     */
    private final int STATE_UNTERMINALRUNNING = 1; // 运行但不接受中止命令
    private final int STATE_TERMINALRUNNING = 2; // 运行接受中止命令
    private final int STATE_COMPLETE = 3; // 运行完成
    private final int STATE_TERMINATED = 4; // 运行终止
    private final int STATE_TERMINATING = 5; // 运行请求终止请求
    private final int STATE_END = 6; // 运行完成或者终止后的结束状态

    private String lanePromptId;
    private int totalSteps; // 运行总步数
    private int currentSteps; // 运行当前步

    /**
     * 1，运行但不接受中止指令， 2，运行且接受中止指令， 3，停止，运行完成，4，停止.运行取消, 5, 停止.正在取消请求, 6 停止.运行结束
     */
    private int runningState;

    /**
     * The queue is unbounded, so add never blocks; messages wait here until the next toJSON call
     * drains them.
     */
    private LinkedBlockingQueue<String> queue; // 信息提示队列

    private String tip; // 进度条上的提示字符串

    public LanePromptObject(String lanePromptId)
    {
        this.lanePromptId = lanePromptId;
        this.totalSteps = 0;
        this.currentSteps = 0;
        // A new object starts in state 1, running without accepting a stop.
        this.runningState = STATE_UNTERMINALRUNNING;
        this.queue = new LinkedBlockingQueue<String>();
        this.tip = null;
    }

    public int getTotalSteps()
    {
        return totalSteps;
    }

    public String getLanePromptId()
    {
        return lanePromptId;
    }

    // 设置总步数
    public void setTotalSteps(int totalSteps)
    {
        // Changing the total restarts progress at 0, and a negative total is stored as 0; for
        // example, setTotalSteps(-4) gives 0 of 0.
        currentSteps = 0;
        if (totalSteps >= 0)
            this.totalSteps = totalSteps;
        else
            this.totalSteps = 0;
    }

    public void setLanePromptId(String lanePromptId)
    {
        this.lanePromptId = lanePromptId;
    }

    // 设置当前步数
    public void setCurrentSteps(int currentSteps)
    {
        // Only the lower bound is enforced here, so currentSteps may exceed totalSteps until
        // moveForward or moveTo clamps it.
        if (currentSteps >= 0)
            this.currentSteps = currentSteps;
        else
            this.currentSteps = 0;
    }

    public int getCurrentSteps()
    {
        return currentSteps;
    }

    // 进位方式
    public void moveForward(int steps)
    {
        // A negative step is ignored, but the clamp still runs. For example, with total 10 and
        // current 8, moveForward(5) gives 13, which is clamped to 10.
        if (steps >= 0)
            currentSteps += steps;
        if (currentSteps > totalSteps)
            currentSteps = totalSteps;
        else if (currentSteps < 0)
            currentSteps = 0;
    }

    // 跳转到指定步
    public void moveTo(int steps)
    {
        // Any target is clamped to 0..totalSteps: with total 10, moveTo(-3) gives 0 and moveTo(12)
        // gives 10, and with the initial total of 0 every target becomes 0.
        currentSteps = steps;
        if (currentSteps > totalSteps)
            currentSteps = totalSteps;
        else if (currentSteps < 0)
            currentSteps = 0;
    }

    // 加入提示信息到提示信息队列
    public void promptToTrace(String msg)
    {
        if (msg != null)
        {
            // If formatting the time fails, the error is logged and the message is queued with an
            // empty time, as " : msg".
            String date = "";
            try
            {
                date = DateUtil.FormatDate(new Date(), "HH:mm:ss");
            }
            catch (AppException e)
            {
                LogHandler.saveException(e);
            }
            queue.add(date + " : " + msg);
        }
    }

    // 加入提示信息到进度条
    public void promptToTip(String tip)
    {
        // A null tip is ignored, so the previous tip stays and a tip can never be cleared.
        if (tip != null)
            this.tip = tip;
    }

    // 请求停止提示信息循环

    public void terminate()
    {
        runningState = STATE_TERMINATED;
    }

    // 请求终止，此时客户端启动终止请求

    public void terminating()
    {
        // The controller sets this when the client asks to stop; the task sees it through
        // isTerminateRequest and can then call terminate.
        runningState = STATE_TERMINATING;
    }

    // 设置为完成
    public void complete()
    {
        runningState = STATE_COMPLETE;
    }

    // 判断是否为终止请求
    public boolean isTerminateRequest()
    {
        return runningState == STATE_TERMINATING ? true : false;
    }

    // 设置为结束
    public void end()
    {
        runningState = STATE_END;
    }

    // 设置是否允许终止

    public void setTerminable(boolean isAllowedTerminate)
    {
        // This overwrites whatever state is current, including complete or terminating.
        if (isAllowedTerminate)
            runningState = STATE_TERMINALRUNNING;
        else
            runningState = STATE_UNTERMINALRUNNING;
    }

    public boolean isComplete()
    {
        return runningState == STATE_COMPLETE;
    }

    // 将客户端需要的信息使用JSON来组织
    public String toJSON() throws AppException
    {
        JSONObject jobj = new JSONObject();
        try
        {
            ArrayList<String> arr = new ArrayList<String>();
            // drainTo moves every queued message into the list and empties the queue, so each
            // message is returned once.
            queue.drainTo(arr);
            JSONArray jArr = new JSONArray(arr);
            jobj.put("promptMsg", jArr);
            // While the tip is null, org.json's put leaves the promptTip key out.
            jobj.put("promptTip", this.tip);
            jobj.put("currentSteps", this.currentSteps);
            jobj.put("totalSteps", this.totalSteps);
            jobj.put("runningState", this.runningState);
        }
        catch (JSONException e)
        {
            throw new AppException("进度条转JSON串时出错！", e);
        }

        return jobj.toString();
    }
}
