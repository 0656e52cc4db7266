/*
 * Keeps a grid's rows in a DSView and runs the server-side grid operations on them: filling,
 * reading, editing, selecting, reordering, checking and aggregating. dataSource starts null, so
 * fillData or clear must run before any row method. fillData stamps each row with the hidden
 * _row_selected flag and converts typed cells through normalizeRowDataByColumnDataType; appendRow
 * and insertRow do the same for blank rows. The column metadata passed to the constructor drives
 * everything else, and moves are built from adjacent swaps on the view. Row indices are 0-based
 * inside the class, but getSelectedRows, checkRequired and the repeat checks report 1-based
 * numbers.
 */
package com.solvovex.framework.taglib.sgrid.gridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * grid数据源类
 *
 */
public class GridDataSource implements Serializable
{
	/**
	 * Lock object for fillData. A string literal is interned by the JVM, so every GridDataSource
	 * instance locks this same object, and fills on different grids wait for each other.
	 */
	private final String signal = "__signal"; //线程同步关键字常量值

	/**
	 * 字符型
	 */
	public static final String COLUMN_TYPE_STRING = "string";

	/**
	 * 数字型
	 */
	public static final String COLUMN_TYPE_NUMBER = "number";

	/**
	 * 日期型
	 */
	public static final String COLUMN_TYPE_DATE = "date";

	/**
	 * 复选框型
	 */
	public static final String COLUMN_TYPE_CHECKBOX = "checkbox";

	/**
	 * Hidden key that holds each row's selection as a Boolean. fillData, appendRow and insertRow
	 * put it on their rows, the select and unselect methods write it, and doToJson always emits
	 * it.
	 */
	private static final String SELECTED_STATE_COLUMN_KEY = "_row_selected";

	/**
	 * Grid数据
	 */
	private DSView dataSource;
	
	/**
	 * Grid名称
	 */
	private String name = null;
	
	/**
	 * Grid标题
	 */
	private String title = null;
	
	/**
	 * Grid列定义（key:列名称，value:列类型）
	 */
	private HashMap<String, String> columConfig = null; //key:列名称，value:列类型
	
	/**
	 * Grid列表头名称定义
	 */
	private HashMap<String, String> columNames = null; //列名称
	
	/**
	 * Grid必填列
	 */
	private ArrayList<String> requriedColumn = null;
	
	/**
	 * Grid求和列名称
	 */
	private ArrayList<String> sumColumn = null;
	
	/**
	 * Grid最大值列名称
	 */
	private ArrayList<String> maxColumn = null;
	
	/**
	 * Grid最小值列名称
	 */
	private ArrayList<String> minColumn = null;
	
	/**
	 * Grid平均值列名称
	 */
	private ArrayList<String> averageColumn = null;
	
	/**
	 * Grid列的数据类型（key:列名称，value:数据类型）
	 */
	private HashMap<String, String> columType = null;
	
	/**
	 * Grid日期类型列数据掩码
	 */
	private HashMap<String, String> dateColumnSourceMask = null;

	private static final long serialVersionUID = 6600998722170775302L;
	/**
	 * Set and read only through setCurrentRowNumber and getCurrentRowNumber; any int is accepted,
	 * with no range check.
	 */
	private int currentRowPoint; //循环标记指针

	/**
	 * The constructor stores each collection by reference, so the grid and the caller share them;
	 * addRequiredColumn and removeRequiredColumn change the very list passed as requriedColumn.
	 * name and title are set later through setters, and dataSource stays null until fillData or
	 * clear runs.
	 */
	public GridDataSource(HashMap<String, String> columConfig, HashMap<String, String> columNames,
												ArrayList<String> requriedColumn, ArrayList<String> sumColumn, 
												ArrayList<String> maxColumn, ArrayList<String> minColumn,
												ArrayList<String> averageColumn, HashMap<String, String> columType, HashMap<String, String> dateColumnSourceMask)
	{
		// columConfig maps a column name to its type and is read only by calculateSum and
		// calculateSelectedSum. columType drives normalization, setCellValue, isRowEmpty and
		// checkRequired. The two maps are consulted independently of each other.
		this.columConfig = columConfig;
		this.requriedColumn = requriedColumn;
		this.sumColumn = sumColumn;
		this.maxColumn = maxColumn;
		this.minColumn = minColumn;
		this.averageColumn = averageColumn;
		// The keys of columNames decide which cells doToJson writes out and which cells isRowEmpty
		// inspects, and they limit the names that addRequiredColumn and removeRequiredColumn
		// accept.
		this.columNames = columNames;
		this.columType = columType;
		// dateColumnSourceMask gives, for each date column, the pattern used to parse String or
		// Number source values in normalizeCellDataByDataType.
		this.dateColumnSourceMask = dateColumnSourceMask;
	}

	/**
	 * Rewrites the row in place: every column named in columType has its current value replaced by
	 * the converted one, so a typed column missing from the source row receives its default, such
	 * as "" or 0. Columns outside columType are left alone. A conversion error stops the loop, and
	 * the columns already handled stay rewritten.
	 */
	private void normalizeRowDataByColumnDataType(DataObject rowData) throws AppException
	{
		if (rowData == null)
		{
			throw new AppException("normalizeRowDataByColumnDataType传入的参数【rowData】为null，请检查!");
		}

		if (columType.size() > 0)
		{
			Iterator<String> it = columType.keySet().iterator();
			while (it.hasNext())
			{
				String colName = it.next();
				String colType = columType.get(colName);

				// getObject with a null default sends an absent cell into the conversion as null,
				// and that is what turns it into the type's default value.
				rowData.put(colName, normalizeCellDataByDataType(colName, rowData.getObject(colName, null), colType));
			}
		}
	}
	
	/**
	 * 对rawData的数据类型进行转换
	 * @param colName 列名
	 * @param rawData 需要进行数据类型转换的数据
	 * @param type 将rawData中的数据转换为type所描述的数据类型
	 * @return 转换后的数据
	 * @throws AppException
	 */
	@SuppressWarnings("deprecation")
	private Object normalizeCellDataByDataType(String colName, Object rawData, String type) throws AppException
	{
		// Returns the value to store for one cell; a type string that matches no branch returns
		// rawData unchanged. Checkbox yields "0" or "1". String turns null into "" and Integer,
		// Double or BigDecimal into text. Date turns blank into null and parses String or Number
		// with the column's mask. Number turns null or blank into Integer 0 and only validates
		// other strings. Example: a number cell "12.5" comes back as the String "12.5", and " "
		// comes back as 0.
		if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(type))// 复选框型
		{
			// rawData中的值为空，则返回0
			if (rawData == null)
			{
				// 填"0"
				rawData = "0";
			}
			else
			{
				// 仅支持String类型
				if (!(rawData instanceof String))
				{
					// Any non-String value, even Integer 1, is refused here rather than converted.
					throw new AppException("Grid中的<ng:gridCheckbox>列【" + colName
							+ "】能接收的数据只能选自于【\"\"、null、\"0\"、\"1\"】，当前值为【" + rawData + "】，请检查!");
				}
				else
				{
					String t = (String) rawData;

					// Only the exact text "1" marks a checked box; "", "true" and " 1" all become
					// "0".
					if (!"1".equals(t))
					{
						// 除了值为1的，其余均填"0"
						rawData = "0";
					}
				}
			}
		}
		else if (COLUMN_TYPE_STRING.equalsIgnoreCase(type))// 字符型
		{
			// rawData中的值为空，填""
			if (rawData == null)
			{
				rawData = "";
			}
			else if (!(rawData instanceof String))
			{
				// 对一般的数据进行toString操作:包括Integer、Double、BigDecimal
				if (rawData instanceof Integer)
				{
					// Other non-String types, such as Long or Date, fall through and keep their
					// original object.
					rawData = Integer.toString(((Integer) rawData).intValue());
				}
				else if (rawData instanceof Double)
				{
					rawData = Double.toString(((Double) rawData).doubleValue());
				}
				else if (rawData instanceof BigDecimal)
				{
					rawData = ((BigDecimal) rawData).toString();
				}
			}
		}
		else if (COLUMN_TYPE_DATE.equalsIgnoreCase(type))// 日期型
		{
			// A null date stays null. Values of types other than String, Date and Number pass
			// through unchanged.
			if (rawData != null)
			{
				if (rawData instanceof String)
				{
					String t = (String) rawData;

					// 源数据为空，则返回null
					if ("".equals(t.trim()))
					{
						rawData = null;
					}
					// 源数据不空，对其进行处理
					else
					{
						// 获取日期列数据掩码
						String sourceMask = dateColumnSourceMask.get(colName);

						// 源数据掩码为空时候，抛出异常来提醒开发者设置好日期数据掩码
						if (sourceMask == null || "".equals(sourceMask))
						{
							// Blank strings have already become null above, so a missing mask
							// fails only for non-blank data.
							throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName
									+ "】的日期数据来源为String类型，但未在标签上配置【sourceMask】属性，请检查!");
						}
						else
						{
							// DateUtil.stringToDate parses the text with the column's sourceMask.
							// On failure the AppException it raises is replaced by one that names
							// the column, the HTML-escaped value and the mask.
							try
							{
								// 将String型日期数据转换为日期型数据
								rawData = DateUtil.stringToDate(t, sourceMask);
							}
							catch (AppException em)
							{
								// 转义字符
								t = FormUtil.escapeHTMLCharacterEntities(t);

								// 转换失败时抛出异常，提醒开发者设置好日期数据掩码
								throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName + "】，将数据【" + t
										+ "】按照sourceMask【" + sourceMask
										+ "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
							}

						}
					}
				}
				else if (rawData instanceof Date)
				{
					// 已是日期型数据，无需转换
				}
				else if (rawData instanceof Number)
				{
					// A Number is parsed through its toString text with the same mask; an Integer,
					// for example, becomes its plain decimal digits, and the mask must match those
					// digits.
					String t = rawData.toString();

					// 源数据为空，则返回null
					if ("".equals(t.trim()))
					{
						rawData = null;
					}
					// 源数据不空，对其进行处理
					else
					{
						// 获取日期列数据掩码
						String sourceMask = dateColumnSourceMask.get(colName);

						// 源数据掩码为空时候，抛出异常来提醒开发者设置好日期数据掩码
						if (sourceMask == null || "".equals(sourceMask))
						{
							throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName
									+ "】的日期数据来源为Number类型，但未在标签上配置【sourceMask】属性，请检查!");
						}
						else
						{
							try
							{
								// What happens when parsing fails depends on
								// ThemeNames.THEME_TYPE: the default theme throws, ext stores
								// null, and any other theme keeps the original Number in the cell.
								rawData = DateUtil.stringToDate(t, sourceMask);
							}
							catch (AppException em)
							{
								// 仅在default主题下才抛出异常，目的在于提醒开发者设置好时间格式
								if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
								{
									t = FormUtil.escapeHTMLCharacterEntities(t);

									throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName + "】，将数据【"
											+ t + "】按照sourceMask【" + sourceMask
											+ "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
								}
								else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
								{
									// 在EXT主题下，不进行错误的处理
									rawData = null;
								}

							}
						}
					}

				}
			}
		}
		else if (COLUMN_TYPE_NUMBER.equalsIgnoreCase(type)) //数字型（Number类型）
		{
			// 源数据为空，则返回0，便于grid求和计算
			if (rawData == null)
			{
				// Integer 0 is stored, not Double, so getCellValue later reports this cell as "0".
				rawData = 0;
			}
			// 源数据为String，进行其转换
			else if (rawData instanceof String)
			{
				String t = (String) rawData;

				// 源数据为空字符串，则返回0，便于grid求和计算
				if ("".equals(t.trim()))
				{
					rawData = 0;
				}
				// 源数据不空，检查能否转换为Number
				else
				{
					// 判断是否能够转成Number型
					try
					{
						// The parsed Double is discarded. The call only rejects text that
						// StringUtil.stringToDouble cannot read, and the cell keeps its String
						// form.
						StringUtil.stringToDouble(t);
					}
					catch (AppException em)
					{
						t = FormUtil.escapeHTMLCharacterEntities(t);

						throw new AppException("Grid中的<ng:gridTextInput>数字类型列【" + colName + "】，数据【" + t
								+ "】不能转为Number类型，请检查!");
					}
				}
			}
		}

		return rawData;
	}
	
	/**
	 * 设置当前行的行号
	 * @param currentRowNumber 当前行的行号
	 * @return 当前行的行号
	 */
	public int setCurrentRowNumber(int currentRowNumber)
	{
		// Stores the number as given, with no range check, and returns the same number.
		currentRowPoint = currentRowNumber;
		return currentRowPoint;
	}
	
	/**
	 * 获取当前行的行号
	 * @return 当前行的行号
	 */
	public int getCurrentRowNumber()
	{
		return currentRowPoint;
	}

	/**
	 * 获取行的DataStore
	 * @param startRowNumber 指定的起始行号
	 * @param endRowNumber 指定的结束行号
	 * @return 行的DataStore
	 * @throws AppException
	 */
	public DataStore getRowsDS(int startRowNumber, int endRowNumber) throws AppException
	{
		// Bounds are 0-based and inclusive. An end past the data is pulled back to the last row,
		// so with 10 rows the call (5, 20) returns rows 5 to 9. A start above the clamped end adds
		// no rows.
		DataStore vds = new DataStore(endRowNumber - startRowNumber);

		// 检查传入的结束行号是否超出数据行数，若超出则将结束行号置为最后一行行号
		if (endRowNumber >= dataSource.size())
		{
			endRowNumber = dataSource.size() - 1;
		}
		
		// 将指定的行号范围内的数据添加到结果DataStore中
		for (int i = startRowNumber; i <= endRowNumber; i++)
		{
			vds.addRow(dataSource.getRow(i));
		}

		return vds;
	}
	
	/**
	 * 获取分页行
	 * @param startRowNumber 指定的起始行号
	 * @param endRowNumber 指定的结束行号
	 * @return 分页行
	 * @throws AppException
	 */
	public String getPagedRows(int startRowNumber, int endRowNumber) throws AppException
	{
		// 根据起始行号与结束行号获取对应的行DataStore
		DataStore resultDS = getRowsDS(startRowNumber, endRowNumber);

		// 将获取的行DataSource返回为JSON格式
		JSONObject json = new JSONObject();

		try
		{
			// total is the number of rows in the whole grid, as the pager needs; rows holds this page.
			json.put("total", dataSource.rowCount());
			// rows is built by DataStore.toJSON, not by this class's toJson, so its shape is
			// whatever that method produces rather than the columNames view; getRows uses toJson
			// instead.
			json.put("rows", new JSONArray(resultDS.toJSON()));

			return json.toString();
		}
		catch (JSONException e)
		{
			// The JSONException is rethrown as an AppException that carries only its message.
			throw new AppException("构造json信息出错，错误信息为：" + e.getMessage());
		}
	}

	/**
	 * 获取行
	 * @param startRowNumber 指定的起始行号
	 * @param endRowNumber 指定的结束行号
	 * @return 行
	 * @throws AppException
	 */
	public String getRows(int startRowNumber, int endRowNumber) throws AppException
	{
		// Produces a JSON array of row objects through toJson, holding only the columNames keys
		// and _row_selected.
		return (toJson(getRowsDS(startRowNumber, endRowNumber)));
	}
	
	/**
	 * 获取指定行的数据
	 * @param rowNumber 指定的行号
	 * @return 指定行的数据（Json格式）
	 * @throws AppException
	 */
	public String getRow(int rowNumber) throws AppException
	{
		// The result is still an array: getRow(0) gives an array with one object in it.
		return getRows(rowNumber, rowNumber);
	}
	
	/**
	 * 根据指定的行号和列名称获取Grid中的单元格值
	 * @param rowNumber 指定的行号
	 * @param colName 指定的列名称
	 * @return Grid中的单元格值（String类型）
	 * @throws AppException
	 */
	public String getCellValue(int rowNumber, String colName) throws AppException
	{
		// Column names are lower-cased before the lookup, so "AMT" and "amt" read the same cell.
		colName = colName.toLowerCase();
		DataObject row = dataSource.getRow(rowNumber);

		Object cellValue = row.getObject(colName, "");

		// getObject's default covers an absent key, and this check covers a key that is present
		// but null; both read as "".
		if (cellValue == null)
		{
			cellValue = "";
		}

		String strCellValue = null;

		if (cellValue instanceof Date)
		{
			Date dateValue = (Date) cellValue;
			// Dates become 14-digit yyyyMMddHHmmss text. setCellValue parses this same pattern and
			// doToJson emits it, so a value read here can be written back unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			strCellValue = sdf.format(dateValue);
		}
		else
		{
			// Other values use toString, so Integer 0 gives "0" and Double 0 gives "0.0".
			// isRowEmpty and checkRequired compare against exactly these texts.
			strCellValue = cellValue.toString();
		}

		return strCellValue;
	}
	
	/**
	 * 获取所有的DataStore
	 * @return 所有的DataStore
	 * @throws AppException
	 */
	public DataStore getAllDS() throws AppException
	{
		// Builds a new store of row.clone() results. Sorting the returned store, as calculateMax
		// and calculateMin do, leaves the grid's own row order untouched.
		DataStore allRows = new DataStore();
		for (DataObject row : dataSource)
		{
			allRows.addRow(row.clone());
		}

		return allRows;
	}

	/**
	 * 获取选中的行集
	 * @return 选中的行集
	 * @throws AppException
	 */
	public DataStore getSelectedDS() throws AppException
	{
		// Keeps grid order and collects clones of the rows whose _row_selected reads true.
		DataStore selectedRows = new DataStore();
		for (DataObject row : dataSource)
		{
			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY))
			{
				selectedRows.addRow(row.clone());
			}
		}

		return selectedRows;
	}

	/**
	 * 获取当前行集（返回选中的行）
	 * @return 选中的行集
	 * @throws AppException
	 */
	public DataStore getCurrentRowDS() throws AppException
	{
		// Uses the same selected-row test as getSelectedDS and returns clones in grid order.
		DataStore selectedRows = new DataStore();
		for (DataObject row : dataSource)
		{
			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY))
			{
				selectedRows.addRow(row.clone());
			}
		}

		return selectedRows;
	}

	/**
	 * 获取选中行集的行号，多个行号以数组形式输出（JSON格式数据）
	 * @return 选中行集的行号,输出格式为JSON
	 * @throws AppException
	 */
	public String getSelectedRows() throws AppException
	{
    	// Reports 1-based positions: if rows 0 and 2 are selected the result is "[1,3]", and with
    	// no selection it is "[]".
    	JSONArray selectedRowsNum = new JSONArray();
		DataObject row = new DataObject();

		for (int i = 0; i < dataSource.size(); i++)
		{
			row = dataSource.get(i);
			if (row.getBoolean(SELECTED_STATE_COLUMN_KEY))
			{
				selectedRowsNum.put(i+1);
			}
		}

		return selectedRowsNum.toString();
	}

	/**
	 * 获取所有行的JSON数据
	 * @return 所有行的JSON数据
	 * @throws AppException
	 */
	public String getAllRowData() throws AppException
	{
		// Serializes every row through toJson, so only the columNames keys and the selection flag
		// appear.
		return toJson(dataSource);
	}

	/**
	 * 获取选中行的JSON数据
	 * @return 选中行的JSON数据
	 * @throws AppException
	 */
	public String getSelectedRowData() throws AppException
	{
		// Same shape as getAllRowData, limited to the selected rows.
		return toJson(getSelectedDS());
	}

	/**
	 * 获取行数
	 * @return 行数
	 */
	public int getRowCount()
	{
		return dataSource.rowCount();
	}

	/**
	 * 获取选中的行数
	 * @return 选中的行数
	 * @throws AppException
	 */
	public int getSelectedRowCount() throws AppException
	{
		// 获取选中的行DataStore
		DataStore ds = getSelectedDS();

		// Counts by building the selected store, which clones every selected row.
		return ds.size();
	}
	
	/**
	 * 对Grid进行数据填充
	 * @param rows 需要填充的数据（DataStore类型）
	 * @return 填充后Grid中的数据行数
	 * @throws AppException
	 */
	public int fillData(DataStore rows) throws AppException
	{
		// The caller's DataStore is changed in place and then wrapped. Each row's flag becomes a
		// Boolean, where missing means false, and every typed cell is converted before the view is
		// built. A conversion error therefore leaves dataSource as it was, while the rows already
		// processed stay changed.
		synchronized (signal)
		{
			for (DataObject row : rows)
			{
				Boolean selected = row.getBoolean(SELECTED_STATE_COLUMN_KEY, false);
				row.put(SELECTED_STATE_COLUMN_KEY, selected);
				
				normalizeRowDataByColumnDataType(row);
			}

			// The new view replaces all previous data; selections made on the old rows are not
			// carried over.
			dataSource = new DSView(rows);
		}

		// The count is read after the synchronized block has been left.
		return dataSource.rowCount();
	}
	
	/**
	 * 根据行号和列名称配置Grid中相应单元格的值
	 * @param rowIndex 指定的行号
	 * @param colName 指定的列名称
	 * @param value 需要配置的值
	 * @throws AppException
	 */
	public void setCellValue(int rowIndex, String colName, String value) throws AppException
	{
		// rowIndex is 0-based. Only the lower bound is checked here; an index past the end is left
		// to dataSource.put.
		if (rowIndex < 0)
		{
			throw new AppException("GridDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
		}

		if (colName == null || "".equals(colName))
		{
			throw new AppException("GridDataSource.setCellValue入参【colName】不能为空，请检查!");
		}

		try
		{
			// Lower-casing matches getCellValue, so both the type lookup and the write use the
			// lower-case name. A column with no entry in columType matches no branch, and nothing
			// is written.
			colName = colName.toLowerCase();

			String colDataType = columType.get(colName);

			// A checkbox accepts "0" or "1", and null or "" becomes "0"; any other text throws
			// before anything is written.
			if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colDataType))
			{
				if (value != null && !"".equals(value))
				{
					if ("0".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value))
					{
					}
					else
					{
						throw new AppException("gridCheckbox列【" + colName + "】识别不了即将填充的值【" + value
								+ "】，请检查! gridCheckbox列能识别的值只能是【\"0\"、\"1\"、null、\"\"】中的一种!");
					}
				}
				else
				{
					value = "0";
				}

				dataSource.put(rowIndex, colName, value);
			}
			else if (COLUMN_TYPE_DATE.equalsIgnoreCase(colDataType))
			{
				if (value == null || "".equals(value))
				{
					dataSource.put(rowIndex, colName, null);
				}
				else
				{
					// Non-empty date text must be 14-digit yyyyMMddHHmmss, the format that
					// getCellValue produces.
					Date dateValue = DateUtil.stringToDate(value, "yyyyMMddHHmmss");

					dataSource.put(rowIndex, colName, dateValue);
				}
			}
			else if (COLUMN_TYPE_NUMBER.equals(colDataType))
			{
				// Empty input stores Double 0.0, so getCellValue then reports the cell as "0.0".
				Double doubleValue = 0.0;

				if (!(value == null || "".equals(value)))
				{
					doubleValue = StringUtil.stringToDouble(value);
				}

				dataSource.put(rowIndex, colName, doubleValue);
			}
			else if (COLUMN_TYPE_STRING.equals(colDataType))
			{
				if (value == null || "".equals(value))
				{
					value = "";
				}

				dataSource.put(rowIndex, colName, value);
			}
		}
		catch (AppException ex)
		{
			// A conversion failure is rethrown with the 1-based row number, the column and the
			// value, keeping the original as the cause. Every throw happens before put, so the
			// cell keeps its old value.
			throw new AppException("处理第【" + (rowIndex + 1) + "】行，【" + colName + "】列，【" + value + "】数据时发生异常!",
					ex);
		}
	}
	
	/**
	 * 在Grid尾部追加一行
	 * @return 追加行后Grid中数据行总数
	 * @throws AppException
	 */
	public int appendRow() throws AppException
	{
		// A blank row gets selection false and is then normalized, so typed columns start at their
		// defaults: checkbox "0", string "", number 0. Date columns stay null.
		DataObject newRow = new DataObject();
		newRow.put(SELECTED_STATE_COLUMN_KEY, new Boolean(false));
		normalizeRowDataByColumnDataType(newRow);

		dataSource.appendRow(newRow);

		// Returns the new row count, so the appended row's index is the result minus one.
		return dataSource.rowCount();
	}

	/**
	 * 在本方法指定的行前插入一行
	 * @param rowNumber 待插入的目标行行号
	 * @return 待插入的目标行行号
	 * @throws AppException
	 */
	public int insertRow(int rowNumber) throws AppException
	{
		// rowNumber is passed unchanged to dataSource.insertRow and returned as given. The new row
		// gets the same defaults as appendRow.
		DataObject newRow = new DataObject();
		newRow.put(SELECTED_STATE_COLUMN_KEY, new Boolean(false));
		normalizeRowDataByColumnDataType(newRow);

		dataSource.insertRow(rowNumber, newRow);

		return rowNumber;
	}

	/**
	 * 向上移动一行
	 * @param rowIndex 带移动行的行号
	 * @return 移动行后的行号
	 */
	public int moveUp(int rowIndex)
	{
		// 判断需要移动的行是否为第一行
		if (rowIndex == 0)
		{
			return rowIndex;
		}

		// One adjacent swap. The row's new index is returned so the caller can keep tracking it;
		// moveUp(3) returns 2.
		swap(rowIndex, rowIndex - 1);

		return rowIndex - 1;
	}

	/**
	 * 向下移动一行
	 * @param rowIndex 带移动行的行号
	 * @return 移动行后的行号
	 */
	public int moveDown(int rowIndex)
	{
		// 判断需要移动的行是否为最后一行
		if (rowIndex == dataSource.rowCount() - 1)
		{
			return rowIndex;
		}

		// The last row cannot move further down. Otherwise one swap moves the row, and its index
		// plus one is returned.
		swap(rowIndex, rowIndex + 1);

		return rowIndex + 1;
	}

	/**
	 * 移动行到第一行
	 * @param rowIndex 带移动行的行号
	 * @return 移动行后的行号
	 */
	public int moveTop(int rowIndex)
	{
		// 判断需要移动的行是否为第一行
		if (rowIndex == 0)
		{
			return rowIndex;
		}

		// The row bubbles up one swap at a time, which keeps the other rows in order: rows A,B,C,D
		// with moveTop(2) give C,A,B,D.
		for (int i = rowIndex; i > 0; i--)
		{
			swap(i, i - 1);
		}

		return 0;
	}

	/**
	 * 移动行到最后一行
	 * @param rowIndex 带移动行的行号
	 * @return 移动行后的行号
	 */
	public int moveBottom(int rowIndex)
	{
		// 判断需要移动的行是否为最后一行
		if (rowIndex == dataSource.rowCount() - 1)
		{
			return rowIndex;
		}

		// The row bubbles down to the end and the others keep their order: rows A,B,C,D with
		// moveBottom(1) give A,C,D,B.
		for (int i = rowIndex; i < dataSource.rowCount() - 1; i++)
		{
			swap(i, i + 1);
		}

		return dataSource.rowCount() - 1;
	}

	/**
	 * 交换指定两行的数据
	 * @param i 第一个指定行的行号
	 * @param j 第二个指定行的行号
	 */
	private void swap(int i, int j)
	{
		// Collections.swap treats the view as a List, so every move method here reorders the view
		// itself.
		Collections.swap(dataSource, i, j);
	}

	/**
	 * 删除指定行的数据
	 * @param rowNumber 带删除数据的行号
	 * @return 删除数据所在行的行号
	 * @throws AppException
	 */
	public int deleteRow(int rowNumber) throws AppException
	{
		// Returns the index it was given, not a new row count.
		dataSource.deleteRow(rowNumber);
		return rowNumber;
	}

	/**
	 * 删除空行
	 * @return 删除空行后的Grid数据
	 * @throws AppException
	 */
	public DataStore deleteEmptyRows() throws AppException
	{
		// 从最后一行开始，依次向上进行空行的判断，发现空行后，进行删除
		for (int i = dataSource.rowCount() - 1; i >= 0; i--)
		{
			// 删除空行
			if (isRowEmpty(i))
			{
				// The loop walks from the last row upward, so a deletion only shifts rows that
				// have already been checked and no row is skipped.
				deleteRow(i);
			}
		}

		// Returns the view itself, not a copy.
		return dataSource;
	}

	/**
	 * 判断指定行是否为空行
	 * @param rowIndex 待判断行的行号
	 * @return 若指定行为空行则返回true，否则返回false
	 * @throws AppException
	 */
	private boolean isRowEmpty(int rowIndex) throws AppException
	{
		// Only columns listed in columNames are tested, each judged by its columType entry, and a
		// column with no type never makes the row count as filled. getCellValue returns text, so a
		// Date column reads as 14 digits and always counts as filled.
		Set<?> keySet = columNames.keySet();
		Iterator<?> iterator = keySet.iterator();

		while (iterator.hasNext())
		{
			String columnName = (String) iterator.next();

			// 获取指定行和列的单元格值
			Object cellValue = getCellValue(rowIndex, columnName);

			String colType = columType.get(columnName);

			if (COLUMN_TYPE_STRING.equalsIgnoreCase(colType))
			{
				if (!(cellValue == null || "".equals(cellValue)))
				{
					return false;
				}
			}
			else if (COLUMN_TYPE_DATE.equalsIgnoreCase(colType))
			{
				if (!(cellValue == null || "".equals(cellValue)))
				{
					return false;
				}
			}
			else if (COLUMN_TYPE_NUMBER.equalsIgnoreCase(colType))
			{
				// A number cell counts as empty only when its text is "", "0.0" or "0", that is, a
				// Double or Integer zero.
				if (!(cellValue == null || "".equals(cellValue) || "0.0".equals(cellValue) || "0".equals(cellValue)))
				{
					return false;
				}
			}
			else if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType))
			{
				// A checkbox makes the row non-empty only when its text is "1".
				if ("1".equalsIgnoreCase(cellValue.toString()))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 清空Grid数据
	 * @throws AppException
	 */
	public void clear() throws AppException
	{
		// Replaces the view with a new empty one instead of emptying the old one. This also lets a
		// grid start without fillData.
		dataSource = new DSView(new DataStore());
	}

	/**
	 * 选中所有行
	 * @throws AppException
	 */
	public void selectAll() throws AppException
	{
		// The guard matters: on an empty grid, selectByRange(0, -1) would throw because from
		// exceeds to.
		if (dataSource.rowCount() > 0)
		{
			selectByRange(0, dataSource.rowCount() - 1);
		}
	}

	/**
	 * 选中指定的行(根据行号)
	 * @param from 指定的起始行号
	 * @param to 指定的结束行号
	 * @throws AppException
	 */
	public void selectByRange(int from, int to) throws AppException
	{
		// Bounds are 0-based and inclusive and must satisfy 0 <= from <= to < rowCount. With 5
		// rows, (1, 4) selects four rows, and (1, 5) throws before any row is marked.
		if (from < 0)
		{
			throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
		}

		if (to >= dataSource.rowCount())
		{
			throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数[" + dataSource.rowCount() + "]。");
		}

		if (from > to)
		{
			throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from + "]。");
		}

		for (int i = from; i <= to; i++)
		{
			dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
		}
	}

	/**
	 * 取消选择所有行
	 * @throws AppException
	 */
	public void unselectAll() throws AppException
	{
		if (dataSource.rowCount() > 0)
		{
			unselectByRange(0, dataSource.rowCount() - 1);
		}
	}

	/**
	 * 取消选择指定的行(根据行号)
	 * @param from 指定的起始行号
	 * @param to 指定的结束行号
	 * @throws AppException
	 */
	public void unselectByRange(int from, int to) throws AppException
	{
		// The same checks as selectByRange run before any row is changed.
		if (from < 0)
		{
			throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
		}

		if (to >= dataSource.rowCount())
		{
			throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数[" + dataSource.rowCount() + "]。");
		}

		if (from > to)
		{
			throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from + "]。");
		}

		for (int i = from; i <= to; i++)
		{
			dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
		}

	}

	/**
	 * 反选所有行
	 * @throws AppException
	 */
	public void invertSelect() throws AppException
	{
		// Each row's flag is read and written back negated, so rows flagged true,false,false end
		// as false,true,true.
		for (int i = 0; i < dataSource.rowCount(); i++)
		{
			// 获取指定行的选择状态
			boolean selected = dataSource.getBoolean(i, SELECTED_STATE_COLUMN_KEY);

			// 将当前行的选择状态反向
			if (selected)
			{
				dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
			}
			else
			{
				dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
			}
		}
	}

	/**
	 * 选中的数据行(根据数组指定的行号指示)
	 * @param rowNumbers 表示需要选中行的行号数组
	 * @throws AppException
	 */
	public void selectByArray(ArrayList<Integer> rowNumbers) throws AppException
	{
		// 遍历所需要选中的数据行
		for (Integer rowNumber : rowNumbers)
		{
			// 选中指定的数据行
			selectRow(rowNumber);
		}
	}

	/**
	 * 取消选中的数据行(根据数组指定的行号指示)
	 * @param rowNumbers 表示需要取消选中行的行号数组
	 * @throws AppException
	 */
	public void unselectByArray(ArrayList<Integer> rowNumbers) throws AppException
	{
		// 遍历所需要取消选中的数据行
		for (Integer rowNumber : rowNumbers)
		{
			// 取消选中指定的数据行
			unselectRow(rowNumber);
		}
	}

	/**
	 * 选中指定的数据行(根据行号)
	 * @param rowNumber 需要选中行的行号
	 * @throws AppException
	 */
	public void selectRow(int rowNumber) throws AppException
	{
		// 判断指定选中的数据行是否存在
		if (rowNumber < 0 || rowNumber >= dataSource.rowCount())
		{
			// Valid numbers run from 0 to rowCount-1; a rowNumber equal to rowCount is refused
			// too.
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount()
					+ "]。");
		}

		// 选中所需中的数据行
		dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, true);
	}

	/**
	 * 取消选中指定的数据行(根据行号)
	 * @param rowNumber 需要取消选中行的行号
	 * @throws AppException
	 */
	public void unselectRow(int rowNumber) throws AppException
	{
		// 判断指定选中的数据行是否存在
		if (rowNumber < 0 || rowNumber >= dataSource.rowCount())
		{
			// Same bounds as selectRow; a valid row has its flag set to false.
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount()
					+ "]。");
		}

		// 取消选中所需中的数据行
		dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, false);
	}
	
	/**
	 * 判断指定行是否已被选中
	 * @param rowNumber 待判断行的行号
	 * @return 指定行已被选中则返回true，否则返回false
	 * @throws AppException
	 */
	public boolean isRowSelected(int rowNumber) throws AppException
	{
		// 判断指定选中的数据行是否存在
		if (rowNumber < 0 || rowNumber >= dataSource.rowCount())
		{
			// Same bounds as selectRow; a valid row returns its stored flag.
			throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount()
					+ "]。");
		}

		// 返回当前指定行的选择状态
		return dataSource.getBoolean(rowNumber, SELECTED_STATE_COLUMN_KEY);
	}

	/**
	 * 检查必填项
	 * @param para 检查参数（scope：检查范围，值为all或selected；columnZeroDisplayAsEmptyInfo：各列0值是否视为空的JSON信息）
	 * @return json字符串，检查结果内容
	 * @throws BusinessException
	 * @throws AppException
	 * @throws JSONException
	 */
	public String checkRequired(DataObject para) throws BusinessException, AppException, JSONException
	{
		// Scans rows in order and, within each row, the required columns in list order, then
		// reports only the first missing cell as JSON: rownum (1-based), colname, colhead from
		// columNames, title and checkresult false. If nothing is missing it returns
		// {"checkresult":true}. Example: with required [amt], zero-as-empty on and row index 2
		// holding 0, the result has rownum 3.
		String gridTitle = "";

		if (title != null && !"".equals(title))
		{
			// The title is wrapped in 【】 for the message; with no title the field is "".
			gridTitle = "【" + title + "】";
		}

		String scope = para.getString("scope");
		String columnZeroDisplayAsEmptyInfo = para.getString("columnZeroDisplayAsEmptyInfo");

		// columnZeroDisplayAsEmptyInfo must be JSON object text, and it is parsed before scope is
		// checked, so bad JSON fails even for an unknown scope. It needs a boolean entry for every
		// required number column, because org.json getBoolean throws JSONException when the key is
		// absent.
		JSONObject o = new JSONObject(columnZeroDisplayAsEmptyInfo);
		JSONObject result = new JSONObject();

		// 检查全部数据的必填情况
		if ("all".equals(scope))
		{
			for (int i = 0; i < dataSource.rowCount(); i++)
			{
				for (int j = 0; j < requriedColumn.size(); j++)
				{
					String requriedColumnName = requriedColumn.get(j);

					Object cellValue = getCellValue(i, requriedColumnName);
					String colType = columType.get(requriedColumnName);

					if (COLUMN_TYPE_NUMBER.equals(colType))
					{
						Boolean zeroDisplayAsEmpty = o.getBoolean(requriedColumnName);

						// Zero counts as empty only when the column's flag is true; otherwise a 0
						// passes the required check.
						if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty)
						{
							cellValue = "";
						}
					}

					// getCellValue returns "" for absent or null cells, so this test catches both.
					if (cellValue == null || "".equals(cellValue))
					{
						result.put("rownum", i + 1);
						result.put("colname", requriedColumnName);
						result.put("colhead", columNames.get(requriedColumnName));
						result.put("title", gridTitle);
						result.put("checkresult", false);

						return result.toString();
					}
					else if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType))
					{
						// A required checkbox must be ticked: "0" fails the check just as an empty
						// cell does.
						if (cellValue.equals("0"))
						{
							result.put("rownum", i + 1);
							result.put("colname", requriedColumnName);
							result.put("colhead", columNames.get(requriedColumnName));
							result.put("title", gridTitle);
							result.put("checkresult", false);

							return result.toString();
						}
					}
				}
			}

			result.put("checkresult", true);

			return result.toString();
		}
		// 检查选中数据的必填情况
		else if ("selected".equals(scope))
		{
			for (int i = 0; i < dataSource.rowCount(); i++)
			{
				// Unselected rows are skipped entirely. rownum is still the row's position in the
				// whole grid, not its position among the selected rows.
				if (dataSource.getRow(i).getBoolean(SELECTED_STATE_COLUMN_KEY))
				{
					for (int j = 0; j < requriedColumn.size(); j++)
					{
						String requriedColumnName = requriedColumn.get(j);

						Object cellValue = getCellValue(i, requriedColumnName);
						String colType = columType.get(requriedColumnName);

						if (COLUMN_TYPE_NUMBER.equals(colType))
						{
							Boolean zeroDisplayAsEmpty = o.getBoolean(requriedColumnName);

							// For scope selected, both "0.0" and "0" count as zero.
							if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty)
							{
								cellValue = "";
							}
						}

						if (cellValue == null || "".equals(cellValue))
						{
							result.put("rownum", i + 1);
							result.put("colname", requriedColumnName);
							result.put("colhead", columNames.get(requriedColumnName));
							result.put("title", gridTitle);
							result.put("checkresult", false);

							return result.toString();
						}
						else if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType))
						{
							if (cellValue.equals("0"))
							{
								result.put("rownum", i + 1);
								result.put("colname", requriedColumnName);
								result.put("colhead", columNames.get(requriedColumnName));
								result.put("title", gridTitle);
								result.put("checkresult", false);

								return result.toString();
							}
						}
					}
				}
			}

			result.put("checkresult", true);

			return result.toString();
		}
		else
		{
			// Any other scope, including a missing one, throws.
			throw new AppException("入参仅支持all、selected!");
		}
	}

	/**
	 * 对传入的colList字段联合值进行重复性检查
	 * @param colList 传入的字段列表，多个字段之间以逗号分隔
	 * @param startRowIndex 检查的起始行号
	 * @return 重复行信息
	 * @throws AppException
	 */
	public String checkRepeatedKeys(String colList, int startRowIndex) throws AppException
	{
		// Returns JSON for the first repeat found, with srcRowNum for the earlier row and
		// dstRowNum for the later one, both 1-based, or null if there is none. Rows before
		// startRowIndex are neither checked nor used for matching.
		if (colList == null || "".equals(colList))
		{
			throw new AppException("Grid.checkRepeatedKeys方法的入参colList不能为空，请检查！");
		}

		// Column names are split on commas and trimmed, so "a, b" works. The key for a row is the
		// cell texts of those columns, each prefixed by its length, joined in order.
		String[] colNameArr = colList.split(",");

		// Maps each row key to the index of the first row that produced it.
		HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

		// If colList holds only commas, split returns an empty array, no keys are built and the
		// method returns null.
		for (int i = startRowIndex; i < dataSource.rowCount(); i++)
		{
			// 生成行标识
			if (colNameArr.length > 0)
			{
				String rowKey = "";

				for (int j = 0; j < colNameArr.length; j++)
				{
					String curColName = StringUtil.trim(colNameArr[j]);
					if (getCellValue(i, curColName) != null)
					{
						// The length prefix keeps keys distinct: cells "ab","c" give "2:ab1:c"
						// while "a","bc" give "1:a2:bc", though simply joining the texts would
						// turn both into "abc".
						rowKey += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
					}
				}

				if (rowFeature.containsKey(rowKey))
				{
					JSONObject json = new JSONObject();
					try
					{
						json.put("srcRowNum", rowFeature.get(rowKey) + 1);
						json.put("dstRowNum", i + 1);
						json.put("msg", "值相等");
						return json.toString();
					}
					catch (JSONException e)
					{
						new AppException(e);
					}
				}

				// This line is reached only for a new key, since a repeat returns above, so the
				// map keeps the first row for each key.
				rowFeature.put(rowKey, i);
			}
		}

		return null;
	}

	/**
	 * 对传入的colList字段联合值进行重复性检查(若字段联合值为空白，则忽略该行)
	 * @param colList 传入的字段列表，多个字段之间以逗号分隔
	 * @param startRowIndex 检查的起始行号
	 * @return 重复行信息
	 * @throws AppException
	 */
	public String checkRepeatedKeysIgnoreEmptyRows(String colList, int startRowIndex) throws AppException
	{
		// Works like checkRepeatedKeys, except that a row whose listed cells are all empty is
		// neither reported nor recorded.
		if (colList == null || "".equals(colList))
		{
			throw new AppException("Grid.checkRepeatedKeysIgnoreEmptyRows方法的入参colList不能为空，请检查！");
		}

		String[] colNameArr = colList.split(",");

		HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

		for (int i = startRowIndex; i < dataSource.rowCount(); i++)
		{
			// 生成行标识
			if (colNameArr.length > 0)
			{
				String rowKey = "";

				for (int j = 0; j < colNameArr.length; j++)
				{
					String curColName = StringUtil.trim(colNameArr[j]);
					if (getCellValue(i, curColName) != null)
					{
						rowKey += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
					}
				}

				// The pattern (0:)* matches a key made only of zero-length cells, such as "0:0:"
				// for two empty columns. A number cell holding 0 reads as "0" and adds "1:0", so
				// such a row is still compared.
				if (!rowKey.matches("(0:)*"))
				{
					if (rowFeature.containsKey(rowKey))
					{
						JSONObject json = new JSONObject();
						try
						{
							json.put("srcRowNum", rowFeature.get(rowKey) + 1);
							json.put("dstRowNum", i + 1);
							json.put("msg", "值相等");
							return json.toString();
						}
						catch (JSONException e)
						{
							new AppException(e);
						}
					}
					rowFeature.put(rowKey, i);
				}
			}
		}

		return null;
	}

	/**
	 * 设置Grid数据的过滤条件
	 * @param filter Grid数据的过滤条件
	 * @return Grid数据
	 * @throws AppException
	 */
	public DSView setFilter(String filter) throws AppException
	{
		// The filter string is handed to the view, which defines its syntax, and the same view
		// object is returned.
		dataSource.setFilter(filter);

		return dataSource;
	}

	/**
	 * 移除Grid数据的过滤条件
	 * @return Grid数据
	 * @throws AppException
	 */
	public DSView removeFilter() throws AppException
	{
		// The view drops its filter, and the same view object is returned.
		dataSource.removeFilter();
		return dataSource;
	}

	/**
	 * 计算所有需要合计列的合计值
	 * @return 合计过的所有列的合计值
	 * @throws AppException
	 */
	public DataObject calculateAllSum() throws AppException
	{
		// Builds one entry per name in sumColumn; an empty list gives an empty object, and a bad
		// column aborts the whole call.
		DataObject sumRes = new DataObject();
		
		for(String sumColumn : this.sumColumn){
			sumRes.put(sumColumn, calculateSum(sumColumn));
		}

		return sumRes;
	}

	/**
	 * 计算所指定列的合计值
	 * @param columnName 需要计算合计的列名称
	 * @return 计算得到的合计值
	 * @throws AppException
	 */
	public Double calculateSum(String columnName) throws AppException
	{
		// 检查所要计算合计的列是否存在
		if (!columConfig.containsKey(columnName))
		{
			// Existence is checked against columConfig, not columType. The name is not lower-cased
			// here, unlike in calculateSelectedSum, so it must match the key exactly as stored.
			throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
		}

		// The total is kept as a BigDecimal. Integer, Long, Double, BigDecimal and numeric String
		// values are added, other values such as "" or Boolean are skipped, and the result becomes
		// a Double only at the end.
		BigDecimal sum = new BigDecimal(0);

		// 遍历Grid数据，计算指定列的合计
		for (DataObject row : dataSource)
		{
			String columnType = columConfig.get(columnName);

			// The type check runs inside the row loop, so with no rows even a non-number column
			// returns 0.0.
			if (!COLUMN_TYPE_NUMBER.equals(columnType))
			{
				throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
			}
			else
			{
				Object value = row.getObject(columnName, "");
				
				if(value instanceof Integer){
					Integer intValue = (Integer)value;
					BigDecimal exactValue = new BigDecimal(intValue.intValue());
					sum = sum.add(exactValue);
				}else if(value instanceof Double){
					Double doubleValue = (Double)value;
					// new BigDecimal(double) keeps the exact binary value, so 0.1 adds
					// 0.1000000000000000055511151231257827..., and the final doubleValue() rounds
					// the total to the nearest double.
					BigDecimal exactValue = new BigDecimal(doubleValue.doubleValue());
					sum = sum.add(exactValue);
				}else if(value instanceof Long){
					Long longValue = (Long)value;
					BigDecimal exactValue = new BigDecimal(longValue.longValue());
					sum = sum.add(exactValue);
				}else if(value instanceof BigDecimal){
					BigDecimal exactValue = (BigDecimal)value;
					sum = sum.add(exactValue);
				}else if(value instanceof String){
					if(value != null && !"".equals(value)){
						try{
							// Double.parseDouble ignores surrounding whitespace, so " 12.5 " adds
							// 12.5.
							Double doubleValue = Double.parseDouble((String)value);
							BigDecimal exactValue = new BigDecimal(doubleValue.doubleValue());
							sum = sum.add(exactValue);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

			}
		}

		return sum.doubleValue();
	}

	/**
	 * 计算所有选中行需要合计的列的合计值
	 * @return 合计过的所有选中行列的合计值
	 * @throws AppException
	 */
	public DataObject calculateAllSelectedSum() throws AppException
	{
		// One entry per name in sumColumn, each summed over the selected rows only.
		DataObject sumResult = new DataObject();
		for(String sumColumn : this.sumColumn){
			sumResult.put(sumColumn, calculateSelectedSum(sumColumn));
		}
		
		return sumResult;
	}

	/**
	 * 计算所有选中行所指定列的合计值
	 * @param columnName 需要计算合计的列名称
	 * @return 计算得到的选中行合计值
	 * @throws AppException
	 */
	public Double calculateSelectedSum(String columnName) throws AppException
	{
		if (columnName == null || "".equals(columnName))
		{
			throw new AppException("calculateSelectedSum方法入参【columnName】不能为空，请检查!");
		}

		// The name is lower-cased before the lookup, so columConfig keys must be lower-case for
		// this method to find them.
		columnName = columnName.toLowerCase();

		// 检查所要计算合计的列是否存在
		if (!columConfig.containsKey(columnName))
		{
			throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
		}

		BigDecimal sum = new BigDecimal(0);

		// 遍历Grid数据行
		for (DataObject row : dataSource)
		{
			// 仅处理选中的行
			if (!row.getBoolean(SELECTED_STATE_COLUMN_KEY))
			{
				// Unselected rows are skipped before the type check, so with no selected rows a
				// non-number column also returns 0.0.
				continue;
			}

			String columnType = columConfig.get(columnName);

			if (!COLUMN_TYPE_NUMBER.equals(columnType))
			{
				throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
			}
			else
			{
				// Values are handled the same way as in calculateSum.
				Object value = row.getObject(columnName, "");
				
				if(value instanceof Integer){
					Integer intValue = (Integer)value;
					BigDecimal exactValue = new BigDecimal(intValue.intValue());
					sum = sum.add(exactValue);
				}else if(value instanceof Double){
					Double doubleValue = (Double)value;
					BigDecimal exactValue = new BigDecimal(doubleValue.doubleValue());
					sum = sum.add(exactValue);
				}else if(value instanceof Long){
					Long longValue = (Long)value;
					BigDecimal exactValue = new BigDecimal(longValue.longValue());
					sum = sum.add(exactValue);
				}else if(value instanceof BigDecimal){
					BigDecimal exactValue = (BigDecimal)value;
					sum = sum.add(exactValue);
				}else if(value instanceof String){
					if(value != null && !"".equals(value)){
						try{
							Double doubleValue = Double.parseDouble((String)value);
							BigDecimal exactValue = new BigDecimal(doubleValue.doubleValue());
							sum = sum.add(exactValue);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}

		return sum.doubleValue();
	}
	
	/**
	 * 转换为Json格式
	 * @param pds 待转换的数据
	 * @return Json数组字符串
	 * @throws AppException
	 */
	public String toJson(DataStore pds) throws AppException
	{
		try
		{
			// Each row goes through doToJson and is parsed back into a JSONObject, so the array
			// holds objects rather than quoted strings.
			JSONArray jArrData = new JSONArray();

			for (int i = 0; i < pds.size(); i++)
			{
				DataObject row = pds.getRow(i);

				JSONObject json = new JSONObject(doToJson(row));
				jArrData.put(json);
			}

			return jArrData.toString();
		}
		catch (JSONException ex)
		{
			// A JSONException is wrapped in an AppException.
			throw new AppException(ex);
		}

	}

	/**
	 * 将DataObject类型的数据转换为Json格式
	 * @param o 待转换的行数据
	 * @return Json对象字符串
	 * @throws AppException
	 */
	private String doToJson(DataObject o) throws AppException
	{
		try
		{
			// Writes one property per columNames key, whether or not the row holds that key, and
			// then the selection flag.
			JSONObject jobj = new JSONObject();

			Set<?> keySet = columNames.keySet();
			Iterator<?> iterator = keySet.iterator();

			while (iterator.hasNext())
			{
				String varName = (String) iterator.next();
				Object varValue = o.getObject(varName, null);

				// Absent and null cells both become "", so every column name appears in the
				// output.
				if (varValue == null)
				{
					jobj.put(varName, "");
				}
				// 如果是datastore
				else if (varValue instanceof DataStore)
				{
					jobj.put(varName, new JSONArray(((DataStore) varValue).toJSON()));
				}
				// 如果是数字
				else if (varValue instanceof Double)
				{
					// Double is tested before the general Number case; both write a JSON number.
					jobj.put(varName, ((Double) varValue).doubleValue());
				}
				else if (varValue instanceof Date)
				{
					// 如果是日期，统一转换为YYYYMMDDHH24MISS格式
					jobj.put(varName, DateUtil.FormatDate((Date) varValue, "yyyyMMddHHmmss"));

				}
				else if (varValue instanceof Number)
				{
					// Other numbers, such as Integer, Long or BigDecimal, also go in as JSON
					// numbers.
					jobj.put(varName, (Number) varValue);
				}
				else if (varValue instanceof Boolean)
				{
					jobj.put(varName, (Boolean) varValue);
				}
				else
				{
					// 其余都作为String处理
					jobj.put(varName, varValue.toString());
				}
			}

			// The flag is always written, with false as the default, so readers of the JSON can
			// rely on the key being there.
			if (o.containsKey(SELECTED_STATE_COLUMN_KEY))
			{
				jobj.put(SELECTED_STATE_COLUMN_KEY, o.getBoolean(SELECTED_STATE_COLUMN_KEY));
			}
			else
			{
				jobj.put(SELECTED_STATE_COLUMN_KEY, false);
			}

			return jobj.toString();
		}
		catch (JSONException e)
		{
			throw new AppException(e);
		}
	}

	/**
	 * 根据指定的排序条件对Grid数据进行排序
	 * @param sortStr 指定的排序条件
	 * @return 排序后的Grid数据
	 * @throws AppException
	 */
	public DataStore sort(String sortStr) throws AppException
	{
		// multiSort reorders the grid's own view and the same object is returned; DSView defines
		// the syntax of sortStr.
		dataSource.multiSort(sortStr);
		return dataSource;
	}

	/**
	 * 获取Grid列表头名称定义
	 * @return Grid列表头名称定义
	 */
	public HashMap<String, String> getColumNames()
	{
		// Returns the shared map itself, so changing it changes what doToJson and isRowEmpty see.
		return columNames;
	}

	/**
	 * 获取Grid名称
	 * @return Grid名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 设置Grid名称
	 * @param name Grid标签名
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 设置Grid标题
	 * @param title Grid标题
	 */
	public void setTitle(String title)
	{
		// The title is used only to label the results of checkRequired.
		this.title = title;
	}

	/**
	 * 根据列名称添加必填项
	 * @param name 列名称
	 * @throws AppException
	 */
	public void addRequiredColumn(String name) throws AppException
	{
		// 判断需要添加的列是否在Grid数据列定义中
		if (!columNames.containsKey(name))
		{
			// Names are matched exactly against columNames, without lower-casing. A name that is
			// already required is not added again, so this method never creates duplicates.
			throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
		}
		
		// 若必填项中不包含该列，则将其添加至必填项中
		if (!requriedColumn.contains(name))
		{
			requriedColumn.add(name);
		}

	}

	/**
	 * 根据列名称移除必填项
	 * @param name 列名称
	 * @throws AppException
	 */
	public void removeRequiredColumn(String name) throws AppException
	{
		// 判断需要移除的列是否在Grid数据列定义中
		if (!columNames.containsKey(name))
		{
			throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
		}
		
		// 若必填项中包含该列，则将其从必填项中移除
		if (requriedColumn.contains(name))
		{
			// ArrayList.remove(Object) removes the first equal entry.
			requriedColumn.remove(name);
		}
	}

	/**
	 * 移动数据块（长度不固定）
	 * @param beginIndex 数据块的起始行
	 * @param endIndex 数据块的结束行
	 * @param moveToIndex 数据块移动的目标位置
	 * @throws AppException
	 */
	public void moveBlock(int beginIndex, int endIndex, int moveToIndex) throws AppException
	{
		// 入参moveToIndex在beginIndex与endIndex之间时，块移动功能不起作用
		if (moveToIndex >= beginIndex && moveToIndex <= endIndex)
		{
			// Bounds are 0-based and inclusive, and a target inside the block changes nothing.
			return;
		}
		// 当入参moveToIndex小于beginIndex时，数据块往数据上方移动
		else if (moveToIndex < beginIndex)
		{
			// 计算需要移动的行数
			int rowMoveCount = beginIndex - moveToIndex;

			int tempRow = -1;

			// Moving up, each block row from the top down bubbles up by beginIndex - moveToIndex
			// places, so the block lands starting at moveToIndex: rows A,B,C,D,E with block 2..3
			// and target 0 give C,D,A,B,E.
			for (int i = beginIndex; i <= endIndex; i++)
			{
				// 获取i的一个副本
				tempRow = i;

				for (int j = 0; j < rowMoveCount; j++)
				{
					// 移动一行
					swap(tempRow, tempRow - 1);
					tempRow--;
				}

			}
		}
		// 当入参moveToIndex大于endIndex时，数据块往数据下方移动
		else if (moveToIndex > endIndex)
		{
			// 计算需要移动的行数
			int rowMoveCount = moveToIndex - endIndex - 1;

			int tempIndex = -1;

			// Moving down, rows from the bottom of the block upward bubble down by moveToIndex -
			// endIndex - 1 places, so the block ends just above the row that started at
			// moveToIndex: A,B,C,D,E with block 0..1 and target 4 give C,D,A,B,E.
			for (int i = endIndex; i >= beginIndex; i--)
			{
				// 获取i的一个副本
				tempIndex = i;

				for (int j = 0; j < rowMoveCount; j++)
				{
					// 移动一行
					swap(tempIndex, tempIndex + 1);
					tempIndex++;
				}
			}
		}
	}

	/**
	 * 数据块向下移动一行
	 * @param beginIndex 数据块的起始行
	 * @param endIndex 数据块的结束行
	 * @throws AppException
	 */
	public void moveDownBlock(int beginIndex, int endIndex) throws AppException
	{
		// 如果块已经在在最下边，那么不做任何动作,否则就进行挨行交换
		if (endIndex == dataSource.rowCount() - 1)
		{
		}
		else
		{
			// 计算需要移动的行数
			int rowMoveCount = endIndex - beginIndex + 1;

			// 移动行数为rowMoveCount
			for (int i = 0; i < rowMoveCount; i++)
			{
				// 从数据块的起始行开始，向下一行的方向进行逐行交换
				for (int j = beginIndex; j < endIndex + 1; j++)
				{
					// 向下移动一行
					swap(j, j + 1);
				}
			}
		}
	}

	/**
	 * 将数据块移动到数据集合的最后一行
	 * @param beginIndex 数据块的起始行
	 * @param endIndex 数据块的结束行
	 * @throws AppException
	 */
	public void moveBottomBlock(int beginIndex, int endIndex) throws AppException
	{
		// 如果块已经在在最下边，那么不做任何动作,否则就进行挨行交换
		if (endIndex == dataSource.rowCount() - 1)
		{
		}
		else
		{
			// 计算需要移动的行数
			int rowMoveCount = endIndex - beginIndex + 1;

			// 移动行数为rowMoveCount
			for (int i = 0; i < rowMoveCount; i++)
			{
				// 从数据块的起始行开始，向下一行的方向进行逐行交换
				for (int j = beginIndex; j < dataSource.rowCount() - 1; j++)
				{
					// 向下移动一行
					swap(j, j + 1);
				}
			}
		}
	}

	/**
	 * 删除一个数据块
	 * @param beginIndex 数据块的起始行
	 * @param endIndex 数据块的结束行
	 * @throws AppException
	 */
	public void deleteRowBlock(int beginIndex, int endIndex) throws AppException
	{
		// Both ends are passed straight to the view.
		dataSource.deleteRowBlock(beginIndex, endIndex);
	}
	
	/**
	 * 计算指定列的最大值
	 * @param columnName 指定的列名称
	 * @return 指定列的最大值
	 * @throws AppException
	 */
	public Double calculateMax(String columnName) throws AppException
	{
		// Sorts a copy of all rows in descending order on the column and reads the first row's
		// value; an empty grid gives 0.0 instead of an error.
		DataStore sortedDataStore = getAllDS().sortdesc(columnName);
		Double maxRes = 0.0;
		if(sortedDataStore.size()>0){
			maxRes = sortedDataStore.getDouble(0, columnName);
		}
		return maxRes;
	}
	
	/**
	 * 计算所有指定列的最大值
	 * @return 所有指定列的最大值
	 * @throws AppException
	 */
	public DataObject calculateAllMax() throws AppException
	{
		DataObject maxRes = new DataObject();
		
		for(String maxColumn : this.maxColumn){
			// One entry per name in maxColumn, each taken over all rows.
			maxRes.put(maxColumn, calculateMax(maxColumn));
		}
		
		return maxRes;
	}
	
	/**
	 * 计算指定列中，选中行的最大值
	 * @param columnName 指定的列名称
	 * @return 指定列中，选中行的最大值
	 * @throws AppException
	 */
	public Double calculateSelectedMax(String columnName) throws AppException
	{
		// Same as calculateMax, but over the selected rows; with no selection the result is 0.0.
		DataStore sortedDataStore = getSelectedDS().sortdesc(columnName);
		Double maxRes = 0.0;
		if(sortedDataStore.size()>0){
			maxRes = sortedDataStore.getDouble(0, columnName);
		}
		return maxRes;
	}
	
	/**
	 * 计算所有指定列中，选中行的最大值
	 * @return 所有指定列中，选中行的最大值
	 * @throws AppException
	 */
	public DataObject calculateAllSelectedMax() throws AppException
	{
		DataObject maxRes = new DataObject();
		
		for(String maxColumn : this.maxColumn){
			maxRes.put(maxColumn, calculateSelectedMax(maxColumn));
		}
		
		return maxRes;
	}
	
	/**
	 * 计算指定列的最小值
	 * @param columnName 指定的列名称
	 * @return 指定列的最小值
	 * @throws AppException
	 */
	public Double calculateMin(String columnName) throws AppException
	{
		// Uses the same descending sort as calculateMax and reads the last row, which holds the
		// smallest value.
		DataStore sortedDataStore = getAllDS().sortdesc(columnName);
		Double minRes = 0.0;
		if(sortedDataStore.size()>0){
			minRes = sortedDataStore.getDouble(sortedDataStore.size()-1, columnName);
		}
		return minRes;
	}
	
	/**
	 * 计算所有指定列的最小值
	 * @return 所有指定列的最小值
	 * @throws AppException
	 */
	public DataObject calculateAllMin() throws AppException
	{
		DataObject minRes = new DataObject();
		
		for(String minColumn : this.minColumn){
			// One entry per name in minColumn, each taken over all rows.
			minRes.put(minColumn, calculateMin(minColumn));
		}
		
		return minRes;
	}
	
	/**
	 * 计算指定列中，选中行的最小值
	 * @param columnName 指定的列名称
	 * @return 指定列中，选中行的最小值
	 * @throws AppException
	 */
	public Double calculateSelectedMin(String columnName) throws AppException
	{
		// Same as calculateMin, but over the selected rows; with no selection the result is 0.0.
		DataStore sortedDataStore = getSelectedDS().sortdesc(columnName);
		Double minRes = 0.0;
		if(sortedDataStore.size()>0){
			minRes = sortedDataStore.getDouble(sortedDataStore.size()-1, columnName);
		}
		return minRes;
	}
	
	/**
	 * 计算所有指定列中，选中行的最小值
	 * @return 所有指定列中，选中行的最小值
	 * @throws AppException
	 */
	public DataObject calculateAllSelectedMin() throws AppException
	{
		DataObject minRes = new DataObject();
		
		for(String minColumn : this.minColumn){
			minRes.put(minColumn, calculateSelectedMin(minColumn));
		}
		
		return minRes;
	}
	
	/**
	 * 计算指定列的平均值
	 * 
	 * @param columnName 指定的列名称
	 * @return 指定列的平均值
	 * @throws AppException
	 */
	public Double calculateAverage(String columnName) throws AppException
	{
		Double averageRes = 0.0;
		if(getRowCount() > 0){
			// The whole-grid sum is divided by the count of all rows, so a row whose cell
			// calculateSum skipped still counts: cells 10, 20 and "" over 3 rows give 10.0.
			averageRes = calculateSum(columnName)/getRowCount();
		}
		return averageRes;
	}

	/**
	 * 计算所有指定列的平均值
	 * 
	 * @return 所有指定列的平均值
	 * @throws AppException
	 */
	public DataObject calculateAllAverage() throws AppException
	{
		DataObject averageRes = new DataObject();
		
		for(String averageColumn : this.averageColumn){
			// One entry per name in averageColumn, each averaged over all rows.
			averageRes.put(averageColumn, calculateAverage(averageColumn));
		}
		
		return averageRes;
	}
	
	/**
	 * 计算指定列中，选中行的平均值
	 * 
	 * @param columnName 指定的列名称
	 * @return 指定列中，选中行的平均值
	 * @throws AppException
	 */
	public Double calculateSelectedAverage(String columnName) throws AppException
	{
		Double averageRes = 0.0;
		if(getSelectedRowCount() > 0){
			// Divides by the number of selected rows. getSelectedRowCount is called twice, and
			// each call rebuilds the store of selected rows.
			averageRes = calculateSelectedSum(columnName)/getSelectedRowCount();
		}
		return averageRes;
	}
	
	/**
	 * 计算所有指定列中，选中行的平均值
	 * 
	 * @return 所有指定列中，选中行的平均值
	 * @throws AppException
	 */
	public DataObject calculateAllSelectedAverage() throws AppException
	{
		DataObject averageRes = new DataObject();
		
		for(String averageColumn : this.averageColumn){
			// One entry per name in averageColumn, each averaged over the selected rows only.
			averageRes.put(averageColumn, calculateSelectedAverage(averageColumn));
		}
		
		return averageRes;
	}
}
