/*
 * Splits the argument on a dot and returns the first piece parsed as a long.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

import java.util.ArrayList;

/**
 * 取整数部分
 * 
 * 
 */
public class IntCellElement extends FunctionCellElement
{
	public IntCellElement()
	{
		this.operator = "int";
	}
	
	public String getFunctionResult(PrintInfo pi)
	{
		String result = null;
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		try
		{
			// Text that is not a whole number, or is beyond long range, throws. The result then
			// becomes the operator, followed by the operand's toString in parentheses.
			ArrayList<?> list = ParseTool.getWordBySpilt(content, ".");
			long num = Long.parseLong(list.get(0).toString());
			result = String.valueOf(num);
		} catch (Exception e)
		{
			result = this.getOperator() + "(" + this.getValue().toString() + ")";
		}
		return result;
	}
}
