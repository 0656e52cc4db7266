package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * 
 * <b>显示列表弹出页面，目标页面的数据源对象，主要用于如下方面： <br/>
 * <li>维护了一个原始的DataStore对象，在查询条件改变的时候，对显示内容进行调整</li> <br/>
 * <li>因为所有的用户点击操作都只是在内存中对数据进行操作，最后返回前端的是JSON串，</li><br/>
 * <li>无需维护点击行的内部状态数据，大幅度减小数据量</li> <br/>
 */
public class MSearchLovObjDSView extends DataStore {
	private static final long serialVersionUID = 1L;
	/**
	 * Full row set behind the view. The view holds what the current filter leaves, and edits are
	 * applied to both.
	 */
	private DataStore orignDS = null;//原始ds

	/**
	 * 根据传入的初始化参数，构造当前DS
	 * @param ds：原始DS
	 * @throws AppException
	 */
	private void init(DataStore ds) throws AppException {
		// Rebuilds the view from ds, dropping any filter. The type list is copied only when it is
		// non-empty.
		clear();
		if (ds != null) {
			for (int i = 0; i < ds.size(); i++) {
				super.addRow(ds.getRow(i));
			}
			if(ds.getTypeList()!=null&&!"".equals(ds.getTypeList()))
			{
				setTypeList(ds.getTypeList());
			}
		}
	}

	/**
	 * 使用原始ds构造当前类
	 * @param ds：原始DS
	 * @throws AppException
	 */
	public MSearchLovObjDSView(DataStore ds) throws AppException {
		// ds must not be null. The view works on ds.clone(), never on ds itself.
		orignDS = ds.clone();
		init(orignDS);
	}

	/**
	 * 修改视图中的数据
	 * @throws AppException
	 */
	public void appendRow() throws AppException {
		super.addRowWithDefaultColumns();
		orignDS.addRow(getRow(size() - 1));
	}

	/**
	 * 修改视图中的数据
	 * @param o： DataObject对象
	 */
	public void appendRow(DataObject o) {
		super.addRow(o);
		orignDS.addRow(o);
	}

	/**
	 * 修改视图中的数据
	 * @param row：行号
	 * @throws AppException
	 */
	@Override
	public void insertRow(int row) throws AppException {
		// The new row goes to the given position in the view but is appended at the end of
		// orignDS, so row numbers in the two stores need not match.
		super.insertRowWithDefaultColumns(row);
		orignDS.addRow(getRow(row));
	}

	/**
	 * 修改视图中的数据
	 * @param row：行号
	 * @param o：DataObject对象
	 * @throws AppException
	 */
	@Override
	public void insertRow(int row, DataObject o) throws AppException {

		super.insertRow(row, o);
		orignDS.addRow(o);
	}

	/**
	 * 修改视图中的数据
	 * @param row：行号
	 * @throws AppException
	 */
	public void deleteRow(int row) throws AppException {
		// orignDS drops the same object the view removed.
		Object o = super.delRow(row);
		orignDS.remove(o);
	}

	/**
	 * 修改视图中的数据
	 * 
	 * @param filter
	 */
	public void setFilter(String filter) throws AppException {
		// A null filter leaves the view unchanged. removeFilter restores all rows from orignDS.
		if (filter != null) {
			filter(filter);
		}
	}

	/**
	 * 修改视图中的数据
	 * @throws AppException
	 */
	public void removeFilter() throws AppException {
		init(orignDS);
	}

	/**
	 * 获取原始的DS对象
	 * @return orignDS
	 * @throws AppException
	 */
	public DataStore getOrignDS() throws AppException {
		return orignDS;
	}

}
