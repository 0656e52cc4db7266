/*
 * HTTP endpoints for a progress bar shared by the browser and a long-running request.
 * createPromptInSession stores a new SPromptObject in the session under its UUID and returns that
 * id. The browser then polls queryPromptStateInfo with it as promptId. The browser can request
 * cancellation through terminating, which only sets a state that the worker must check itself with
 * isTerminating.
 */
package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SPromptController extends BizDispatchControler{

	/**
	 * 
	 *  在SESSION中创建一个SPromptObeject实例
	 *  并将其ID(promptId)字段返回
	 *  Controller方法
	 */
	public ModelAndView createPromptInSession(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		SPromptObject prompt = new SPromptObject();
		String promptID = prompt.getPromptId();
		SessionUtil.putObjectAlone(request, promptID, prompt);
		// The raw id is the whole response body, so the client must send it back as the promptId
		// parameter.
		response.getWriter().write(promptID);
		return null;
	}

	/**
	 * 查询SPromptObject实例的状态字段
	 * 包括：当前进度，总进度，执行状态，以及进度条的提示消息
	 * 该Controller方法返回以上字段组成的JSON格式字符串
	 */
	public ModelAndView queryPromptStateInfo(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		String promptId = para.getString("promptId");
		SPromptObject prompt = (SPromptObject)SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("SESSION中不存在ID为【"+promptId+"】的进度条对象!");
		}
		// Building the JSON drains the pending messages, so each message reaches only one poll.
		ActionUtil.writeMessageToResponse(response, prompt.toJSON());
		return null;
	}

	/**
	 * 将SPromptObject实例的运行状态设置为"正在终止"
	 */
	public ModelAndView terminating(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception{
		String promptId = para.getString("promptId");
		SPromptObject prompt = (SPromptObject)SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("SESSION中不存在ID为【"+promptId+"】的进度条对象!");
		}else{
			prompt.terminating();
			SessionUtil.putObjectAlone(request, promptId, prompt);
		}
		return null;
	}

	
}
