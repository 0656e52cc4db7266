/*
 * Code lookups that CustomApplicationUtil forwards to whichever implementation has been set.
 */
package com.solvovex.framework.util;

import java.util.Map;

public interface CustomApplicationUtilInterface
{
	Map<String, String> getCode(String codingId, String codeBH);

	String getCodeContent(String codingId, String codeBH, String codeValue);

	boolean isInCode(String codingId, String codeBH, String codeValue);
}
