package com.solvovex.framework.log;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * 日志操作接口 完成 日志记录等操作。
 * 
 */
public interface Logger {
	/**
	 * 记录异常或者警告信息
	 * 
	 * @param para
	 *            记录信息
	 */
	public void logException(DataObject para);

	/**
	 * 记录警告信息
	 * 
	 * @param message
	 *            记录信息
	 */
	public void logWarn(String message);

	/**
	 * 记录程序调试信息，供系统开发和完成后排错使用。记录内容由系统开发人员决定
	 * 
	 * @param message
	 *            记录信息
	 */
	public void logSysDebug(String message);

	/**
	 * 记录系统运行中产生的信息，用于排错
	 * 
	 * @param message
	 *            记录信息
	 */
	public void logSysRun(String message);

	/**
	 * 记录操作人员在系统中执行的关键业务。
	 * 
	 * @param para
	 *            参数
	 * @throws AppException
	 *             异常
	 */
	public void logBusiness(DataObject para) throws AppException;

	/**
	 * 记录程序调试信息，供系统开发和完成后排错使用。记录内容由系统开发人员决定
	 * 
	 * @param message
	 *            记录信息
	 */
	public void logDebug(String message);

	/**
	 * 记录普通的日志
	 * 
	 * @param message
	 *            记录信息
	 */
	public void log(String message);

	/**
	 * 记录操作人员登录的信息
	 * 
	 * @param para
	 *            参数
	 * @throws AppException
	 *             异常
	 */
	public void logLogon(DataObject para) throws AppException;

	/**
	 * 记录操作人员登出的信息
	 * 
	 * @param para
	 *            用户信息
	 * @throws AppException
	 *             参数
	 */
	public void logLogoff(DataObject para) throws AppException;
	
	/**
	 * 记录ASO操作日志
	 */
	public void logASOLog(DataObject para) throws AppException;

}
