/*
 * Each method throws unconditionally and never returns normally. It builds an AppException from
 * the matching ExceptionCode constant and the given message, so a caller raises a coded error in
 * one call.
 */
package com.solvovex.framework.exception;

/**** 系统预警信息的实现类(BUG或者逻辑上的错误)**/
public class Alert
{	
	public static void isNull(String message) throws AppException
	{
		throw new AppException(ExceptionCode.IsNull, message);	
	}
	
	public static void notExist(String message) throws AppException
	{
		throw new AppException(ExceptionCode.NotExist, message);	
	}
	
	public static void FormatError(String message) throws AppException
	{
		throw new AppException(ExceptionCode.FormatError, message);	
	}
	
	/**
	 * 请在catch{}中运用throw new Exception()抛出Exception
	 * @param message
	 */
	public static void SqlError(String message) throws AppException
	{
		// Throws with SQLError (-102), so a catch block that calls this propagates the coded
		// exception instead of the original one.
		throw new AppException(ExceptionCode.SQLError, message);	
	}
	public static void IOError(String message) throws AppException
	{
		throw new AppException(ExceptionCode.IOError, message);	
	}
	public static void FileError(String message) throws AppException
	{
		throw new AppException(ExceptionCode.FileError, message);	
	}
	public static void ServiceError(String message) throws AppException
	{
		throw new AppException(ExceptionCode.ServiceError, message);	
	}
	
}
