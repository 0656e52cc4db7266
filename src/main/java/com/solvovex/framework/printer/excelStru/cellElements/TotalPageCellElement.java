/*
 * Prints the sheet's total page count, taken from getTotalPages for the current PrintInfo.
 * totalPage takes no argument: a non-empty parameter or a missing PrintInfo records a data problem
 * with the template row and column. Evaluation still continues and asks the sheet for the count.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

/**
 * <p>Description: 获得模板文件总页数的元素</p>
 */

public class TotalPageCellElement extends FunctionCellElement {
	public TotalPageCellElement() {
		operator = "totalPage";
	}


	public String getFunctionResult(PrintInfo pi) {

		if (functionPara == null) {
			return null;
		}
		String content = functionPara.trim();

		ExcelCell ec = getParentCell();
		String op = getOperator();

		int clmn = ec.getMColumnId();
		int row = ec.getMRowId();

		StringBuffer s = new StringBuffer();

		s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn).append(
				"]").append(op).append("(").append(content).append(")");

		if ((content != null && !"".equals(content)) || pi == null) {
		     ec.getParentSheet().addAsmErrIntoSet(
			 "数据存在问题:" + s.toString());
		}

		ExcelSheet es = ec.getParentSheet();
		int totalPage = es.getTotalPages(pi);
		return String.valueOf(totalPage);
	}

}
