/*
 * Returns the parent page's current page number as text for the currentPage function. A non-empty
 * argument is recorded as an assembly error on the sheet, but the page number is still returned.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;

/**
 * 取当前页
 * 
 * 
 */
public class CurrentPageCellElement extends FunctionCellElement
{
	public CurrentPageCellElement()
	{
		operator = "currentPage";
	}

	public String getFunctionResult(PrintInfo pi)
	{
		// A null argument returns null before the page is read.
		if (functionPara == null)
			return null;
		String content = functionPara.trim();
		ExcelCell ec = this.getParentCell();
		String op = this.getOperator();
		CellElement vl = (CellElement) this.getValue();
		int clmn = ec.getMColumnId();
		int row = ec.getMRowId();
		StringBuffer s = new StringBuffer();
		// Location text for the error message; building it evaluates the operand again.
		s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn).append("]").append(op).append("(").append(vl.getResult(pi)).append(")");
		if (content == null || "".equals(content)) // page办法不能有参数
			;
		else
			ec.getParentSheet().addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
		int currentPage = ec.getParentPage().getCurrentPage();
		return String.valueOf(currentPage);
	}
}
