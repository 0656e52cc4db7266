/*
 * Classifies a request as coming from a phone or tablet by searching its lower-cased User-Agent
 * header for any keyword from a fixed list.
 */
package com.solvovex.framework.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 终端设备判断工具类
 */
public class DeviceUtil
{
	/**
	 * User-Agent中出现这些关键字(小写比较)即认为是移动终端
	 */
	private static final String[] MOBILE_AGENT_KEYWORDS = { "android", "iphone", "ipod", "ipad", "windows phone",
			"mobile", "blackberry", "symbian", "opera mini", "ucweb", "micromessenger", "harmonyos" };

	/**
	 * 判断请求是否来自移动终端(手机、平板)，依据User-Agent
	 * @param request 请求
	 * @return true为移动终端；没有User-Agent时为false
	 */
	public static boolean isMobile(HttpServletRequest request)
	{
		String userAgent = request.getHeader("User-Agent");
		if (userAgent == null)
		{
			return false;
		}
		// Lower-casing makes the match case-insensitive; a plain substring hit on any keyword,
		// such as "mobile" inside a longer token, is enough.
		userAgent = userAgent.toLowerCase();
		for (int i = 0; i < MOBILE_AGENT_KEYWORDS.length; i++)
		{
			if (userAgent.indexOf(MOBILE_AGENT_KEYWORDS[i]) >= 0)
			{
				return true;
			}
		}
		return false;
	}
}
