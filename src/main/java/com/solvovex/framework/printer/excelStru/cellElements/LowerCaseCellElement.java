/*
 * Returns the trimmed argument in lower case using the default locale, e.g. " ABC " gives "abc"; a
 * null argument gives null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 小写
 * 
 * 
 */
public class LowerCaseCellElement extends FunctionCellElement
{
	public LowerCaseCellElement()
	{
		this.operator = "lowerCase";
	}
	
	public String getFunctionResult(PrintInfo pi)
	{
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		return content.toLowerCase();
	}
}
