/*
 * Base64 helpers plus decryption of configuration values stored as Base64-encoded Triple DES
 * ciphertext. decryptMode strips the Base64 layer through base64Decode, obtains the key from
 * getKey on every call and returns the UTF-8 plaintext. Every checked failure in decryption is
 * rethrown as the unchecked IllegalStateException.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 安全工具类：Base64编解码，配置项(地址、数据库用户名口令)的3DES解密
 */
public class SecUtil
{
	/**
	 * 3DES密钥的系统属性名(优先)；未设置时读同名环境变量SOLVOVEX_SEC_KEY。
	 * 密钥不写在程序里，由部署方提供，取其UTF-8字节的前24个字节作为3DES密钥。
	 */
	public static final String SEC_KEY_PROPERTY = "solvovex.sec.key";

	private static final String SEC_KEY_ENV = "SOLVOVEX_SEC_KEY";

	private static final String ALGORITHM = "DESede";

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/**
	 * Base64编码(不分行)
	 * @param data 字节
	 * @return Base64串，data为null时返回""
	 * @throws AppException
	 */
	public static String base64Encode(byte[] data) throws AppException
	{
		if (data == null)
		{
			return "";
		}
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Base64编码，编码结果按charset组成字符串(Base64字符都是ASCII，各常用编码下结果相同)
	 * @param data 字节
	 * @param charset 字符集
	 * @return Base64串
	 * @throws AppException 字符集不支持
	 */
	public static String base64Encode(byte[] data, String charset) throws AppException
	{
		if (data == null)
		{
			return "";
		}
		try
		{
			// The encoder output is ASCII bytes, so charset mostly matters by being rejected when
			// unsupported.
			return new String(Base64.getEncoder().encode(data), charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AppException("不支持的字符集:" + charset, e);
		}
	}

	/**
	 * Base64解码，串中的换行等非Base64字符被忽略
	 * @param str Base64串
	 * @return 字节，str为null时返回空数组
	 * @throws AppException 不是合法的Base64串
	 */
	public static byte[] base64Decode(String str) throws AppException
	{
		if (str == null)
		{
			return new byte[0];
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Only the standard Base64 alphabet and padding are kept, so line breaks and spaces in
			// wrapped input vanish before the strict JDK decoder sees it; any other character,
			// including the URL-safe '-' and '_', is dropped too.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+'
					|| c == '/' || c == '=')
			{
				sb.append(c);
			}
		}
		try
		{
			return Base64.getDecoder().decode(sb.toString());
		}
		catch (IllegalArgumentException e)
		{
			throw new AppException("不是合法的Base64串:" + e.getMessage(), e);
		}
	}

	/**
	 * 3DES解密：密文为Base64串，明文按UTF-8还原。密钥见SEC_KEY_PROPERTY。
	 * @param encrypted 密文(Base64)
	 * @return 明文
	 * @throws IllegalStateException 未配置密钥或解密失败
	 */
	public static String decryptMode(String encrypted)
	{
		// A null value passes through as null, so an unset configuration item stays unset.
		if (encrypted == null)
		{
			return null;
		}
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			// Surrounding whitespace is trimmed before decoding; a failure in doFinal, such as bad
			// padding from a wrong key, is reported as IllegalStateException.
			byte[] plain = cipher.doFinal(base64Decode(encrypted.trim()));
			return new String(plain, "UTF-8");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("解密配置项出错:" + e.getMessage(), e);
		}
		catch (AppException e)
		{
			throw new IllegalStateException("解密配置项出错:" + e.getMessage(), e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static SecretKey getKey() throws GeneralSecurityException, UnsupportedEncodingException
	{
		// The system property wins over the environment variable; an empty value in either counts
		// as unset.
		String key = System.getProperty(SEC_KEY_PROPERTY);
		if (key == null || key.length() == 0)
		{
			key = System.getenv(SEC_KEY_ENV);
		}
		if (key == null || key.length() == 0)
		{
			throw new IllegalStateException("未配置解密密钥，请设置系统属性" + SEC_KEY_PROPERTY + "或环境变量" + SEC_KEY_ENV);
		}
		byte[] keyBytes = key.getBytes("UTF-8");
		// Triple DES needs 24 key bytes, counted in UTF-8, so multi-byte characters count more
		// than one; DESedeKeySpec uses only the first 24 bytes, so anything beyond them does not
		// change the key.
		if (keyBytes.length < 24)
		{
			throw new IllegalStateException("解密密钥长度不足24字节");
		}
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(keyBytes));
	}
}
