package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtil
{
	/**
	 * 生成一个不带"-"的32位UUID串，可直接用作页面元素的id或js变量名
	 * @return UUID串
	 */
	public static String getUUID()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 按UTF-8编码，用作URL中的参数值，null返回null
	 * @param str 字符串
	 * @return 编码后的串
	 */
	public static String encodeURLParam(String str)
	{
		if (str == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 去掉字符串两端的空白，null返回""
	 * @param str 字符串
	 * @return 去掉两端空白后的串
	 */
	public static String trim(String str)
	{
		if (str == null)
		{
			return "";
		}
		return str.trim();
	}

	/**
	 * 去掉字符串右端的空白(空格、制表符、回车换行)，null返回""
	 * @param str 字符串
	 * @return 去掉右端空白后的串
	 */
	public static String rTrim(String str)
	{
		if (str == null)
		{
			return "";
		}
		int end = str.length();
		while (end > 0 && Character.isWhitespace(str.charAt(end - 1)))
		{
			end--;
		}
		return str.substring(0, end);
	}

	/**
	 * 判断一个字符是否为中文(双字节)字符
	 */
	private static boolean isChnChar(char c)
	{
		return c > 0xFF;
	}

	/**
	 * 统计字符串中中文(双字节)字符的个数
	 * @param str 字符串
	 * @return 中文字符个数，null为0
	 */
	public static int getChnNumber(String str)
	{
		if (str == null)
		{
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++)
		{
			if (isChnChar(str.charAt(i)))
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * 统计字符串中非中文(单字节)字符的个数
	 * @param str 字符串
	 * @return 单字节字符个数，null为0
	 */
	public static int getchrNumber(String str)
	{
		if (str == null)
		{
			return 0;
		}
		return str.length() - getChnNumber(str);
	}

	/**
	 * 计算字符串的长度，中文字符按2计算，其它字符按1计算
	 * @param str 字符串
	 * @return 长度，null为0
	 */
	public static int chnStrLen(String str)
	{
		if (str == null)
		{
			return 0;
		}
		return str.length() + getChnNumber(str);
	}

	/**
	 * 按chnStrLen的长度口径(中文算2)截取子串，不会截断半个中文字符：
	 * 跨在起点上的中文字符不要，跨在终点上的中文字符也不要
	 * @param str 字符串
	 * @param beginIndex 起始位置(含)
	 * @param endIndex 结束位置(不含)
	 * @return 子串
	 * @throws AppException 位置不合法
	 */
	public static String chnSubstring(String str, int beginIndex, int endIndex) throws AppException
	{
		if (str == null)
		{
			return "";
		}
		if (beginIndex < 0 || endIndex < beginIndex)
		{
			throw new AppException("截取字符串时位置不合法:[" + beginIndex + "," + endIndex + "]");
		}
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			int len = isChnChar(c) ? 2 : 1;
			if (pos >= beginIndex && pos + len <= endIndex)
			{
				sb.append(c);
			}
			pos += len;
			if (pos >= endIndex)
			{
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉数字串中的千分位逗号和空白
	 */
	private static String cleanNumber(String str)
	{
		return str.replace(",", "").trim();
	}

	/**
	 * 字符串转为double，允许千分位逗号(如"1,234.50")
	 * @param str 数字串
	 * @return double值
	 * @throws AppException 不能转换为数字时
	 */
	public static double stringToDouble(String str) throws AppException
	{
		if (str == null)
		{
			throw new AppException("不能将空值转换为数字!");
		}
		try
		{
			return Double.parseDouble(cleanNumber(str));
		}
		catch (NumberFormatException e)
		{
			throw new AppException("【" + str + "】不能转换为数字!", e);
		}
	}

	/**
	 * 字符串转为int，允许千分位逗号
	 * @param str 数字串
	 * @return int值
	 * @throws AppException 不能转换为整数时
	 */
	public static int stringToInt(String str) throws AppException
	{
		if (str == null)
		{
			throw new AppException("不能将空值转换为整数!");
		}
		try
		{
			return Integer.parseInt(cleanNumber(str));
		}
		catch (NumberFormatException e)
		{
			throw new AppException("【" + str + "】不能转换为整数!", e);
		}
	}
}
