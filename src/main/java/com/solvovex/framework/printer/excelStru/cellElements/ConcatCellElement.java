/*
 * Joins the first two comma-separated parts of the function argument, e.g. "ab,cd" gives "abcd".
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

import java.util.ArrayList;

/**
 * 连接
 * 
 * 
 */
public class ConcatCellElement extends FunctionCellElement
{
	public ConcatCellElement()
	{
		this.operator = "concat";
	}
	
	public String getFunctionResult(PrintInfo pi)
	{
		String result = null;
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		try
		{
			// Fewer than two parts throws; that records an assembly error on the sheet and returns
			// null. Parts after the second are ignored.
			ArrayList<?> list = ParseTool.getWordBySpilt(content, ",");
			result = list.get(0).toString() + list.get(1).toString();
		} catch (Exception e)
		{
			this.getParentCell().getParentSheet()
					.addAsmErrIntoSet("装配问题:" + this.getOperator() + "方法，参数[" + content + "]");
		}
		return result;
	}
}
