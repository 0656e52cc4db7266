/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hexadecimal, two characters
 * per byte, 32 in all.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具类
 */
public class Md5Util
{
	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * 计算MD5摘要，返回32位小写十六进制串
	 * @param data 数据
	 * @return 摘要串
	 * @throws AppException
	 */
	public static String hex_md5(byte[] data) throws AppException
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++)
			{
				// The mask after the shift undoes sign extension: byte 0xF3 is -13, -13 >> 4 is
				// -1, and & 0x0F gives 15 for 'f'; the low nibble 3 gives '3'.
				chars[i * 2] = HEX_CHARS[(digest[i] >> 4) & 0x0F];
				chars[i * 2 + 1] = HEX_CHARS[digest[i] & 0x0F];
			}
			return new String(chars);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new AppException("计算MD5摘要出错", e);
		}
	}
}
