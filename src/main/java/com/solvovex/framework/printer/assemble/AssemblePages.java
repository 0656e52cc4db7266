/*
 * Expands a template sheet and a PrintInfo data source into logical pages for output. getPages
 * builds one page for each number the sheet reports, and all of them share one PageSettings.
 * getLogicalPage copies plain template rows once and repeats loop regions per data line.
 * getExcelLogicalRow places each template cell at its output column, shifting break-column copies
 * to the right, and handleExcelCell builds the new cell. Template rows and cells are renumbered in
 * place during the walk, and currentLp points at the page being built, so each build relies on
 * this shared, mutable state.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelExpressionCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.ExcelTextCell;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import jxl.CellType;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WriteException;

public class AssemblePages
{

	private ExcelSheet excelSheet;
	private PrintInfo pi;
	/**
	 * Page under construction; getExcelLogicalRow sets it as the parent page of each template cell
	 * it processes.
	 */
	private LogicalPage currentLp;

	public AssemblePages(ExcelSheet sheet, PrintInfo pi)
	{
		this.excelSheet = sheet;
		this.pi = pi;
		this.currentLp = new LogicalPage();
	}

	public LogicalPage getCurrentLp()
	{
		return currentLp;
	}

	public void setCurrentLp(LogicalPage currentLp)
	{
		this.currentLp = currentLp;
	}

	public ArrayList<LogicalPage> getPages()
	{
		ArrayList<LogicalPage> pageList = new ArrayList<LogicalPage>();
		if (excelSheet == null)
			return pageList;
		int pages;
		// The page count comes from the sheet given the PrintInfo; a count below 1 gives an empty
		// list.
		pages = excelSheet.getTotalPages(pi);
		PageSettings ps = new PageSettings();// 只需要一个设置器。
		ps.setPageSettingsFromSheet(excelSheet);
		LogicalPage page;
		for (int i = 1; i <= pages; i++)
		{
			page = this.getLogicalPage(i, pi, ps);
			pageList.add(page);
		}

		return pageList;
	}

	/**
	 * 根据当前页码生成一个逻辑页。
	 * 
	 * @param currentPage
	 *            当前页码
	 * @param pi
	 *            数据来源
	 * @param ps
	 *            页面设置
	 * @return
	 */
	private LogicalPage getLogicalPage(int currentPage, PrintInfo pi,
			PageSettings ps)
	{
		LogicalPage page = new LogicalPage();
		// Page numbers start at 1; an invalid number or missing settings returns a blank page
		// numbered 1 by default.
		if (currentPage < 1)
			return page;
		if (ps == null)
			return page;
		page.setCurrentPage(currentPage);// 设置外部传入的当前页。
		page.setPageSettings(ps);// 把页面设置加入页面
		this.setCurrentLp(page);// 当前逻辑页
		ArrayList excelBody = ps.getExcelBody();
		ExcelRow modelRow;
		int logicalRowid = 0;
		for (int i = 0; i < excelBody.size(); i++)
		{
			modelRow = (ExcelRow) excelBody.get(i);
			final boolean isLoop = modelRow.isLoop();
			modelRow.setRowID(logicalRowid);// 各行重新id化
			if (isLoop)
			{// 如果modelRow是循环的,循环添加一行。直到数据源数据加载完毕。
				int modelRowId = modelRow.getMRowId();// 模板行id
				ArrayList loopList = ps.getNeighbourLoopRow(modelRowId);// 获取行循环区。
				int containOtherRowNums = loopList.size();// 获取与之相关的循环行
				DataSetElement dse = ps.getDataSetElementByRowid(loopList);// 获取数据元素
				if (dse == null)
					return page;
				int breakColumnNum;
				BreakColumn bc = ps.getBreakColumn(dse.getRowId());
				if (bc == null)
				{
					breakColumnNum = 1;
				}
				else
				{
					breakColumnNum = bc.getBreakColumns();// 获取分断列的个数
				}
				DataStore vds = dse.getDataStore(pi);
				int dsTotalLines = vds.rowCount();
				int rowNeedLoopTimes;
				// With page breaks, each page repeats the loop region a fixed number of lines;
				// otherwise the count is derived by ParseTool.getDivTop from the data line count
				// and the break-column count.
				if (ps.isPageBreak())
				{
					rowNeedLoopTimes = ps.getLinesPerPage();
				}
				else
				{
					rowNeedLoopTimes = ParseTool.getDivTop(dsTotalLines,
							breakColumnNum);
				}

				/* 数据源针对每页的起始id计算 开始 */
				int prePageDsNum = (currentPage - 1) * rowNeedLoopTimes
						* breakColumnNum;
				/* 数据源针对每页的起始id计算 结束 */
				for (int j = 0; j < rowNeedLoopTimes; j++)
				{
					// 通过j判断用达到循环生成行表达式结果，用来生成循环区中每一行。
					int tmpRowid = i;
					// Every template row of the loop region, starting at the current index, is
					// emitted once per repetition, so a region of 2 rows repeated 10 times gives
					// 20 output rows.
					for (int k = 0; k < containOtherRowNums; k++)
					{
						modelRow = (ExcelRow) excelBody.get(tmpRowid + k);
						modelRow.setRowID(logicalRowid);// 记录逻辑id
						int dsRowId = prePageDsNum + j * breakColumnNum;
						modelRow.setDsRowId(dsRowId);// 记录当前数据行
						ExcelRow lgRow = this.getExcelLogicalRow(modelRow, pi,
								ps);
						for (int m = 1; m < breakColumnNum; m++)
						{
							// 设置数据源行id并替换分断行列。
							modelRow.setDsRowId(m + dsRowId);
							this.getExcelLogicalRow(modelRow, lgRow, m, pi, ps);
						}
						page.addLogicalRow(lgRow);
						logicalRowid++;
						modelRow.setRowID(logicalRowid);// 把modelRow 的id再还原顺延
					}
				}
				// Worked case: a 3-row region found at index 4 sets i to 6, and the loop increment
				// then moves on to 7.
				i = i + containOtherRowNums - 1;// 把循环的内容消除,减一目的使得循环后面的行不丢失，
												// 因为modeLRow每循环一次要加一
			}
			else
			{
				ExcelRow lgRow = this.getExcelLogicalRow(modelRow, pi, ps);// 逻辑行
				page.addLogicalRow(lgRow);
				logicalRowid++;
			}
		}
		return page;
	}

	/**
	 * 获取一个逻辑行。宪章功能是在逻辑行中，把分断行列难号设置好。 用来生成static型的行内容。
	 * 
	 * @param modelRow
	 * @param pi
	 * @param ps
	 * @return
	 */
	private ExcelRow getExcelLogicalRow(ExcelRow modelRow, PrintInfo pi,
			PageSettings ps)
	{
		ExcelRow lgRow = new ExcelRow();
		return this.getExcelLogicalRow(modelRow, lgRow, 0, pi, ps);

	}

	/**
	 * 获取一个逻辑行,此为被重载的方法，默认为单分断行，1分断。
	 * <p>
	 * 根据模板行把行的分断列部分的id号变为实际的ID号。
	 * 
	 * @param modelRow
	 * @param logicalRow
	 * @param pi
	 * @param ps
	 * @return
	 */
	private ExcelRow getExcelLogicalRow(ExcelRow modelRow, ExcelRow logicalRow,
			int breakColNum, PrintInfo pi, PageSettings ps)
	{
		ExcelRow lgRow = logicalRow;
		if (modelRow == null)
			return lgRow;
		if (breakColNum < 0)
			return lgRow;
		boolean isOverPrint = ps.isOverPrint();// 是否覆盖套打。
		int rowId = modelRow.getRowID();
		int mRowId = modelRow.getMRowId();
		lgRow.setRowID(rowId);
		lgRow.setMRowId(mRowId);
		int dsRowid = modelRow.getDsRowId();
		int columnNum;
		int start;
		// The break-column layout is looked up by template row id; a row without one copies every
		// cell starting from column 0.
		BreakColumn bc = ps.getBreakColumn(mRowId);
		if (bc == null)
		{
			columnNum = 0;
			start = 0;
		}
		else if (breakColNum > 0)
		{
			int len = bc.getBreakColumnLen();
			int startColumnNum = bc.getStartColumn();
			int endColumnNum = bc.getEndColumn();
			// The start column is taken as 1-based. With start 2, end 4 and length 3, copy 1
			// writes from output column 4+0-1+1 = 4, reading template cells from index 1, and copy
			// 2 writes from 4+3-1+1 = 7.
			start = startColumnNum - 1;
			columnNum = endColumnNum + (breakColNum - 1) * len - start + 1;
			/*
			 * 根据此刻的分断列，计算出新列的起始号。起始号应该就是在此刻分断列中第一列增加的分断列数目的位置。
			 * 这样，tartColumnNum
			 * +(breakColNum-1)*len此刻的Columnnum减去原来的startColumnNum(在原来的基础上用减吧)
			 * +1就是已经增加的列数了。这样用此算式时，无论在第几个分断中，都是正确的。
			 */
		}
		else
		{// 否则，即在默认把当前列也当作了一个分断行列
			columnNum = 0;
			start = 0;
		}
		ArrayList rowList = modelRow.getCells();
		ExcelCell ec;
		// Cells go to consecutive output columns from columnNum, reading the template from start
		// to the end of the row; a null template cell leaves a null slot at that column.
		for (int i = start; i < rowList.size(); i++)
		{
			// 如果i在起始列号前面，那么为以前的，啥都不干。
			ec = (ExcelCell) rowList.get(i);
			if (ec != null)
			{
				ec.setColumnId(columnNum);
				ec.setRowId(rowId);
				ec.setDsRowId(dsRowid);
				ec.setParentPage(this.getCurrentLp());// 设置每个单格所属的逻辑页。
				this.handleExcelCell(isOverPrint, ec, pi, lgRow);

			}
			else
			{
				// 如果当前为空
				lgRow.setCells(columnNum, ec);
			}
			columnNum++;
		}
		return lgRow;
	}

	/**
	 * 把模板中的单格变成一个物理区域内的单格。从而达到套打目的。
	 * 
	 * @param isOverPrint
	 * @param cell
	 * @param pi
	 * @param lgRow
	 */
	private void handleExcelCell(boolean isOverPrint, ExcelCell cell,
			PrintInfo pi, ExcelRow lgRow)
	{
		ExcelCell ec = cell;
		ExcelCell lgCell = new ExcelTextCell();
		if (ec == null || lgRow == null)
			return;
		int mRowId = ec.getMRowId();
		int rowid = ec.getRowId();
		int mColumnId = ec.getMColumnId();
		int columnId = ec.getColumnId();
		CellType type = ec.getType();
		// In overprint mode only expression cells get their evaluated text and a white, borderless
		// format; other cells keep position, type and views but get no content or format here.
		if (isOverPrint)
		{
			if (ec instanceof ExcelExpressionCell)
			{
				// 如果是表达式才会被处理
				String content = ec.getResultString(pi);// 替换内容。
				lgCell.setOriginalContent(content);
				WritableCellFormat cf = ec.getFormat();
				try
				{
					cf.setBackground(Colour.WHITE);
					cf.setBorder(Border.NONE, BorderLineStyle.NONE);
				}
				catch (WriteException e)
				{
					ExcelSheet sheet = cell.getParentSheet();
					// A format failure is recorded in the template sheet's assembly error set
					// instead of being thrown, and the format is still assigned to the new cell.
					sheet.addAsmErrIntoSet("在组装逻辑行时，设置单元格[" + mRowId
							+ "][" + mColumnId + "]的格式时出错！");
				}
				lgCell.setFormat(cf);
			}
		}
		else
		{
			// 此时在非套打时:单格不能过于单一，因为单一时，样式有问题。
			// 如果不是覆盖套打，把模属相拷过来。适应所有的单格。
			String content = ec.getResultString(pi);// 替换内容。
			lgCell.setOriginalContent(content);
			lgCell.setFormat(ec.getFormat());
		}
		lgCell.setMColumnId(mColumnId);
		lgCell.setMRowId(mRowId);
		lgCell.setRowId(rowid);
		lgCell.setColumnId(columnId);
		lgCell.setType(type);
		lgCell.setRowCellViews(ec.getRowCellViews());
		lgCell.setColumnCellView(ec.getColumnCellView());
		lgRow.setCells(columnId, lgCell);
	}

}
