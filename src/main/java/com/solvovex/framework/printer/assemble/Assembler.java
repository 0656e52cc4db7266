/*
 * Drives template-based Excel output. genXslFromData loads a PrintModel from a template file and
 * stores the PrintInfo; genFinalXls then assembles logical pages through AssemblePages and writes
 * a new .xls beside the template. The workbook holds a report sheet from ParseReporter and, at
 * index 0, a result sheet on which every page is stacked vertically. A row page break follows each
 * page, and each page repeats the template's merged ranges and settings. Errors are printed or
 * shown in a dialog instead of thrown.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.cellElements.CellAssister;
import com.solvovex.framework.printer.report.ParseReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import jxl.Cell;
import jxl.CellView;
import jxl.Range;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class Assembler
{
	private PrintModel pmodel;
	private PrintInfo pinfo;
	private String genFileName;
	public void genXslFromData(String fname, PrintInfo info)
	{
		this.readModelFromFile(fname);
		this.readData(info);
		this.genFinalXls();
	}

	public void readModelFromFile(String fname)
	{
		try
		{
			// A load failure only prints the trace and leaves pmodel unchanged, so genFinalXls
			// does nothing if no model was ever loaded.
			pmodel = PrintModel.getPrintModelFromExcelFile(fname);
		}
		catch (PrinterAssembleException e)
		{
			e.printStackTrace();
		}
	}

	public void genFinalXls()
	{
		PrintModel pm = this.getPmodel();
		if (pm == null)
			return;
		PrintInfo pi = this.getPinfo();
		ExcelSheet es = pm.getSheet();
		AssemblePages ap = new AssemblePages(es, pi);
		ArrayList lpList = ap.getPages();
		String fileName = pm.getModelName();
		es.setFileName(fileName);
		String fn = this.getGenXlsFileName(fileName);
		this.genExcel(es, fn, lpList);
	}

	private String getGenXlsFileName(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		if (fileName == null || "".equals(fileName))
			return "";
		else
		{
			// The output keeps the template's directory and is named from the local host address
			// followed by the current timestamp, with '-', ':', '.' and spaces stripped and .xls
			// appended. If the host lookup fails, only the timestamp is used.
			int lastPos = fileName.lastIndexOf(File.separator);
			String path = fileName.substring(0, lastPos);
			sb.append(path).append(File.separator);
			/* 获取文件名 */
			StringBuffer pathFile = new StringBuffer();
			try
			{
				InetAddress i = InetAddress.getLocalHost();
				pathFile.append(i.getHostAddress());
			}
			catch (UnknownHostException e)
			{
			}
			Timestamp tt = new Timestamp((new java.util.Date()).getTime());
			pathFile.append(tt.toString());
			String tmp = pathFile.toString().replaceAll("-", "").replaceAll(
					":", "").replace('.', ' ').replaceAll(" ", "").concat(
					".xls");
			String xlsFileName = sb.append(tmp).toString();
			// Only the bare name is stored for getGenFileName; the full path is returned for
			// genExcel.
			this.setGenFileName(tmp);// 只有名，没有路径。
			return xlsFileName;
		}
	}

	private void genExcel(ExcelSheet sheet, String fileName, ArrayList list)
	{
		// An empty name, as returned for a template without a name, shows a dialog and writes
		// nothing.
		if (fileName == null || "".equals(fileName))
		{
			JOptionPane.showMessageDialog(null, "写文件时出错：文件名为空！");
			return;
		}
		try
		{
			File f = new File(fileName);
			WritableWorkbook wwb = Workbook.createWorkbook(f);
			try
			{
				ParseReporter.genReportSheet(sheet, wwb);
				this.genFirstSheet(list, wwb);
				wwb.write();
			}
			finally
			{
				// Closing in finally releases the file even when building or writing a sheet
				// fails.
				wwb.close();
			}
		}
		catch (FileNotFoundException e)
		{
			JOptionPane.showMessageDialog(null, "写文件时出错：文件[" + fileName
					+ "]已打开，请关闭！");
			return;
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (WriteException e)
		{
			e.printStackTrace();
		}
	}

	private void genFirstSheet(ArrayList list, WritableWorkbook wwb)
			throws WriteException
	{
		if (list == null || wwb == null)
			return;
		// All pages share this single sheet at index 0; rows from page i start at i times that
		// page's row count.
		WritableSheet ws = wwb.createSheet("结果文件", 0);// 第一页为逻辑页。
		ArrayList array = list;
		LogicalPage page;
		ExcelRow row;
		ArrayList<ExcelRow> pageRow;
		ArrayList cells;
		ExcelCell ec;
		CellAssister ca;
		WritableCell wc;
		for (int i = 0; i < array.size(); i++)
		{
			page = (LogicalPage) array.get(i);
			pageRow = page.getLogicalBody();
			int size = pageRow.size();
			// Each page overwrites the same sheet settings, so the values from the last page are
			// the ones kept.
			this.setSheetSettings(page, ws);
			this.mergedCellAllPages(i, size, page, ws);
			for (int j = 0; j < size; j++)
			{
				row = pageRow.get(j);
				cells = row.getCells();
				for (int k = 0; k < cells.size(); k++)
				{
					ec = (ExcelCell) cells.get(k);
					if (ec != null)
					{
						// The row offset assumes every page has as many rows as the current one:
						// with 12 rows, row 3 of the third page (i = 2) lands at row 27.
						int rowNum = i * size + j;
						ca = new CellAssister(k, rowNum, ec);
						wc = ca.getCell();
						ws.addCell(wc);
						CellView rowCellView = ec.getRowCellViews();
						// Row height and column width are set from every cell, so the last
						// non-null cell in a row or column decides its size.
						ws.setRowView(rowNum, rowCellView.getSize());// 设置行高
						CellView columnCellView = ec.getColumnCellView();
						ws.setColumnView(k, columnCellView);// 设置列宽

					}
				}
			}
			int breakSize = (i + 1) * size;
			// The break falls right after the page's last row, for example row 24 for the second
			// page of 12 rows.
			ws.addRowPageBreak(breakSize);
		}
	}

	/**
	 * 设置工作表的具体信息
	 * 
	 * @param lp
	 *            逻辑页
	 * @param ws
	 *            输出sheet
	 */
	private void setSheetSettings(LogicalPage lp, WritableSheet ws)
	{
		SheetSettings ss = lp.getPageSettings().getSettings();
		SheetSettings sets = ws.getSettings();
		sets.setOrientation(ss.getOrientation());
		sets.setScaleFactor(ss.getScaleFactor());
		sets.setPageStart(ss.getPageStart());
		sets.setPaperSize(ss.getPaperSize());
		sets.setTopMargin(ss.getTopMargin());
		sets.setBottomMargin(ss.getBottomMargin());
		sets.setLeftMargin(ss.getLeftMargin());
		sets.setRightMargin(ss.getRightMargin());
		sets.setHorizontalCentre(ss.isHorizontalCentre());
		sets.setVerticalCentre(ss.isVerticalCentre());
		sets.setDisplayZeroValues(ss.getDisplayZeroValues());
		sets.setHeader(ss.getHeader());
		sets.setHeaderMargin(ss.getHeaderMargin());
		sets.setFooter(ss.getFooter());
		sets.setFooterMargin(ss.getFooterMargin());
		sets.setPrintGridLines(ss.getPrintGridLines());
	}

	/**
	 * 合并每一个Page的所单元格内容。
	 * 
	 * @param pages
	 * @param rows
	 * @param lp
	 * @param ws
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private void mergedCellAllPages(int pages, int rows, LogicalPage lp,
			WritableSheet ws) throws RowsExceededException, WriteException
	{
		int i = pages;
		int size = rows;
		LogicalPage page = lp;
		if (page == null)
			return;
		if (i < 0)
			return;
		if (size < 0)
			return;
		// Each template merged range is mapped onto the output rows its top and bottom template
		// rows expanded into, then shifted by the page offset. For example, a range over template
		// rows 2 to 5, where row 5 became output rows 5 to 14, merges rows 2 to 14 plus the page
		// index times the row count.
		Range[] range = page.getPageSettings().getMergedCells();
		Range rng;
		Cell ctl;
		Cell cbr;
		for (int k = 0; k < range.length; k++)
		{
			rng = range[k];
			ctl = rng.getTopLeft();
			cbr = rng.getBottomRight();
			int ctlrow = ctl.getRow();
			int cbrrow = cbr.getRow();
			// 在下面的2个getMx方法中，比较以上两个行号是否在list中，其中一个是就行了。
			int tlPos = this.getMinRowId(ctlrow, lp);
			// A template row with no cells on this page makes the lookup return 0, so that edge of
			// the range falls on the page's first row.
			int brPos = this.getMaxRowId(cbrrow, lp);
			int space = i * size;
			tlPos = tlPos + space;
			brPos = brPos + space;
			// 把rowid在space的基础上移动
			ws.mergeCells(ctl.getColumn(), tlPos, cbr.getColumn(), brPos);
		}
	}

	/**
	 * 从一个pali Row id 取得一个ph系列的row id。
	 * 
	 * @param mRowId
	 * @param lp
	 * @return
	 */
	private ArrayList<Integer> getRowId(int mRowId, LogicalPage lp)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if (lp == null)
			return array;
		ArrayList list = lp.getLogicalBody();
		ExcelRow row;
		ArrayList cells;
		ExcelCell cell;
		for (int i = 0; i < list.size(); i++)
		{
			row = (ExcelRow) list.get(i);
			cells = row.getCells();
			if (cells == null)
				return array;
			for (int j = 0; j < cells.size(); j++)
			{
				cell = (ExcelCell) cells.get(j);
				if (cell != null)
				{
					int id = cell.getMRowId();
					if (mRowId == id)
					{
						// Every non-null cell from the template row adds its output row id, so one
						// row can appear several times; callers use only the minimum and maximum.
						array.add(new Integer(cell.getRowId()));
					}
				}
			}
		}
		return array;
	}

	/**
	 * 从一个pali Row id 取得一个最小的ph系列的row id。
	 * 
	 * @param mRowId
	 * @param lp
	 * @return 如果iphlist 为空，即不包含查询的mla行。返回0.其他的都有可用值。
	 * 
	 */
	private int getMinRowId(int mRowId, LogicalPage lp)
	{
		ArrayList array = this.getRowId(mRowId, lp);
		Integer ph;
		if (array == null || array.size() <= 0)
			return 0;
		ph = (Integer) array.get(0);
		int min = ph.intValue();
		for (int i = 0; i < array.size(); i++)
		{
			ph = (Integer) array.get(i);
			int rowId = ph.intValue();
			if (min > rowId)
			{
				min = rowId;
			}
		}
		return min;
	}

	/**
	 * 从一个pali Row id 取得一个最大的ph系列的row id。
	 * 
	 * @param mRowId
	 * @param lp
	 * @return 如果iphlist 为空，即不包含查询的mla行。返回0.其他的都有可用值。
	 */
	private int getMaxRowId(int mRowId, LogicalPage lp)
	{
		ArrayList array = this.getRowId(mRowId, lp);
		Integer ph;
		if (array == null || array.size() <= 0)
			return 0;
		ph = (Integer) array.get(0);
		int max = ph.intValue();
		for (int i = 0; i < array.size(); i++)
		{
			ph = (Integer) array.get(i);
			int rowId = ph.intValue();
			if (max < rowId)
			{
				max = rowId;
			}
		}
		return max;
	}

	public void readData(PrintInfo pi)
	{
		pinfo = pi;
	}

	public PrintInfo getPinfo()
	{
		return pinfo;
	}

	public PrintModel getPmodel()
	{
		return pmodel;
	}

	public void setGenFileName(String genFileName)
	{
		this.genFileName = genFileName;
	}

	public void setPinfo(PrintInfo pinfo)
	{
		this.pinfo = pinfo;
	}

	public void setPmodel(PrintModel pmodel)
	{
		this.pmodel = pmodel;
	}

	public String getGenFileName()
	{
		return genFileName;
	}
}
