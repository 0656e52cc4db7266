/*
 * Holds the format information of one page of an Excel template so page splitting can work on a
 * single page, while the whole template stays in one ExcelSheet. setPageSettingsFromSheet fills
 * every field from a sheet, and the lookup methods then search the stored lists.
 * getNeighbourLoopRow walks excelBody for a run of loop rows. The two getDataSetElementByRowid
 * overloads match rows to dataSet entries by row id, the list overload calling the int one for
 * each row. getBreakColumn finds the BreakColumn whose row span contains a given row id.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;
import java.util.HashMap;

import jxl.Range;
import jxl.SheetSettings;

/**
 * 本类是用于临时保存一页Excel模板中的信息，和PrintModel类不同的是，PrintModel中的所有信息都存在一个ExcelSheet类中，无论
 * 这个Excel模板有多大, 而本类中保存的是一页Excel模板中的格式信息，便于在进行页分割处理的时候使用，故取名为PageSettings.
 * 
 */

public class PageSettings
{
	// 以下结构同ExcelSheet

	private SheetSettings settings;
	private boolean isOverPrint; // 输出一页后，是否需要覆盖打印
	private boolean isPageBreak;
	/**
	 * Number of lines on one page; it stays 0 until set, because the constructor does not touch
	 * it.
	 */
	private int linesPerPage;
	private HashMap<String, String> groupColumns; // 用来分组的列

	private ArrayList<ArrayList<ExcelRow>> loopBodys; // loopbody中存的是ExcelRow的二维数组
	private ArrayList<ExcelRow> excelBody; // 由ExcelRow构成的列表
	private ArrayList<DataSetElement> dataSet; // 本页中所有数据集情况
	private ArrayList<String> variableSet = new ArrayList<String>();// 变量池
	private ArrayList<String> functionSet = new ArrayList<String>(); // 所有含有函数的变量
	/**
	 * Merged cell ranges of the page; unlike the lists, the constructor does not create it, so it
	 * is null until setMergedCells or setPageSettingsFromSheet runs.
	 */
	private Range[] mergedCells;
	private ArrayList<BreakColumn> breakColumnList;

	public ArrayList<DataSetElement> getDataSet()
	{
		return dataSet;
	}

	public void setDataSet(ArrayList<DataSetElement> dataSet)
	{
		this.dataSet = dataSet;
	}

	public ArrayList<ExcelRow> getExcelBody()
	{
		return excelBody;
	}

	public void setExcelBody(ArrayList<ExcelRow> excelBody)
	{
		this.excelBody = excelBody;
	}

	public ArrayList<String> getFunctionSet()
	{
		return functionSet;
	}

	public void setFunctionSet(ArrayList<String> functionSet)
	{
		this.functionSet = functionSet;
	}

	public HashMap<String, String> getGroupColumns()
	{
		return groupColumns;
	}

	public void setGroupColumns(HashMap<String, String> groupColumns)
	{
		this.groupColumns = groupColumns;
	}

	public boolean isOverPrint()
	{
		return isOverPrint;
	}

	public void setOverPrint(boolean isOverPrint)
	{
		this.isOverPrint = isOverPrint;
	}

	public int getLinesPerPage()
	{
		return linesPerPage;
	}

	public void setLinesPerPage(int linesPerPage)
	{
		this.linesPerPage = linesPerPage;
	}

	public ArrayList<ArrayList<ExcelRow>> getLoopBodys()
	{
		return loopBodys;
	}

	public void setLoopBodys(ArrayList<ArrayList<ExcelRow>> loopBodys)
	{
		this.loopBodys = loopBodys;
	}

	public Range[] getMergedCells()
	{
		return mergedCells;
	}

	public void setMergedCells(Range[] mergedCells)
	{
		this.mergedCells = mergedCells;
	}

	public SheetSettings getSettings()
	{
		return settings;
	}

	public void setSettings(SheetSettings settings)
	{
		this.settings = settings;
	}

	public ArrayList<String> getVariableSet()
	{
		return variableSet;
	}

	public void setVariableSet(ArrayList<String> variableSet)
	{
		this.variableSet = variableSet;
	}

	/**
	 * Starts every list and map empty and makes a fresh SheetSettings, so the lookup methods can
	 * iterate on a new object without null checks; variableSet and functionSet are already created
	 * where they are declared.
	 */
	public PageSettings()
	{
		this.loopBodys = new ArrayList<ArrayList<ExcelRow>>();
		this.excelBody = new ArrayList<ExcelRow>();
		this.dataSet = new ArrayList<DataSetElement>();
		this.settings = new SheetSettings();
		this.breakColumnList = new ArrayList<BreakColumn>();
		this.groupColumns = new HashMap<String, String>();
	}

	/**
	 * 从excelBody中第mRowId-1行开始，依次取出相邻的循环行，直到碰到第一个不在循环中的行为止。
	 * 
	 * @param mRowId
	 *            int，循环体开始行所对应的mRowId值。
	 * 
	 * @return ArrayList 由ExcelRow构成的数组序列。mRowId小于0时返回空数组。
	 */
	public ArrayList<ExcelRow> getNeighbourLoopRow(int mRowId)
	{
		ArrayList<ExcelRow> result = new ArrayList<ExcelRow>();

		// A negative id yields an empty list rather than an error.
		if (mRowId < 0)
		{
			return result;
		}

		ArrayList allLoopBody = this.getExcelBody();

		ExcelRow tmp = null;
		// mRowId is treated as 1-based, so mRowId 3 starts at index 2 of excelBody; if indices 2
		// and 3 are loop rows and index 4 is not, the result holds those two rows, and the walk
		// also stops at the end of the list.
		for (int j = mRowId - 1; j < allLoopBody.size(); j++)
		{
			tmp = (ExcelRow)allLoopBody.get(j);
			boolean isLoop = tmp.isLoop();
			if (!isLoop)
			{ // 不在循环中，则直接结束
				break;
			}
			result.add(tmp);
		}

		return result;
	}

	/**
	 * 本函数是按照所给的rowid，在本页对象中找到对应的那个数据集对象 <br>
	 * 若rowid小于0或本页对象中没有找到对应的数据集，则返回一个new出来的DataSetElement对象。
	 * 
	 * @param rowid
	 *            int 数据集对应的行。
	 * @return DataSetElement <br>
	 */
	public DataSetElement getDataSetElementByRowid(int rowid)
	{
		// Created up front so every exit returns a non-null element: a negative id or an id with
		// no match gets this fresh DataSetElement.
		DataSetElement dse = new DataSetElement();

		if (rowid < 0)
		{
			return dse;
		}

		ArrayList list = this.getDataSet();
		// Linear search; if two entries share a row id, the first one in dataSet wins.
		for (int i = 0; i < list.size(); i++)
		{
			DataSetElement vdse = (DataSetElement)list.get(i);
			int id = vdse.getRowId();
			if (rowid == id)
			{
				dse = vdse;
				break;
			}
		} // 循环结束
		return dse;
	}

	/**
	 * 按照列表的顺序依次考察每个ExcelRow，返回第一个dsName不为空的数据集对象。
	 * 
	 * @param list
	 *            由ExcelRow构成的循环体列表
	 * @return DataSetElement <br>
	 *         列表为null或没有找到有数据集的行时返回null
	 */
	public DataSetElement getDataSetElementByRowid(ArrayList<?> list)
	{
		DataSetElement dse = null;

		if (list == null)
		{
			return dse;
		}

		for (int i = 0; i < list.size(); i++)
		{
			ExcelRow row = (ExcelRow)list.get(i);
			int mRowId = row.getMRowId();
			// The int overload always returns an element, so the dsName check below is what
			// decides whether this row counts.
			DataSetElement vdse = this.getDataSetElementByRowid(mRowId);
			if (vdse != null)
			{
				if (vdse.getDsName() != null)
				{
					dse = vdse;
					break;
				}// 只有在有数据集（也即对应的那个单行有dsname属性）的情况下才行，
			}// 对象不为空
		} // 循环结束

		return dse;
	}

	public boolean isPageBreak()
	{
		return isPageBreak;
	}

	public void setPageBreak(boolean isPageBreak)
	{
		this.isPageBreak = isPageBreak;
	}

	/**
	 * 通过mRowid，在本sheet的breakColumnList找到对应的那个breakcolumn
	 * <BR>
	 * 
	 * @param mRowid
	 *            int
	 * @return BreakColumn
	 * <BR> BreakColumn,如果传入的mRowid小于0或没有找到，则返回null
	 */
	public BreakColumn getBreakColumn(int mRowid)
	{
		BreakColumn bctmp = null;

		if (mRowid < 0)
		{
			return bctmp; // 返回null,如果传入的mRowid小于0
		}

		ArrayList<BreakColumn> bcl = this.getBreakColumnList();
		if (bcl == null || bcl.size() == 0)
		{
			return bctmp; // 返回null,如果本sheet没有breakcolumn
		}

		for (int i = 0; i < bcl.size(); i++)
		{
			BreakColumn bc = bcl.get(i);
			// Both bounds are reduced by 1 before an inclusive comparison, so startRow 5 and
			// endRow 8 match mRowid 4 through 7.
			int startRow = bc.getStartRow() - 1;
			int endRow = bc.getEndRow() - 1;
			if (mRowid >= startRow && mRowid <= endRow)
			{
				bctmp = bc;
				// The first BreakColumn in list order whose span contains the row is returned.
				break;
			}
		}
		return bctmp;
	}

	public ArrayList<BreakColumn> getBreakColumnList()
	{
		return breakColumnList;
	}

	public void setBreakColumnList(ArrayList<BreakColumn> breakColumnList)
	{
		this.breakColumnList = breakColumnList;
	}

	/**
	 * 作用：是把一个整页模板中的信息写入到一个页分割模板中（pageSettings）中
	 * @param sheet
	 *            ExcelSheet ，原来整页的sheet模板
	 */
	public void setPageSettingsFromSheet(ExcelSheet sheet)
	{
		// Overwrites all twelve fields from the sheet, replacing anything stored earlier,
		// including the empty lists the constructor made.
		this.setBreakColumnList(sheet.getBreakColumnList());
		this.setDataSet(sheet.getDataSet());
		this.setExcelBody(sheet.getExcelBody());
		this.setFunctionSet(sheet.getFunctionSet());
		this.setGroupColumns(sheet.getGroupColumns());
		this.setLinesPerPage(sheet.getLinesPerPage());
		this.setLoopBodys(sheet.getLoopBodys());
		this.setMergedCells(sheet.getMergedCells());
		this.setOverPrint(sheet.isOverPrint());
		this.setPageBreak(sheet.isPageBreak());
		this.setSettings(sheet.getSettings());
		this.setVariableSet(sheet.getVariableSet());
	}
}
