/*
 * Keeps the rows of a mobile pop-up selection list with a boolean selected flag per row, and
 * serves the list page's select, filter, paging and JSON reads. fillData gives every incoming row
 * a _row_selected value and wraps the rows in an MSearchLovObjDSView, which holds the current,
 * possibly filtered, view plus an unfiltered original. Selection methods set that flag on rows of
 * the current view by zero-based index, and read methods copy or serialize rows for the client.
 * dataSource starts null, so fillData or clear must run before any method other than the
 * current-row accessors.
 */
package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <b>移动端查询弹出列表，弹出页面数据源对象 <br/>
 * <li>1.模糊查询以及取消模糊对界面数据的更新。 2.全选、反选、重置、行点击效果操作列表 </li> <br/>
 * <li>3.分页取数</li>
 * <li>4.返回选择结果、总行数</li> <br/>
 * @see com.solvovex.framework.mobileTaglib.mform.mSearchObject.MSearchLovObjDSView
 */
@SuppressWarnings("deprecation")
public class MSearchLovObjDataSource implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Being a string literal, this is the same interned object in every instance, so fillData
	 * calls on all instances share one lock; no other method takes it.
	 */
	private final String signal = "__searchsubject_signal";// 同步锁对象
	private static final String SELECTED_STATE_COLUMN_KEY = "_row_selected";// 用来标记什么列指示是否被选中
	private int currentRowPoint;
	private MSearchLovObjDSView dataSource;

	/**
	 * <b>为本对象填充数据</b>
	 * @param rows
	 * @return 行数
	 * @throws AppException
	 */
	public int fillData(DataStore rows) throws AppException {
		synchronized (this.signal) {
			for (DataObject row : rows) {
				// An existing flag is kept and a missing one becomes false, written into the
				// caller's row objects before the view copies the store.
				Boolean selected = row.getBoolean(SELECTED_STATE_COLUMN_KEY,false);
				row.put(SELECTED_STATE_COLUMN_KEY, selected);
			}
			this.dataSource = new MSearchLovObjDSView(rows);
		}
		return dataSource.rowCount();
	}

	/**
	 * 组件属性设置
	 * @param currentRowNumber
	 * @return 当前行号
	 */
	public int setCurrentRowNumber(int currentRowNumber) {
		this.currentRowPoint = currentRowNumber;
		return this.currentRowPoint;
	}

	/**
	 * 
	 * @return 当前行号
	 */
	public int getCurrentRowNumber() {
		return this.currentRowPoint;
	}

	/**
	 * <b>返回给到应用程序内部使用的</b>
	 * @return
	 * @throws AppException
	 */
	public DataStore getAllDS() throws AppException {
		DataStore allRows = new DataStore();
		// Copies from the current view, so an active filter limits the result; each row is cloned
		// first.
		for (DataObject row : this.dataSource) {
			allRows.addRow(row.clone());
		}
		return allRows;
	}

	public DataStore getSelectedDS() throws AppException {
		DataStore selectedRows = new DataStore();
		for (DataObject row : this.dataSource) {
			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY))
				selectedRows.addRow(row.clone());
		}
		return selectedRows;
	}

	/**
	 * @return 选中行号（从1开始）的JSON数组串
	 * @throws AppException
	 */
	public String getSelectedRows() throws AppException {
		JSONArray selectedRowsNum = new JSONArray();
		DataObject row = new DataObject();
		// Row numbers are 1-based: with rows 0 and 2 selected the result is [1,3].
		for (int i = 0; i < dataSource.size(); i++) {
			row = dataSource.get(i);
			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
				selectedRowsNum.put(i + 1);
			}
		}
		return selectedRowsNum.toString();
	}

	/**
	 * 返回全部当前数据集的json串
	 * @return
	 * @throws AppException
	 */
	public String getAllRowData() throws AppException {
		return this.dataSource.toJSON();
	}

	/**
	 * 返回对象内部全部选中记录的json串。可用于对象接收返回前端进行刷新状态等使用
	 * @return
	 * @throws AppException
	 */
	public String getSelectedRowData() throws AppException {
		return getSelectedDS().toJSON();
	}

	/**
	 * 获取原始数据中全部选中记录的json串
	 * @return
	 * @throws AppException
	 */
	public String getSelectedRowDataWithOrgin() throws AppException {
		// Reads the unfiltered original rather than the current view.
		DataStore orignDS = this.dataSource.getOrignDS();
		DataStore resultDS = new DataStore();
		for (DataObject row : orignDS) {

			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
				resultDS.addRow(row.clone());
			}
		}
		return resultDS.toJSON();
	}

	/**
	 * 返回当前总行数
	 * @return
	 */
	public int getRowCount() {
		return this.dataSource.rowCount();
	}

	/**
	 * 返回已选中的行数
	 * @return
	 * @throws AppException
	 */
	public int getSelectedRowCount() throws AppException {
		return getSelectedDS().size();
	}

	/**
	 * <b>清空数据</b>
	 * @throws AppException
	 */
	public void clear() throws AppException {
		// Replaces the view with an empty one; currentRowPoint is left as it was.
		this.dataSource = new MSearchLovObjDSView(new DataStore());
	}

	/**
	 * <b>全选功能</b>
	 * @throws AppException
	 */
	public void selectAll() throws AppException {
		// The guard skips empty lists, where selectByRange(0, -1) would throw on from > to.
		if (this.dataSource.rowCount() > 0)
			selectByRange(0, this.dataSource.rowCount() - 1);
	}

	/**
	 * <b>选择范围</b>，from<=to，且均为范围内的有效行号
	 * @param from
	 * @param to
	 * @throws AppException
	 */
	public void selectByRange(int from, int to) throws AppException {
		// The range is inclusive. from must be at least 0, to below rowCount, and from not above
		// to.
		if (from < 0)
			throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
		if (to >= this.dataSource.rowCount())
			throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数["
					+ this.dataSource.rowCount() + "]。");
		if (from > to)
			throw new AppException("选择范围条件错误，to[" + to + "]不能小于from["
					+ from + "]。");
		// With 5 rows, (1,4) marks rows 1 to 4, while (1,5) and (3,1) throw before any row
		// changes.
		for (int i = from; i <= to; i++) {
			this.dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
		}
	}

	/**
	 * <b>将全部数据集进行清空选择</b>
	 * @throws AppException
	 */
	public void unselectAll() throws AppException {
		if (this.dataSource.rowCount() > 0)
			unselectByRange(0, this.dataSource.rowCount() - 1);
	}

	/**
	 * 将原始操作对象进行取消选择
	 * @throws AppException
	 */
	public void unselectAllWithorignDS() throws AppException {
		// Works by index on the original store instead of the current view.
		DataStore orignDS = this.dataSource.getOrignDS();
		for (int i = 0; i < orignDS.rowCount(); i++) {
			orignDS.put(i, SELECTED_STATE_COLUMN_KEY, false);
		}
	}

	/**
	 * <b>取消choiceBox勾选</b>。
	 * @param from：起始行号
	 * @param to：终止行号
	 * @throws AppException 异常
	 */
	public void unselectByRange(int from, int to) throws AppException {
		if (from < 0)
			throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
		if (to >= this.dataSource.rowCount())
			throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数["
					+ this.dataSource.rowCount() + "]。");
		if (from > to)
			throw new AppException("选择范围条件错误，to[" + to + "]不能小于from["
					+ from + "]。");
		for (int i = from; i <= to; i++) {
			this.dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
		}
	}

	/**
	 * 对目前的弹出列表中的数据选择状态全部反转
	 * @throws AppException
	 */
	public void invertSelect() throws AppException {
		// Flips every row of the current view, so under a filter only the visible rows change.
		for (int i = 0; i < this.dataSource.rowCount(); i++) {
			boolean selected = this.dataSource.getBoolean(i,
					SELECTED_STATE_COLUMN_KEY);
			if (selected)
				this.dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
			else
				this.dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
		}
	}

	/**
	 * <b>多选</b>根据rowNumbers选择列表中的若干行。
	 * @param rowNumbers
	 * @throws AppException
	 */
	public void selectByArray(ArrayList<Integer> rowNumbers)
			throws AppException {
		// Rows are marked one at a time, so an invalid number throws after the earlier ones are
		// already selected.
		for (Integer rowNumber : rowNumbers) {
			selectRow(rowNumber.intValue());
		}
	}

	/**
	 * 多选重置
	 * @param rowNumbers
	 * @throws AppException
	 */
	public void unselectByArray(ArrayList<Integer> rowNumbers)
			throws AppException {
		for (Integer rowNumber : rowNumbers) {
			unselectRow(rowNumber.intValue());
		}
	}

	/**
	 * 将指定行置为选中状态
	 * @param rowNumber
	 * @throws AppException
	 */
	public void selectRow(int rowNumber) throws AppException {
		// Indexes here are 0-based, unlike the 1-based numbers from getSelectedRows.
		if ((rowNumber < 0) || (rowNumber >= this.dataSource.rowCount()))
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
					+ "]不能小于0，不能大于总行数[" + this.dataSource.rowCount() + "]。");
		this.dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, true);
	}

	public void unselectRow(int rowNumber) throws AppException {
		if ((rowNumber < 0) || (rowNumber >= this.dataSource.rowCount()))
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
					+ "]不能小于0，不能大于总行数[" + this.dataSource.rowCount() + "]。");
		this.dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, false);
	}

	public boolean isRowSelected(int rowNumber) throws AppException {
		if ((rowNumber < 0) || (rowNumber > this.dataSource.rowCount()))
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
					+ "]不能小于0，不能大于总行数[" + this.dataSource.rowCount() + "]。");
		return this.dataSource.getBoolean(
				rowNumber, SELECTED_STATE_COLUMN_KEY);
	}

	public MSearchLovObjDSView setFilter(String filter) throws AppException {

		// A null filter leaves the view unchanged; the view itself is returned, not a copy.
		this.dataSource.setFilter(filter);
		return this.dataSource;
	}

	public MSearchLovObjDSView removeFilter() throws AppException {

		// The view is rebuilt from its original, dropping any filter.
		this.dataSource.removeFilter();
		return this.dataSource;
	}

	public String getRows(int startRowNumber, int endRowNumber)
			throws AppException {
		DataStore rowsDS = getRowsDS(startRowNumber, endRowNumber);
		return rowsDS.toJSON();
	}

	/**
	 * 取出从startRowNumber到endRowNumber（含）的行，endRowNumber超出时截到最后一行
	 */
	public DataStore getRowsDS(int startRowNumber, int endRowNumber)
			throws AppException {
		// The end is clamped to the last row, so with 30 rows (20,99) returns rows 20 to 29; rows
		// are added as they are, without the clone that getAllDS makes.
		DataStore vds = new DataStore(endRowNumber - startRowNumber);
		if (endRowNumber >= this.dataSource.size())
			endRowNumber = this.dataSource.size() - 1;
		for (int i = startRowNumber; i <= endRowNumber; i++) {
			vds.addRow(this.dataSource.getRow(i));
		}
		return vds;
	}
}
