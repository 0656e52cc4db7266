/*
 * Holds one static CustomApplicationUtilInterface and forwards code lookups to it. While none is
 * set, each lookup returns a fixed fallback (null for maps and content, false for membership)
 * instead of failing, and isCustomValid reports which case applies. The setter must run before
 * lookups can reach an implementation.
 */
package com.solvovex.framework.util;

import java.util.Map;

public class CustomApplicationUtil
{

	/**
	 * Shared by every caller in the JVM; the setter replaces it for all of them at once.
	 */
	public static CustomApplicationUtilInterface customApplicationUtilInterface;

	public static Map<String, String> getCode(String codingId, String codeBH)
	{
		if (customApplicationUtilInterface == null)
		{
			return null;
		}
		else
		{
			return customApplicationUtilInterface.getCode(codingId, codeBH);
		}
	}

	public static String getCodeContent(String codingId, String codeBH, String codeValue)
	{
		if (customApplicationUtilInterface == null)
		{
			return null;
		}
		else
		{
			return customApplicationUtilInterface.getCodeContent(codingId, codeBH, codeValue);
		}
	}

	public static boolean isInCode(String codingId, String codeBH, String codeValue)
	{
		if (customApplicationUtilInterface == null)
		{
			return false;
		}
		else
		{
			return customApplicationUtilInterface.isInCode(codingId, codeBH, codeValue);
		}
	}

	public static boolean isCustomValid()
	{
		if (customApplicationUtilInterface == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static CustomApplicationUtilInterface getCustomApplicationUtilInterface()
	{
		return customApplicationUtilInterface;
	}

	public static void setCustomApplicationUtilInterface(CustomApplicationUtilInterface customApplicationUtilInterface)
	{
		CustomApplicationUtil.customApplicationUtilInterface = customApplicationUtilInterface;
	}

}
