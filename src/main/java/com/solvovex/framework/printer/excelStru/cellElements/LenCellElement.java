/*
 * Returns the character count of the trimmed argument, e.g. " abc " gives "3"; a null argument
 * gives null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 取长度
 * 
 * 
 */
public class LenCellElement extends FunctionCellElement
{
	public LenCellElement()
	{
		this.operator = "len";
	}
	
	public String getFunctionResult(PrintInfo pi)
	{
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		int len = content.length();
		return String.valueOf(len);
	}
}
