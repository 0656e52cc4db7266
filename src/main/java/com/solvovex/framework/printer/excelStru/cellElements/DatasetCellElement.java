/*
 * Resolves a $D reference to the template cell whose original content contains the operand text.
 * It scans the sheet body row by row and stops at the first match. It returns that cell's 1-based
 * column and row twice, followed by "false,true", which is the six-argument form CountCellElement
 * parses. Problems are recorded on the sheet and return null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

/**
 * 组装完全信息
 * 
 * 
 */
public class DatasetCellElement extends CellElement
{
	public DatasetCellElement()
	{
		this.operator = "$D";
	}
	
	public String getResult(PrintInfo pi)
	{
		/*
		 * 结果格式：列号,行号,列号,行号,false,true
		 */
		StringBuffer result = new StringBuffer();
		ExcelCell exclCll = null;
		CellElement ce = (CellElement) this.getValue();
		String value = ce.getResult(pi);
		ExcelCell ec = this.getParentCell();
		ExcelSheet es = ec.getParentSheet();
		StringBuffer sb = new StringBuffer();
		sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[").append(ec.getMColumnId()).append("]").append(
				"单元格内容为：").append(ec.getOriginalContent()).append("错误在：").append(this.getOperator()).append("部分！");
		int dotPos = value.indexOf(".");
		// The operand must contain a dot after its first character; "abc" and ".x" both fail.
		if (dotPos <= 0)// 格式不正确
		{
			es.addAsmErrIntoSet(sb.toString());
			return null;
		}
		ArrayList<?> excelBody = es.getExcelBody();
		boolean flag = false;
		for (int i = 0; i < excelBody.size(); i++)
		{
			ExcelRow row = (ExcelRow) excelBody.get(i);
			ArrayList<?> cells = row.getCells();
			for (int j = 0; j < cells.size(); j++)
			{
				ExcelCell cell = (ExcelCell) cells.get(j);
				// Null entries are gaps in the row and are skipped.
				if (cell == null)
					continue;
				String content = cell.getOriginalContent();
				// Matching is by substring, so the first cell in row-then-column order that
				// contains the text wins. Each scanned cell's original content must be non-null,
				// or indexOf throws.
				int pos = content.indexOf(value);
				if (pos >= 0)
				{
					flag = true;
					exclCll = cell;
					break;
				}
			}
			if (flag)
				break;
		}
		// When nothing matches, an error is recorded and null is returned.
		if (exclCll == null)// 取不到数据了
		{
			es.addAsmErrIntoSet(sb.toString());
			return null;
		}
		// E.g. a match at 0-based row 4, column 2 gives "3,5,3,5,false,true".
		int mRowId = exclCll.getMRowId() + 1;// 相对excel行号，列号的行底列都加1
		int mColumnId = exclCll.getMColumnId() + 1;
		result.append(mColumnId).append(",").append(mRowId).append(",").append(mColumnId).append(",").append(mRowId).append(",").append("false,true");
		return result.toString();
	}
}
