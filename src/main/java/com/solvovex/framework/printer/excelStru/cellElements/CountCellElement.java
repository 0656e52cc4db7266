/*
 * Counts the cells in a rectangular template area for the count function. getFunctionResult reads
 * six arguments: start column, start row, end column, end row, a break-column flag and a
 * whole-dataset flag. It turns the 1-based coordinates into 0-based ones, then uses handleLoopRow
 * when the area's row is a loop row and handleNoLoopRow otherwise. Errors are recorded on the
 * parent sheet instead of being thrown, and the count is returned as a string.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

/**
 * 求多个组合数据区域的总数
 * 
 */
public class CountCellElement extends FunctionCellElement
{
	public CountCellElement()
	{
		operator = "count";
	}
	
	public String getFunctionResult(PrintInfo pi)
	{
		String result = null;
		int count = 0;
		StringBuffer s = new StringBuffer();
		if (functionPara == null)
			return null;
		String content = functionPara.trim();// 函数参数
		ExcelCell ec = getParentCell();
		ExcelSheet es = ec.getParentSheet();
		String op = this.getOperator();
		CellElement vl = (CellElement) this.getValue();
		int clmn = ec.getMColumnId();
		int row = ec.getMRowId();
		// Location text added to every error message; building it evaluates the operand a second
		// time.
		s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn).append("]").append(op).append("(").append(vl.getResult(pi)).append(")");
		try
		{
			String[] str = ParseTool.getStr(content);// 获取参数
			int firstClmn, firstRow, secondClmn, secondRow;// 起始行列,结束行列
			boolean isBreakColumn;
			boolean isTotalPage;
			int length = str.length;
			// Exactly six arguments are required; any other number records an error and returns
			// "0".
			if ((6 > length) || (6 < length))
			{
				es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
				return Integer.toString(count);
			}
			// Template coordinates are 1-based, e.g. "2,5,4,5,false,false" becomes columns 1 to 3
			// on row 4.
			firstClmn = Integer.valueOf(str[0]) - 1;
			firstRow = Integer.valueOf(str[1]) - 1;
			secondClmn = Integer.valueOf(str[2]) - 1;
			secondRow = Integer.valueOf(str[3]) - 1;
			isBreakColumn = Boolean.valueOf(str[4]);
			isTotalPage = Boolean.valueOf(str[5]);
			if ((firstClmn > secondClmn) || (firstRow > secondRow))
			{
				es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
				// An inverted range returns null rather than "0".
				return result;
			}
			// The body row read here is at index firstRow - 1, and its loop flag chooses the
			// counting path.
			ExcelRow er = es.getExcelBody().get(firstRow - 1);
			boolean isLoopRow = er.isLoop();
			try
			{
				if (isLoopRow)
				{
					count = this.handleLoopRow(firstClmn, firstRow, secondClmn, secondRow,
							isBreakColumn, isTotalPage, pi);
				} else
				{
					count = this.handleNoLoopRow(firstClmn, firstRow, secondClmn, secondRow, pi);
				}
			} catch (PrinterAssembleException e)
			{
				e.printStackTrace();
				es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
			}
		} catch (ParseException e)
		{
			es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
		}
		result = Integer.toString(count);
		return result;
	}
	
	/**
	 * 统计循环行区域内的单元格数
	 * 
	 * @param startColumn
	 * @param endColumn
	 * @param startRow
	 * @param endRow
	 * @param isBreakColumn
	 * @param pi
	 * @return
	 * @throws PrinterAssembleException
	 */
	@SuppressWarnings("null")
	private int handleLoopRow(int startColumn, int startRow, int endColumn, int endRow,
			boolean isBreakColumn, boolean isTotalPage, PrintInfo pInfo)
			throws PrinterAssembleException
	{
		PrintInfo pi = pInfo;
		int count = 0;
		ExcelCell ec = this.getParentCell();
		ExcelSheet es = ec.getParentSheet();
		int breakColumnNum = 1;
		//Row的id是从0开始
		DataSetElement dse = ec.getParentPage().getPageSettings().getDataSetElementByRowid(startRow); // dataset对应的循环行
		String dsname = dse.getDsName();
		DataStore vds = dse.getDataStore(dsname, pi); // dataset
		int startRowNum; // dataset的起始行
		int endRowNum; // dataset的起始结束行
		// startColumn,startRow和endColumn,endRow是excel行循环中的坐标
		if (startRow == endRow && startColumn != endColumn) // 说明只有一个格子的行
		{
			// A one-row area whose start and end columns differ counts only the data row this cell
			// is bound to, giving a range of one row.
			startRowNum = ec.getDsRowId();
			endRowNum = startRowNum + 1;
		} else
		{
			int rowid = dse.getRowId();
			int loopsize = es.getLoopSizeFromRowid(rowid);
			// A loop size of zero or less for the dataset's row gives a count of 0.
			if (loopsize <= 0)
				return count;
			BreakColumn bc = ec.getParentPage().getPageSettings().getBreakColumn(rowid);
			if (bc == null)
				breakColumnNum = 1;
			else
				breakColumnNum = bc.getBreakColumns();
			boolean isPageBreak = es.isPageBreak();
			int linesPerPage = es.getLinesPerPage();
			int currentPageNum = ec.getParentPage().getCurrentPage();
			// Rows already used by earlier pages, e.g. page 3 with 20 lines per page and 2 break
			// columns skips 80 dataset rows.
			int preDslines = (currentPageNum - 1) * linesPerPage * breakColumnNum;
			int dsTotalLines = vds.rowCount();
			if (isTotalPage)
			{
				// The whole-dataset flag ignores paging and counts every data row.
				startRowNum = 0;
				endRowNum = dsTotalLines;
			} else
			{
				if (isBreakColumn && bc != null)
				{
					// The start offset comes from ParseTool.getDivTop of this cell's distance past
					// the break column end and the break column length. A cell at or before the
					// end uses offset 0.
					int diff = this.getParentCell().getColumnId() - bc.getEndColumn();
					int bclen = bc.getBreakColumnLen();
					int currentbcnum = 0;
					if (diff <= 0)
						currentbcnum = 0;
					else
						currentbcnum = ParseTool.getDivTop(diff, bclen);
					startRowNum = preDslines + currentbcnum;
					if (isPageBreak)
						endRowNum = startRowNum + linesPerPage * breakColumnNum;
					else
					{
						// Without page breaks, the range runs for lpp times breakColumnNum rows
						// from the start.
						int lpp = ParseTool.getDivTop(dsTotalLines, breakColumnNum);
						endRowNum = startRowNum + lpp * breakColumnNum;
					}
				} else
				{
					startRowNum = preDslines;
					endRowNum = dsTotalLines;
					if (isPageBreak)
					{
						// With page breaks, the range ends after one page of rows unless the
						// dataset ends first.
						int maxPagelines = startRowNum + linesPerPage * breakColumnNum;
						if (maxPagelines < dsTotalLines)
							endRowNum = maxPagelines;
					}
				}
			}
		}

		for (int i = startRowNum; i < endRowNum; i++)
		{
			// Rows past the end of the dataset stop the loop, so an endRowNum beyond the data adds
			// nothing.
			if (i >= vds.rowCount())
				break;
			for (int j = startColumn; j <= endColumn; j++)
			{
				// Each row adds the area's width, e.g. columns 1 to 3 add 3.
				count++;
			}
			if (isBreakColumn)
			{
				// Together with the loop's i++, this steps breakColumnNum rows at a time. For
				// example, rows 0 to 9 with 2 break columns count rows 0, 2, 4, 6 and 8.
				i = i + breakColumnNum - 1;
			}
		}

		return count;
	}
	
	/**
	 * 统计不循环区域内的单元格数，不循环的excel格式很简单
	 * 
	 * @param startColumn
	 * @param endColumn
	 * @param startRow
	 * @param endRow
	 * @throws PrinterAssembleException
	 */
	private int handleNoLoopRow(int startColumn, int startRow, int endColumn, int endRow, PrintInfo pi)
			throws PrinterAssembleException
	{
		// Only an area of a single column or a single row is counted; one cell gives 1, and an
		// area spanning several rows and several columns gives 0.
		int count = 0;
		if (startColumn == endColumn)// 按列取数据
		{
			count = endRow - startRow + 1;
		}
		if (startRow == endRow)// 按行取数据
		{
			count = endColumn - startColumn + 1;
		}
		return count;
	}
}
