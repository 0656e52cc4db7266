package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SPromptUtil，初始化线程本地变量tLocal
 */
public class SPromptUtil {

	/**
	 * 使用线程本地变量存储SPromptObject引用
	 */
	static ThreadLocal<SPromptObject> tLocal = new ThreadLocal<SPromptObject>();
	
	/**
	 * 从SESSION中取出进度条对象并放入线程本地变量，
	 * 此后可以通过调用SPromptUtil.getSPrompt()
	 * 来取得SPrompt接口的引用
	 */
	public static void init(HttpServletRequest request, HttpServletResponse response,String promptId)throws AppException{
		// Binds the session's prompt to the current thread for getSPrompt. Call it on the same
		// thread that later reports progress. The binding ends with the request (removeSPrompt).
		if(promptId==null){
			throw new AppException("传入的SPromptId为null，请检查！");
		}
		SPromptObject prompt = (SPromptObject) SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("在SESSION中未查询到ID为【"+promptId+"】的进度条对象，请检查!");
		}
		tLocal.set(prompt);
	}
	
	/**
	 * Returns null on a thread where init has not run in the current request.
	 */
	public static SPrompt getSPrompt(){
		return tLocal.get();
	}

	/**
	 * 请求结束时解除线程上的进度条对象，池中的线程不把它带到下一个请求
	 */
	public static void removeSPrompt(){
		tLocal.remove();
	}

}
