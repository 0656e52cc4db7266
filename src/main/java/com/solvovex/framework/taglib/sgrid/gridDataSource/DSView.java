/*
 * Keeps a filtered view of a DataStore, and is itself a DataStore, alongside a private clone of
 * the source rows. The constructor clones the source, and init copies the clone's rows into the
 * view. Row additions and deletions go to both the view and the clone, so the two stay the same
 * size. setFilter narrows only the view through filter, and removeFilter rebuilds the view from
 * the clone.
 */
package com.solvovex.framework.taglib.sgrid.gridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * 过滤视图：保存过滤前的源数据对象orignDS，本类直接继承自DataStore，所以该类可以直接作为DataStore调用。
 * [必须]保证orignDS和DSView行数相同，才能正常处理各种操作![>>注意<<]
 */
public class DSView extends DataStore
{
	private static final long serialVersionUID = 1L;
	/** 源数据 **/
	private DataStore orignDS=null;
	
	/**
	 * Empties the view, then adds each source row object in order. The type list is carried over
	 * only when it is non-null and non-empty.
	 */
	private void init(DataStore ds) throws AppException
	{
		clear();
		if(ds!=null){
			for(int i = 0; i < ds.size(); i ++) {
				super.addRow(ds.getRow(i));
			}
			if(ds.getTypeList()!=null&&!"".equals(ds.getTypeList()))setTypeList(ds.getTypeList());
		}

	}
	
	/**
	 * 构造函数，复制源数据后初始化显示数据
	 * @param ds
	 * @throws AppException
	 */
	public DSView(DataStore ds) throws AppException
	{
		// The view works on a clone, so edits never reach the caller's DataStore.
		orignDS=ds.clone();
		init(orignDS);
	}
	
	/**
	 * 添加放在源数据末尾
	 */
	public void appendRow() throws AppException
	{
		//1.过滤数据末尾添加
		super.addRowWithDefaultColumns();
		//2.源数据末尾添加
		orignDS.addRow(super.getRow(super.size()-1));
	}
	
	/**
	 * 添加放在源数据末尾
	 */
	public void appendRow(DataObject o)
	{
		//1.过滤数据末尾添加
		super.addRow(o);
		//2.源数据末尾添加
		orignDS.addRow(o);
	}
	
	/**
	 * 指定设置
	 */
	@Override
	public void insertRow(int row) throws AppException
	{
		//<1>过滤数据
		super.insertRowWithDefaultColumns(row);
		//<2>源数据
		orignDS.addRow(super.getRow(row));
	}
	
	/**
	 * 指定设置
	 */
	@Override
	public void insertRow(int row,DataObject o) throws AppException
	{
		//<1>过滤数据
		super.insertRow(row,o);
		//<2>源数据操作
		orignDS.addRow(o);
	}
	
	/**
	 * 删除行，源数据同步删除
	 */
	public void deleteRow(int row) throws AppException
	{
		//<1>过滤数据
		Object o=super.delRow(row);
		//<2>源数据删除
		orignDS.remove(o);
	}
	
	/** 
	 * 设置过滤条件
	 */
	public void setFilter(String filter) throws AppException
	{
		if(filter!=null){
			filter(filter);
		}
	}
	
	/** 
	 * 取消过滤
	 */
	public void removeFilter() throws AppException
	{
		init(orignDS);
	}
	
	/** 删除指定区间的行，源数据同步删除 **/
	public void deleteRowBlock(int beginIndex,int endIndex) throws AppException
	{
		// Deleting from endIndex down to beginIndex keeps the lower indices valid: deleting 2..4
		// removes rows 4, 3 and 2 in that order. Each removed row object is then removed from the
		// source copy.
		for (int i=endIndex;i>=beginIndex;i--)
		{
			Object o=super.delRow(i);
			orignDS.remove(o);
		}
	}
}
