/*
 * Holds an original DataStore and a DSView built over it, and forwards filter and row edits to
 * that view. setOrignDS must run first, because every other method uses view, which is null until
 * then. Row numbers taken here are 1-based and are converted to the view's 0-based index.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.gridDataSource.DSView;
import com.solvovex.framework.util.DataStore;

import java.io.Serializable;

public class Grid implements Serializable
{
	private static final long serialVersionUID = 1L;
	private DataStore orignDS;
	private DSView view;
	
	public void setOrignDS(DataStore orignDS) throws AppException{
		this.orignDS=orignDS;
		view=new DSView(orignDS);
	}
	
	
	public DSView setFilter(String filter) throws AppException{
		view.setFilter(filter);
		return view;
	}
	
	public DSView removeFilter() throws AppException{
		view.removeFilter();
		return view;
	}
	
	
	
	public void setCellValue(int rowNum,String colName, String value) throws AppException{
		//rowNum是从1开始
		view.put(rowNum-1, colName, value);
	}
	
	public void appendRow() throws AppException{
		view.appendRow();
	}
	
	public void insertRow(int rowNum) throws AppException{
		//rowNum是从1开始
		view.insertRow(rowNum - 1);
	}
	
	public void deleteRow(int rowNum) throws AppException{
		//rowNum是从1开始
		view.deleteRow(rowNum - 1);
	}
}
