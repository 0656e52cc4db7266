package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;

import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Holds the rows of a DataStore in a list so they can be sorted by column and searched by binary
 * search. Each row is added as the source yields it; no copy is made here. Row numbers always
 * refer to the current order, so a sort changes which row a number points to.
 */
public class QuickDataStore implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String SORT_ORDER_AES = "AES";

	public static final String SORT_ORDER_DES = "DES";

	/**
	 * 列类型信息，key为列名，value为列类型<br>
	 * key采用小写存储，参见{@link QuickDataStore#getColumnType(String)}中toLowerCase
	 * @see QuickDataStore#getTypeList()
	 */
	private LinkedHashMap<String, String> columnTypeMap;

	/**
	 * 列类型：TYPE_STRING String<br>
	 * 列类型：TYPE_NUMBER Number<br>
	 * 列类型：TYPE_DATE   Date<br>
	 * 列类型：TYPE_BOOLEAN Boolean<br>          
	 */
	public static final String TYPE_STRING="string";			 

	public static final String TYPE_NUMBER="number";            

	public static final String TYPE_DATE="date";

	public static final String TYPE_BOOLEAN="boolean";

	public static final String TYPE_CLOB = "clob";

	public static final String TYPE_BLOB = "blob";

	public static final String TYPE_NULL = "null";

	/**
	 * 列类型ABBREVIATION ：s：TYPE_STRING String<br>
	 * 列类型ABBREVIATION ：n：TYPE_NUMBER Number<br>
	 * 列类型ABBREVIATION ：d：TYPE_DATE   Date<br>
	 * 列类型ABBREVIATION ：b：TYPE_BOOLEAN Boolean<br>          
	 */
	public static final String TYPE_STRING_AB="s";			 

	public static final String TYPE_NUMBER_AB="n";            

	public static final String TYPE_DATE_AB="d";

	public static final String TYPE_BOOLEAN_AB="b";

	public static final String TYPE_NULL_AB = "l";

	public static final String TYPE_CLOB_AB = "clob";

	public static final String TYPE_BLOB_AB = "blob";

	/**
	 * 排序和查找时使用的行列表<br>
	 */
	private ArrayList<DataObject> container = null;

	/**
	 * 排序时候的列名
	 */
	private String sortColumn;

	/**
	 * 当前排序方式
	 */
	private String sortOrder;

	/**
	 * 当前DataStore是否已经经过排序
	 */
	private boolean isSorted = false;
	/**
	 * 返回内部的行列表
	 */
	public ArrayList<DataObject> getData()
	{
		return container;
	}

	/**
	 * 参数不能为NULL或空<br>
	 * @param vds
	 * @throws AppException
	 */
	public QuickDataStore(DataStore vds) throws AppException
	{
		// A null or empty source is rejected, so the list holds at least one row after
		// construction and only removeRow can empty it.
		if(null==vds||vds.rowCount()==0)
			throw new AppException(-1, "传入的DataStore参数为空。");

		// This holds whatever map the source returns. Keys must be lower-case, because
		// getColumnType lower-cases the name before looking it up.
		columnTypeMap = vds.getTypeMap();

		if (container == null)
		{
			container = new ArrayList<DataObject>(vds.rowCount());
		}

		for(DataObject vdo:vds)
		{
			container.add(vdo);		
		}
	}

	/**
	 * 排序默认方式为升序【AES】<br>
	 * @param columnName 排序的列名<br>
	 * @throws AppException 异常<br>
	 */
	public void sort(String columnName) throws AppException
	{
		sort(columnName, SORT_ORDER_AES);
	}
	
	/**
	 * 排序<br>
	 * @param columnName
	 *            排序的列名<br>
	 * @param order
	 *            排序顺序<br>
	 * @throws AppException 
	 */
	public void sort(String columnName, String order) throws AppException
	{
		if (null == columnName)
		{
			throw new AppException("传入的参数【columnName】为空，请联系开发人员。");
		}

		if (null == order)
		{
			throw new AppException("传入的参数【order】为空，请联系开发人员。");
		}
		// The order must be exactly SORT_ORDER_AES or SORT_ORDER_DES. Any other value throws
		// before the fields below change, so the previous sort state stays.
		if (SORT_ORDER_AES.equals(order))
		{
			Collections.sort(container, new DataObjectComparator(columnName));
		}
		else if (SORT_ORDER_DES.equals(order))
		{
			Collections.sort(container, Collections
							.reverseOrder(new DataObjectComparator(columnName)));
		}
		else
		{
			throw new AppException(
							"传入的参数【order】为错误，请引用【QuickDataStore】中的静态参数，请联系开发人员。");
		}
		// The sort state is recorded only after a successful sort. findRowNumber compares against
		// these fields to decide whether it must sort again.
		sortColumn = columnName;

		sortOrder = order;

		isSorted = true;
	}

	/**
	 * 获取行数，未初始化时返回0<br>
	 * @return 行数
	 */
	public int getRowCount()
	{
		return container==null?0:container.size();
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param rowNum DataStore的行信息
	 * @return 行内数据
	 */
	public DataObject getRow(int rowNum)
	{
		// An index outside 0..size-1 throws IndexOutOfBoundsException from the list. A find call
		// may sort first, which changes what an index means.
		return container.get(rowNum);
	}


	/**
	 * 查找排序的表格中是否存在满足条件的记录，并返回该记录所在表格的行号<br>
	 * @param conditonStr 查找条件字符串，格式为：“列名 ==|>|<|>=|<=|like 值”，<br>
	 *            多个条件用”and“隔开；所有的符号前后都要有空格<br>
	 *            <br>
	 *            例如：要查找z001单位、00001处室、name叫李四的职工，表达式为：<br>
	 *            “UNIT_CODE == z001 and OFFICE_CODE == 00001 and NAME like 李四”
	 * @return 记录行号，如果没找到则返回-1
	 * @throws AppException 异常<br> 
	 */
	public int findRowNumber(String conditonStr) throws AppException
	{
		// The condition columns are joined in the order given to form the sort key. For example,
		// "UNIT_CODE == z001 and NAME like X" gives "UNIT_CODE,NAME". The rows are sorted by that
		// key so the binary search runs on rows ordered by exactly the searched columns.
		Condition[] conditions = getConditions(conditonStr);

		StringBuffer columns = new StringBuffer("");

		DataObject para = new DataObject();

		// This is the probe row passed as the search key. It carries only this marker entry.
		para.put("__compareObj__", "__compareObj__");

		for (int i = 0; i < conditions.length; i++)
		{
			if (!columns.toString().equals(""))
			{
				columns.append(",");
			}
			columns.append(conditions[i].getColumnName());
		}

		// This check trusts isSorted and sortColumn. If the setters change them without sorting,
		// the search runs on rows that are not in that order. Re-sorting always uses ascending
		// order.
		if (!isSorted || !sortColumn.equals(columns.toString()))
		{
			this.sort(columns.toString());
		}

		// If sortOrder is neither constant, no search runs and -1 is returned.
		int rowNum = -1;

		if (SORT_ORDER_AES.equals(sortOrder))
		{
			rowNum = Collections.binarySearch(container, para,
							new DataObjectFindComparator(conditions));
		}
		else if (SORT_ORDER_DES.equals(sortOrder))
		{
			rowNum = Collections.binarySearch(container, para, Collections
							.reverseOrder(new DataObjectFindComparator(conditions)));
		}

		// binarySearch returns -(insertion point)-1 when nothing matches, so any negative value
		// becomes -1. With several matches, binarySearch may return any one of them, not
		// necessarily the first.
		if (rowNum < 0)
		{
			rowNum = -1;
		}

		return rowNum;
	}
	
	/**
	 * 查找排序的表格中是否存在满足条件的记录，并返回该记录<br>
	 * @param conditonStr 查找条件字符串<br>
	 * @return 记录，如果没找到则返回NULL
	 * @throws AppException 异常<br>
	 */
	public DataObject find(String conditonStr) throws AppException
	{
		DataObject obj = null;

		int rowNum = findRowNumber(conditonStr);

		if (rowNum >= 0)
		{
			obj = container.get(rowNum);
		}

		return obj;
	}
	
	/**
	 * 根据条件，查找出所有满足条件的记录
	 * @param conditonStr
	 * @return
	 */
	public DataStore findAll(String conditonStr) throws AppException
	{
		// The conditions are parsed a second time to build the comparator used for the scan below.
		Condition[] conditions = getConditions(conditonStr);

		int rowNum = findRowNumber(conditonStr);

		DataStore result = new DataStore();

		DataObject conditionPdo = new DataObject();

		conditionPdo.put("__compareObj__", "__compareObj__");

		Comparator comparator = new DataObjectFindComparator(conditions);

		if (rowNum >= 0)
		{
			DataObject row = container.get(rowNum);

			result.addRow(row);

			//往前找
			for (int i = rowNum - 1; i >= 0; i--)
			{
				DataObject tmp = container.get(i);

				if ((comparator.compare(tmp, conditionPdo)) == 0)
				{
					result.addRow(tmp);
				}
				else
				{
					break;
				}
			}
			//往后找
			for (int i = rowNum + 1; i < getRowCount(); i++)
			{
				DataObject tmp = container.get(i);

				if ((comparator.compare(tmp, conditionPdo)) == 0)
				{
					result.addRow(tmp);
				}
				else
				{
					break;
				}
			}
		}
		// When nothing matches, an empty DataStore is returned, never null.
		return result;
	}

	/**
	 * 获取列的类型，未知类型按string处理<br>
	 * @param colName 数据项名称<br>
	 * @return 数据项类型<br>
	 */
	public String getColumnType(String colName) throws AppException 
	{	
		// colName must not be null. Both full and abbreviated type names are accepted. A column
		// missing from the map, or with an unrecognised type, is treated as string.
		String columnType = TYPE_NULL;

		columnType = columnTypeMap.get(colName.toLowerCase());

		if (TYPE_DATE.equals(columnType)||TYPE_DATE_AB.equals(columnType))
		{
			columnType = TYPE_DATE;
		}
		else if (TYPE_NUMBER.equals(columnType)||TYPE_NUMBER_AB.equals(columnType))
		{
			columnType = TYPE_NUMBER;
		}
		else if (TYPE_BOOLEAN.equals(columnType)||TYPE_BOOLEAN_AB.equals(columnType))
		{
			columnType = TYPE_BOOLEAN;
		}
		else if (TYPE_STRING.equals(columnType)||TYPE_STRING_AB.equals(columnType))
		{
			columnType = TYPE_STRING;
		}
		else if(TYPE_BLOB.equals(columnType)||TYPE_BLOB.equals(columnType))
		{
			columnType = TYPE_BLOB;
		}
		else if(TYPE_CLOB.equals(columnType)||TYPE_CLOB.equals(columnType))
		{
			columnType = TYPE_CLOB;
		}
		else
		{
			columnType = TYPE_STRING;
		}

		return columnType;
	}

	/**
	 * 获取行数<br>
	 * @return rowcount<br>
	 */
	public final int rowCount()
	{
		// This has no null check; the list is non-null after any successful construction.
		return container.size();
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column Object列信息
	 * @return 行内数据
	 * @throws AppException 异常<br>
	 */
	public Object getObject(int row, String column) throws AppException
	{
		return getRow(row).getObject(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column String列信息
	 * @return 行内数据
	 * @throws AppException 异常<br>
	 */
	public String getString(int row, String column) throws AppException
	{
		return getRow(row).getString(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column double列信息
	 * @return 行内数据
	 * @throws AppException 异常<br> 
	 */
	public double getDouble(int row, String column) throws AppException
	{
		return getRow(row).getDouble(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row Double DataStore的行信息
	 * @param column 列信息
	 * @return 行内数据 如果为空，返回null
	 * @throws AppException 异常 当没有这个值的时候 
	 */
	public Double getDoubleClass(int row, String column) throws AppException
	{
		return getRow(row).getDoubleClass(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column String列信息
	 * @throws AppException 异常<br>
	 * @return 行内数据
	 */
	public int getInt(int row, String column) throws AppException
	{
		return getRow(row).getInt(column);
	}

	
	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row Integer DataStore的行信息
	 * @param column 列信息
	 * @throws AppException 异常 当没有这个值的时候 
	 * @return 行内数据 如果为空，返回null
	 */
	public Integer getIntClass(int row, String column) throws AppException
	{
		return getRow(row).getIntClass(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column boolean列信息
	 * @return 行内数据
	 * @throws AppException 异常<br>
	 */
	public boolean getBoolean(int row, String column) throws AppException
	{
		return getRow(row).getBoolean(column);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column 列信息
	 * @return 行内数据（Base64）
	 * @throws AppException 异常<br>
	 */
	public String getBlob(int row, String column) throws AppException
	{
		return getRow(row).getBlob(column);		
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param row DataStore的行信息
	 * @param column 列信息
	 * @return 行内数据（Date）
	 * @throws AppException 异常<br>
	 */
	public Date getDate(int row, String column) throws AppException
	{
		return getRow(row).getDate(column);		
	}
	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param rowId DataStore的行信息
	 * @param columnName 列信息
	 * @return 行内数据（clob）
	 * @throws AppException 异常<br>
	 */
	public Clob getClob(int rowId,String columnName) throws AppException
	{
		return getRow(rowId).getClob(columnName);
	}

	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param rowId DataStore的行信息
	 * @param columnName 列信息
	 * @param format 日期格式
	 * @return 行内数据（Date）
	 * @throws AppException 异常<br>
	 */
	public Date getStringDate(int rowId, String columnName, String format) throws AppException
	{
		return getRow(rowId).getDatePara(columnName, format);
	}
	/**
	 * EDF公用方法，获取给定相关Index的值<br>
	 * @param rowId DataStore的行信息
	 * @param columnName 列信息
	 * @param targetFormat 目标格式
	 * @return 行内数据（String）
	 * @throws AppException 异常<br>
	 */
	public String getDateToString(int rowId, String columnName, String targetFormat) throws AppException
	{
		return getRow(rowId).getDateToString(columnName, targetFormat);
	}
	
	/**
	 * 从begin行开始（包含该行），到end行为止（不包含该行），生成新的DataStore返回<br>
	 * 如果end等于总行数，则到最后一行为止<br>
	 * 比如，beginRow为0，endRow为3，则返回新的DataStore中包含原DataStore的第0,1,2行<br>
	 * @param beginRow 开始行<br>
	 * @param endRow 结束行<br>
	 * @return 新的DataStore<br>
	 * @throws AppException 参数无效<br>
	 */
	public DataStore subDataStore(int beginRow, int endRow) throws AppException
	{
		// null is returned only when removeRow has emptied the store.
		if (this.rowCount() == 0  )
		{
			return null;
		}

		// beginRow must be an existing row, while endRow may also equal rowCount. For example,
		// with 5 rows, (0,5) copies rows 0 to 4. If endRow is at or below beginRow, no rows are
		// copied.
		checkRow(beginRow);
		if (endRow != this.rowCount())
		{
			checkRow(endRow);
		}

		DataStore newDataStore = new DataStore(endRow - beginRow + 1);
		for (int i = beginRow; i < endRow; i++)
		{
			newDataStore.addRow(this.getRow(i));
		}
		// The column types are passed on in the abbreviated string form.
		newDataStore.setTypeList(this.getTypeList());
		return newDataStore;
	}

	/**
	 * 返回列定义字符串<br>
	 * 列定义字符串描述每一列的名字和类型信息<br>
	 * 格式：列名：类型,列名：类型,..<br>
	 * 如：NAME：s,SEX:n<br>
	 * 注意：类型采用缩写表示, 分别对应：<br>
	 * <ul>
	 * <li>string  s</li>
	 * <li>number  n</li>
	 * <li>boolean b</li>
	 * <li>date    d</li>
	 * </ul>
	 * @return 列定义字符串<br>
	 * @throws AppException 异常<br>
	 */
	public String getTypeList() throws AppException
	{
		// null is returned only when the source gave no type map. An empty map gives "".
		if ( ( columnTypeMap == null ) )
		{

			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (String colName : columnTypeMap.keySet())
		{
			// Full type names become abbreviations and abbreviations become full names. For
			// example, {name:string, age:number} gives "name:s,age:n". A type that
			// convertTypeAbbreviation does not recognise is appended as the text "null".
			String colType = convertTypeAbbreviation(columnTypeMap.get(colName));
			sb.append(colName).append(":").append(colType).append(",");
		}

		String typeList = sb.toString();
		if (typeList != null && typeList.endsWith(","))
		{
			typeList = typeList.substring(0, typeList.length() - 1);
		}

		return typeList;
	}

	/**
	 * 获取列的名字数组<br>
	 * @return 列的名字组(类型：String[])<br>
	 * @throws AppException 异常<br>
	 * @see DataStore#getColumn(String)
	 */
	public String[] getColumnName() throws AppException
	{
		if ( (columnTypeMap == null ) )
		{
			return null;
		}

		// Names follow the map's insertion order.
		String[] colNames = new String[columnTypeMap.keySet().size()];

		int i = 0;
		for (String tmp : columnTypeMap.keySet())
		{
			colNames[i] = tmp;
			i++;
		}

		return colNames;
	}

	/**
	 * 获取定义key为列名，value为列类型的列表<br>
	 * @return 类型列表
	 * @throws AppException 异常<br>
	 */
	public LinkedHashMap<String,String> getTypeMap() throws AppException
	{
		return columnTypeMap;
	}


	/**
	 * 获取一列数据，返回列数据元素集合<br>
	 * @param column  列的名字<br>
	 * @return 列数据元素集合
	 * @throws AppException 异常<br>
	 */
	public Collection<Object> getColumn(String column) throws AppException
	{
		ArrayList<Object> l = new ArrayList<Object>();
		// The list has one element per row, in the current (possibly sorted) row order.
		for(int i=0;i<rowCount();i++)
		{
			l.add(i, getObject(i,column));
		}

		return  l;
	}

	/**
	 * 在列类型的完整形式和缩写形式之间互相转换<br>
	 * @param colType 列类型(类型：String)<br>
	 * @return 转换后的形式(类型:String)，无法识别时返回null<br>
	 */
	private static String convertTypeAbbreviation(String colType)
	{
		// The conversion works in both directions. blob and clob map to themselves because their
		// full and abbreviated forms are the same. Unknown input gives null.
		if(colType==null)
			return null;

		if (colType.equals(QuickDataStore.TYPE_STRING))
			return QuickDataStore.TYPE_STRING_AB;

		if (colType.equals(QuickDataStore.TYPE_NUMBER))
			return QuickDataStore.TYPE_NUMBER_AB;

		if (colType.equals(QuickDataStore.TYPE_DATE))
			return QuickDataStore.TYPE_DATE_AB;

		if (colType.equals(QuickDataStore.TYPE_BOOLEAN))
			return QuickDataStore.TYPE_BOOLEAN_AB;

		if (colType.equals(QuickDataStore.TYPE_NULL))
			return QuickDataStore.TYPE_NULL_AB;

		if (colType.equals(QuickDataStore.TYPE_STRING_AB))
			return QuickDataStore.TYPE_STRING;

		if (colType.equals(QuickDataStore.TYPE_NUMBER_AB))
			return QuickDataStore.TYPE_NUMBER;

		if (colType.equals(QuickDataStore.TYPE_DATE_AB))
			return QuickDataStore.TYPE_DATE;

		if (colType.equals(QuickDataStore.TYPE_BOOLEAN_AB))
			return QuickDataStore.TYPE_BOOLEAN;

		if (colType.equals(QuickDataStore.TYPE_NULL_AB))
			return QuickDataStore.TYPE_NULL;

		if (colType.equals(QuickDataStore.TYPE_BLOB))
			return QuickDataStore.TYPE_BLOB;

		if (colType.equals(QuickDataStore.TYPE_BLOB))
			return QuickDataStore.TYPE_BLOB;

		if (colType.equals(QuickDataStore.TYPE_CLOB))
			return QuickDataStore.TYPE_CLOB;

		if (colType.equals(QuickDataStore.TYPE_CLOB))
			return QuickDataStore.TYPE_CLOB;

		return null;
	}

	/**
	 * 将列类型为String的值转换为Object类型<br>
	 * @param value 列类型为String的值
	 * @param type 列类型
	 * @return Object类型值
	 * @throws AppException 异常<br>
	 */
	private Object getObjectValue(String value, String type) throws AppException
	{
		// This turns a condition's literal text into a typed value for comparison. Types other
		// than the four handled here, such as blob and clob, give null.
		if(value==null||type==null)
			return null;

		Object objValue=null;

		if (type.equals(TYPE_DATE))
		{
			objValue=DateUtil.stringToDate(value);
		}

		if (type.equals(TYPE_NUMBER))
		{
			// Non-numeric text throws NumberFormatException.
			objValue=MathUtil.round(Double.parseDouble(value),10);
		}

		if (type.equals(TYPE_BOOLEAN))
		{
			// Any text other than "true", in any case, gives false.
			objValue=Boolean.parseBoolean(value);
		}

		if (type.equals(TYPE_STRING))
		{
			objValue=value;
		}

		return objValue;
	}

	/**
	 * EDF公用方法，检测DataStore行号信息<br>
	 * @param row 要检测的DataStore的行信息
	 * @throws AppException 异常<br>
	 */
	private void checkRow(int row) throws AppException
	{
		// The valid range is 0 to rowCount-1.
		if (row < 0 || row >= this.rowCount())
		{
			Alert.notExist("无效行号:" + row + ",当前DataStore共有" + rowCount()+"行");
		}
	}

	/**
	 * 生成操作条件<br>
	 * @param conditions|格式：“列名 ==|>|<|>=|<=<>|like 值”，<br>
	 *              多个条件用 空格+and+空格+后面的表达式 连接；所有的符号前后都要有空格<br>
	 *              例如：要查找z001单位、00001处室、name叫李四的职工，则表达式为:<br>
	 *              “UNIT_CODE == z001 and OFFICE_CODE == 00001 and NAME like 李四”
	 * @return Condition[]
	 * @throws AppException 异常<br>.
	 */
	private Condition[] getConditions(String conditions) throws AppException
	{
		// String.split drops trailing empty strings, so the appended separator adds no element.
		// For example, "A == 1 and B == 2" gives ["A == 1", "B == 2"].
		conditions=conditions+" and ";

		String[] strConditions = conditions.split(" and ");

		Condition[] results = new Condition[strConditions.length];

		for(int i = 0; i < strConditions.length; i++)
		{
			String strCon = strConditions[i];

			// The text is split on runs of spaces, so each condition must be exactly three tokens.
			// A value therefore cannot contain spaces.
			String[] cons=strCon.trim().split(" +");
			if(cons.length!=3)
			{
				Alert.FormatError("DataStore Find 条件出错，正确的格式为\n"+"<列名 比较符 值> and "+"!!");
			}
			Condition condition = new Condition();
			condition.setColumnName(cons[0]);
			condition.setOperator(cons[1]);
			condition.setValue(cons[2]);
			// The literal is converted using the column's declared type, via getColumnType.
			condition.setObjValue(getObjectValue(cons[2], getColumnType(cons[0])));

			results[i] = condition;
		}
		return results;
	}

	/**
	 * 从当前集合删除指定序号的对象，下标从0开始<br>
	 * @param rowNumber
	 * @throws AppException
	 */
	public void removeRow(int rowNumber) throws AppException
	{
		// Only the upper bound is checked here. A negative index throws IndexOutOfBoundsException
		// from the list. Removing a row keeps the relative order of the rest, so an existing sort
		// remains valid.
		if (rowNumber >= this.getRowCount())
		{
			throw new AppException("删除的行号[" + rowNumber + "]超过当前集合的最大值[" + this.rowCount() + "]，请检查。");
		}
		this.container.remove(rowNumber);
	}

	
	public String getSortColumn()
	{
		return sortColumn;
	}

	
	/**
	 * The setters for sort state never reorder rows. findRowNumber relies on these values matching
	 * the actual order.
	 */
	public void setSortColumn(String sortColumn)
	{
		this.sortColumn = sortColumn;
	}

	
	public String getSortOrder()
	{
		return sortOrder;
	}

	
	public void setSortOrder(String sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	
	public boolean isSorted()
	{
		return isSorted;
	}

	
	public void setSorted(boolean isSorted)
	{
		this.isSorted = isSorted;
	}
	
}
