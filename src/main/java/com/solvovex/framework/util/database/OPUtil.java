/*
 * Turns any exception from a database operation into an AppException that the caller throws. For
 * an SQLException, the message also carries the vendor error code in brackets.
 */
package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;

import java.sql.SQLException;

/**
 * 数据库操作的辅助方法。
 */
public class OPUtil
{
	/**
	 * 把数据库操作中出现的异常转换为AppException，调用方直接throw返回值。
	 * SQLException的消息带上数据库错误码，原异常作为cause保留。
	 */
	public static AppException handleException(Exception e)
	{
		if (e instanceof SQLException)
		{
			SQLException se = (SQLException) e;
			return new AppException("数据库操作出错[" + se.getErrorCode() + "]：" + se.getMessage(), se);
		}
		return new AppException("数据库操作出错：" + e.getMessage(), e);
	}
}
