package com.solvovex.framework.ct.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 线程抽象类
 * @Package com.solvovex.framework.ct.bean 
 */
public abstract class CTWrapper {
	/**
	 * 线程是否运行完毕 未运行完成false 运行完成后true
	 * @return
	 * @throws AppException
	 */
	public abstract boolean isFinished() throws AppException;
	/**
	 * 返回线程调用结果
	 * @return
	 * @throws AppException
	 */
	public abstract DataObject getCTResult() throws AppException ;
	/**
	 * 返回线程名称
	 * @return
	 */
	public abstract String getCTName();
	
	/**
	 * 返回异常信息
	 * @param e
	 * @return
	 */
	public String getExceptionInfo(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// If the exception wraps a cause, only the cause's stack trace is returned and the
		// wrapper's own message and frames are dropped. With no cause, the exception itself is
		// printed.
		Throwable ecause = e.getCause();
		if (ecause == null) {
			e.printStackTrace(pw);
		} else {
			ecause.printStackTrace(pw);
		}
		return sw.toString();
	}

}
