/*
 * Session-held state of one progress bar: step counts, a running state, a visibility flag and a
 * queue of messages not yet shown. Worker code changes it through the SPrompt methods. Each change
 * writes the object back into the session under promptId, using the request bound to the current
 * thread. Polls read it through toJSON, which also empties the queue.
 */
package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SPromptObject implements Serializable,SPrompt{
	private static final long serialVersionUID = 1L;
	private final int STATE_RUNNING = 1;
	private final int STATE_COMPLETE = 2;
	private final int STATE_TERMINATED = 3;
	/**
	 * Codes sent to the client as runningState; 4 is set by the browser's cancel request, 3 by
	 * terminate.
	 */
	private final int STATE_TERMINATING = 4;//正在终止

	private String promptId = StringUtil.getUUID();
	private int totalSteps = 0;//总进度
	private int currentSteps = 0;//当前进度
	private int runningState = STATE_RUNNING;//运行状态 [1<运行>;2<完成>;3<终止>;4<正在终止>]
	private boolean uiVisibleState = true;//控制UI是否显示
	/**
	 * Filled by prompt and emptied by toJSON; the blocking queue allows adding and draining from
	 * different threads.
	 */
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();//提示集合
	
	public void setPromptId(String promptId){
		this.promptId = promptId;
	}
	
	public String getPromptId(){
		return this.promptId;
	}
	
	@Override
	public int getCurrentSteps() {
		return this.currentSteps;
	}

	@Override
	public void moveForword(int steps) {
		// Clamped to the range 0 to totalSteps. With totalSteps 10 and currentSteps 8,
		// moveForword(5) gives 10 and moveForword(-20) gives 0. Because totalSteps starts at 0,
		// progress stays at 0 until setTotalSteps is called.
		currentSteps += steps;
		if(currentSteps>totalSteps)
			currentSteps = totalSteps;
		else if(currentSteps<0)
			currentSteps = 0;
		
		updateSpromptInSession();
	}
	
	@Override
	public void moveTo(int steps){
		// Uses the same clamping as moveForword, applied to an absolute position.
		currentSteps = steps;
		if(currentSteps>totalSteps)
			currentSteps = totalSteps;
		else if(currentSteps<0)
			currentSteps = 0;
		
		updateSpromptInSession();
	}

	@Override
	public void prompt(String message) {
		queue.add(message);
		
		updateSpromptInSession();
	}

	@Override
	public void complete() {
		runningState = STATE_COMPLETE;
		
		updateSpromptInSession();
	}

	@Override
	public void complete(String message) {
		// Queues the message, then sets the state, and each of these calls also stores the object
		// in the session.
		this.prompt(message);
		this.complete();
		
		updateSpromptInSession();
	}

	@Override
	public void terminate() {
		runningState = STATE_TERMINATED;
		
		updateSpromptInSession();
	}

	@Override
	public void terminate(String message) {
		this.prompt(message);
		this.terminate();
		
		updateSpromptInSession();
	}
	
	public void terminating(){
		runningState = STATE_TERMINATING;
		
		updateSpromptInSession();
	}
	
	@Override
	public boolean isTerminating() {
		if(this.runningState == STATE_TERMINATING)
			return true;
		else
			return false;
	}

	@Override
	public void close() {
		uiVisibleState = false;
		
		updateSpromptInSession();
	}

	@Override
	public void setTotalSteps(int steps) {
		this.totalSteps = steps;
		
		updateSpromptInSession();
	}

	@Override
	public int getTotalSteps() {
		return this.totalSteps;
	}	
	
	private void updateSpromptInSession(){
		// The calling thread needs a request bound in RequestContextHolder; without one, this
		// throws NullPointerException. Failures while storing into the session are only logged.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		try {
			SessionUtil.putObjectAlone(request, promptId, this);
		} catch (AppException e) {
			e.printStackTrace();
			LogHandler.saveException(e);
		}
	}
	
	public String toJSON() throws AppException{
		JSONObject jobj = new JSONObject();
		JSONArray jArr;
		try {
			ArrayList<String> arr = new ArrayList<String>();
			queue.drainTo(arr);//把队列中内容尽数抽取出来，此后队列将为空。
			jArr = new JSONArray(arr);
			jobj.put("prompts", jArr);
			jobj.put("currentSteps", currentSteps);
			jobj.put("totalSteps", totalSteps);
			jobj.put("runningState", runningState);
			jobj.put("uiVisibleState", uiVisibleState);
		} catch (JSONException e) {
			throw new AppException("进度条运行状态获取失败", e);
		}
		
		return jobj.toString();
	}
}
