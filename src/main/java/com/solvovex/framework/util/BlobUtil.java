/*
 * Reads a whole JDBC Blob into a byte array in one call, passing null through and turning
 * SQLException into AppException.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Blob 处理工具类。
 */
public class BlobUtil
{
	/**
	 * 读出Blob 的全部内容；blob 为null时返回null。
	 */
	public static byte[] getBytes(Blob blob) throws AppException
	{
		if (blob == null)
			return null;
		try
		{
			// Blob 的位置从1开始
			return blob.getBytes(1, (int) blob.length());
		} catch (SQLException e)
		{
			throw new AppException("读取Blob内容出错：" + e.getMessage(), e);
		}
	}
}
