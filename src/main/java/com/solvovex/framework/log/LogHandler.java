/*
 * Static logging front end: each method hands its message to the Logger stored by setLog or, while
 * none is set, writes it to the commons-logging ServiceLog. Business, debug, system-run and plain
 * logs first check their own GlobalNames switch and do nothing when it is off, while exceptions,
 * warnings and ASO logs are always recorded. Logon and logoff go to ServiceLog even when a Logger
 * is set. The Throwable form of saveException builds a message with the stack trace and passes it
 * on to the String form.
 */
package com.solvovex.framework.log;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志入口类。把日志交给设置的{@link Logger}处理。
 * 如果全局参数控制宏定义<code>  GlobalNames.LOG_BUSINESSSIGN等</code>都为真，但log等于空的情况下，
 * 我们改走普通的日志打印
 * 
 */
public class LogHandler
{
	/**
	 * Shared by all callers; null means every method falls back to ServiceLog.
	 */
	private static Logger log;
	// 未设置日志处理类时，我们直接打印字符串
	private static Log ServiceLog = LogFactory.getLog(LogHandler.class);

	/************************************************************************
	 * 业务运行日志的记录
	 **********************************************************************/
	/**
	 * 记录操作人员在系统中执行的关键业务。
	 * 
	 * @param user
	 *            当前用户
	 * @param message
	 *            执行的业务描述
	 * @throws AppException
	 *             抛出的异常
	 */
	public static void saveBizLog(CurrentUser user, String message)
	    throws AppException
	{
		// With the switch off nothing is logged and user is not read.
		if (GlobalNames.LOG_BUSINESSSIGN)
		{
			if (LogHandler.log == null)
			{
				// The fallback prints only the message; the user is dropped.
				ServiceLog.info(message);
			}
			else
			{
				DataObject para = new DataObject();
				para.put("user", user);
				para.put("message", message);
				LogHandler.log.logBusiness(para);
			}
		}
	}

	/**
	 * 记录操作人员在系统中执行的关键业务。
	 * 
	 * @param request
	 *            httpRequest
	 * @param message
	 *            执行的业务描述
	 * @throws AppException
	 *             抛出的异常
	 */
	public static void saveBizLog(HttpServletRequest request, String message)
	    throws AppException
	{
		if (GlobalNames.LOG_BUSINESSSIGN)
		{
			if (LogHandler.log == null)
			{
				ServiceLog.info(message);
			}
			else
			{
				// The session user is looked up only when a Logger is set, and the call re-enters
				// the CurrentUser form, which checks the switch and the Logger again.
				CurrentUser user = SessionUtil.getUser(request);
				if (user != null)
				{
					LogHandler.saveBizLog(user, message);
				}
				else
				{
					// With no user in the session the case goes to Alert.isNull and nothing is
					// logged here.
					Alert.isNull("request中的用户为空！");
				}
			}
		}
	}

	/**
	 * 记录操作人员在系统中执行的关键业务。
	 * 
	 * @param para
	 *            参数
	 * @throws AppException
	 *             抛出的异常
	 */
	public static void saveBizLog(DataObject para) throws AppException
	{
		if (GlobalNames.LOG_BUSINESSSIGN)
		{
			if (LogHandler.log == null)
			{
				// The fallback prints only the "message" entry of para.
				ServiceLog.info(para.getString("message"));
			}
			else
			{
				LogHandler.log.logBusiness(para);
			}
		}
	}

	/************************************************************************
	 * 程序调试信息的记录
	 **********************************************************************/
	/**
	 * 记录程序调试信息，供系统开发和完成后排错使用。记录内容由系统开发人员决定
	 * 
	 * @param message
	 *            要记录的调试信息
	 */
	public static void saveCustomDebug(String message)
	{
		if (GlobalNames.LOG_DEBUGSIGN)
		{
			if (LogHandler.log == null)
			{
				ServiceLog.info(message);
			}
			else
			{
				LogHandler.log.logDebug(message);
			}
		}
	}

	/**
	 * 记录程序运行的系统调试信息，主要用于系统开发期间测试和跟踪系统的运行情况。
	 * 
	 * @param message
	 *            要记录的调试信息
	 */
	public static void saveSystemDebug(String message)
	{
		// Uses its own switch, LOG_SYSDEBUGESIGN, not the LOG_DEBUGSIGN of saveCustomDebug.
		if (GlobalNames.LOG_SYSDEBUGESIGN)
		{
			if (LogHandler.log == null)
			{
				ServiceLog.info(message);
			}
			else
			{
				LogHandler.log.logSysDebug(message);
			}
		}
	}

	/************************************************************************
	 * 程序运行过程中产生的异常和警告的记录
	 **********************************************************************/
	/**
	 * 记录系统运行时信息，用于排错
	 * 
	 * @param message
	 *            要记录的信息
	 */
	public static void saveSystemRun(String message)
	{
		if (GlobalNames.LOG_SYSRUNSIGN)
		{
			if (LogHandler.log == null)
			{
				ServiceLog.info(message);
			}
			else
			{
				LogHandler.log.logSysRun(message);
			}
		}
	}

	/**
	 * 记录异常信息
	 * 
	 * @param message
	 *            String
	 */
	public static void saveException(String message)
	{
		try
		{
			if (LogHandler.log == null)
			{
				ServiceLog.error(message);
			}
			else
			{
				DataObject para = new DataObject();
				para.put("message", message);
				LogHandler.log.logException(para);
			}
		}
		catch (AppException e)
		{
			// An AppException raised while building or passing the para is printed to stderr
			// rather than thrown, so callers never see it.
			e.printStackTrace();
		}
	}

	/**
	 * 记录异常的堆栈信息
	 * 
	 * @param ex
	 *            异常
	 */
	public static void saveException(Throwable ex)
	{
		try
		{
			// A null ex throws here and is only printed by the catch below.
			String msg = ex.getMessage();
			if (LogHandler.log == null)
			{
				// The fallback logs only the message, without the stack trace, and logs null when
				// the exception has no message.
				ServiceLog.error(msg);
			}
			else
			{
				CharArrayWriter cw = new CharArrayWriter();
				PrintWriter pw = new PrintWriter(cw, true);
				ex.printStackTrace(pw);
				// The trace follows a newline: a message "x" becomes "x\n" plus the printed stack,
				// and a missing message gives a string that starts with "null".
				msg = msg + "\n" + cw.toString();
				LogHandler.saveException(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 记录异常信息
	 * 
	 * @param para
	 *            参数包括记录信息message
	 */
	public static void saveException(DataObject para)
	{
		try
		{
			if (LogHandler.log == null)
			{
				ServiceLog.error(para.getString("message"));
			}
			else
			{
				LogHandler.log.logException(para);
			}
		}
		catch (AppException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 记录警告信息
	 * 
	 * @param message
	 *            String
	 */
	public static void saveWarn(String message)
	{
		// No switch is checked, so warnings are always recorded.
		if (LogHandler.log == null)
		{
			ServiceLog.warn(message);
		}
		else
		{
			LogHandler.log.logWarn(message);
		}
	}

	/**
	 * 记录普通的日志
	 * 
	 * @param message
	 *            String
	 */
	public static void log(String message)
	{
		if (GlobalNames.LOG_LOGSIGN)
		{
			if (LogHandler.log == null)
			{
				ServiceLog.info(message);
			}
			else
			{
				LogHandler.log.log(message);
			}
		}
	}

	/************************************************************************
	 * 登录登出记录等扩展的功能
	 ***********************************************************************/
	/**
	 * 记录操作人员登录的信息，登录就将用户姓名记录。
	 * 
	 * @param user
	 *            登陆用户信息，已实例化的用户
	 * @throws AppException
	 *             参数不对
	 */
	public static void logLogon(CurrentUser user) throws AppException
	{
		// Wraps the user in a para and delegates, so both forms share the null check.
		DataObject para = new DataObject();
		para.put("user", user);
		LogHandler.logLogon(para);
	}

	/**
	 * 记录操作人员登录的信息，登录就将用户姓名记录。
	 * 
	 * @param para
	 *            登陆用户信息，已实例化的用户
	 * @throws AppException
	 *             参数不对
	 */
	public static void logLogon(DataObject para) throws AppException
	{
		// The configured Logger is never called here; a null user throws AppException.
		CurrentUser user = (CurrentUser) para.getObject("user");
		if (user != null)
		{
			ServiceLog.info(user.getUsername() + "登陆系统");
		}
		else
		{
			throw new AppException("记录登陆系统日志时，用户信息为空");
		}
	}

	/**
	 * 记录操作人员登出的信息
	 * 
	 * @param user
	 *            当前登出的用户，该类已经实例化的
	 * @throws AppException
	 *             参数不对
	 */
	public static void logLogoff(CurrentUser user) throws AppException
	{
		DataObject para = new DataObject();
		para.put("user", user);
		LogHandler.logLogoff(para);
	}

	/**
	 * 记录操作人员登出的信息
	 * 
	 * @param para
	 *            当前登出的用户，该类已经实例化的
	 * @throws AppException
	 *             参数不对
	 */
	public static void logLogoff(DataObject para) throws AppException
	{
		CurrentUser user = (CurrentUser) para.getObject("user");
		if (user != null)
		{
			ServiceLog.info(user.getUsername() + "退出系统");
		}
		else
		{
			// Logoff reuses the logon error text.
			throw new AppException("记录登陆系统日志时，用户信息为空");
		}
	}

	/************************************************************************
	 * 属性设置
	 ***********************************************************************/
	/**
	 * 设置日志的输出处理类
	 * 
	 * @param log
	 *            Logger
	 */
	public void setLog(Logger log)
	{
		// An instance method writing the static field, so the last call wins for every caller;
		// passing null restores the ServiceLog fallback.
		LogHandler.log = log;
	}
	
	/**
	 * 输出ASO操作日志
	 * 
	 */
	public static void saveASOLog(DataObject para) throws AppException{
		if (LogHandler.log == null)	{
			// The fallback prints the whole para through toString.
			ServiceLog.info(para.toString());
		}else {
			LogHandler.log.logASOLog(para);
		}
	}

}
