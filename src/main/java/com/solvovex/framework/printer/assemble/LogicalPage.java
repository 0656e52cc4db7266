/*
 * Holds one assembled output page: its rows in output order, the page settings they were built
 * with, and its page number, which starts at 1.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.excelStru.ExcelRow;

import java.util.ArrayList;

public class LogicalPage
{
	// 逻辑页，应该包括相应的页面设置。
	private ArrayList<ExcelRow> logicalBody;
	private PageSettings pageSettings;
	private int currentPage ;

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public LogicalPage()
	{
		logicalBody = new ArrayList<ExcelRow>();
		pageSettings = new PageSettings();
		this.currentPage = 1;
	}

	public ArrayList<ExcelRow> getLogicalBody()
	{
		return logicalBody;
	}

	public void setLogicalBody(ArrayList<ExcelRow> logicalBody)
	{
		this.logicalBody = logicalBody;
	}

	public PageSettings getPageSettings()
	{
		return pageSettings;
	}

	public void setPageSettings(PageSettings pageSettings)
	{
		this.pageSettings = pageSettings;
	}

	/**
	 * Rows are appended in the order getLogicalPage emits them, and that order becomes the row
	 * order in the written sheet.
	 */
	public void addLogicalRow(ExcelRow obj)
	{
		logicalBody.add(obj);
	}

}
