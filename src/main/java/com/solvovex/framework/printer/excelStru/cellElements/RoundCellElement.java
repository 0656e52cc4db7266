/*
 * Parses the parameter text with BigDecimal, rounds half-up and returns plain notation. A null
 * parameter gives null, and a parse failure also gives null after recording an assembly error.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

import java.math.BigDecimal;

/**
 * 四舍五入：round(数值) 取整，round(数值,小数位数) 保留指定小数位
 */
public class RoundCellElement extends FunctionCellElement
{
	public RoundCellElement()
	{
		this.operator = "round";
	}

	public String getFunctionResult(PrintInfo pi)
	{
		String result = null;
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		try
		{
			// "2.345,2" gives "2.35"; with no scale "2.5" gives "3".
			int comma = content.lastIndexOf(",");
			int scale = 0;
			String number = content;
			// A negative scale rounds to the left of the point, so "1250,-2" gives "1300". "-2.5"
			// gives "-3" because half-up rounds away from zero.
			if (comma > 0)
			{
				number = content.substring(0, comma).trim();
				scale = Integer.parseInt(content.substring(comma + 1).trim());
			}
			result = new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e)
		{
			this.getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:" +
					this.getOperator() + "方法，参数[" + content + "]");
		}
		return result;
	}
}
