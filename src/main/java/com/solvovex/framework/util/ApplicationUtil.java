package com.solvovex.framework.util;

import com.solvovex.framework.plugin.CodeCache;

import java.util.Map;

/**
 * Title: 此类用于存放可以全局调用的framework用于支持应用程序的方法
 */
public class ApplicationUtil
{
	/**
	 * 根据字典名称，获取字典
	 * @param codeName 字典名称
	 * @return 字典的Map集合
	 */
	public static Map<String, String> getCode(String codeName)
	{

		// Dictionary names are upper-cased before lookup, so callers may pass any case; a null
		// name throws NullPointerException.
		return CodeCache.getCodeMap(codeName.toUpperCase());
	}

	/**
	 * 获取某个字典内容的值
	 * @param codeName 字典名称
	 * @param value    key
	 * @return 内容
	 */
	public static String getCodeContent(String codeName, String value)
	{
		String result = CodeCache.getCodeContent(codeName, value);
		if (result == null)
		{
			// When no content is found, the key itself is returned, so the caller still has
			// something to display.
			return value;
		}
		else
		{
			return result;
		}
	}

	/**
	 * 判断一个值是否在字典中，不存在或者字典不存在返回为false
	 * @param codeName 字典名称
	 * @param value    key
	 * @return 为true的时候：表示字典中存在相应的key； 为false的时候：表示字典中不存在相应的key
	 */
	public static boolean isInCode(String codeName, String value)
	{
		Map<String, String> map = getCode(codeName);
		// A key whose mapped content is null counts as not in the dictionary.
		if (map.get(value) == null)
			return false;
		else
		{
			return true;
		}

	}

}
