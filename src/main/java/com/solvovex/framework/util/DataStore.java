/*
 * Holds rows of DataObject in a list together with typeMap, which records one type per lower-case
 * column in first-registration order. Rows arriving through addRow, insertRow, put and
 * combineDatastore register their columns. A column's type is set once, except that a null type is
 * replaced by the first non-null value seen. find, findAll and filter parse "column operator
 * value" clauses joined by " and " into Condition objects and test each row against all of them.
 * sort, sortdesc and multiSort use DataObjectComparator. expToString and impFromString form a text
 * round trip whose header line is getTypeList output.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 数据集：由若干行DataObject组成，行号从0开始。<br>
 * 列名统一按小写保存（put时转小写），取值时不区分大小写，行中没有的列取值为null。<br>
 * 列类型列表（typeMap）key为小写列名，value为完整类型名（string/number/date/boolean/null/clob/blob），
 * 新增的列按值的类型自动登记。
 */
public class DataStore extends ArrayList<DataObject>
{
	private static final long serialVersionUID = 1L;

	/** 列类型信息，key为小写列名，value为完整类型名 */
	private LinkedHashMap<String, String> typeMap = new LinkedHashMap<String, String>();

	public DataStore()
	{
		super();
	}

	/**
	 * @param initialCapacity 初始容量
	 */
	public DataStore(int initialCapacity)
	{
		// A negative capacity is clamped to 0 because ArrayList rejects negative capacities.
		super(initialCapacity < 0 ? 0 : initialCapacity);
	}

	/**
	 * 以给定的行构造（行对象不复制）；来源是DataStore时同时复制其列类型列表
	 * @param rows 行集合
	 */
	public DataStore(Collection<DataObject> rows)
	{
		super();
		if (rows == null)
			return;
		if (rows instanceof DataStore)
		{
			// The source's types are copied first, so addRow afterwards only fills in columns the
			// source never registered.
			typeMap.putAll(((DataStore) rows).typeMap);
		}
		for (DataObject row : rows)
		{
			// Row objects are shared with the source collection, not copied.
			addRow(row);
		}
	}

	// ---------------------------------------------------------------- 行操作

	/**
	 * 获取行数
	 */
	public int rowCount()
	{
		return size();
	}

	/**
	 * 追加一个空行
	 */
	public void addRow()
	{
		add(new DataObject());
	}

	/**
	 * 追加一行（不复制行对象），行中的列登记到类型列表
	 * @param row 行
	 */
	public void addRow(DataObject row)
	{
		// A null argument is replaced by an empty DataObject, so addRow never stores a null row.
		if (row == null)
			row = new DataObject();
		registerColumns(row);
		add(row);
	}

	/**
	 * 追加一行，类型列表中的各列预置为null
	 */
	public void addRowWithDefaultColumns() throws AppException
	{
		// newDefaultRow gives the row a null-valued key for every registered column; nothing new
		// is registered.
		add(newDefaultRow());
	}

	/**
	 * 在指定位置插入一个空行
	 * @param row 行号，可等于rowCount
	 */
	public void insertRow(int row) throws AppException
	{
		// checkInsertRow accepts positions 0 through size, so inserting at size appends.
		checkInsertRow(row);
		add(row, new DataObject());
	}

	/**
	 * 在指定位置插入一行（不复制行对象）
	 */
	public void insertRow(int row, DataObject vdo) throws AppException
	{
		checkInsertRow(row);
		if (vdo == null)
			vdo = new DataObject();
		registerColumns(vdo);
		add(row, vdo);
	}

	/**
	 * 在指定位置插入一行，类型列表中的各列预置为null
	 */
	public void insertRowWithDefaultColumns(int row) throws AppException
	{
		checkInsertRow(row);
		add(row, newDefaultRow());
	}

	/**
	 * 删除指定行
	 * @return 被删除的行
	 */
	public DataObject delRow(int row) throws AppException
	{
		checkRow(row);
		return remove(row);
	}

	/**
	 * 删除一列：从类型列表和所有行中去掉该列
	 */
	public void delColumn(String column) throws AppException
	{
		// Both the lower-case name and the name as given are removed, because addRow keeps a row's
		// original key spelling.
		String col = column.toLowerCase();
		typeMap.remove(col);
		for (DataObject row : this)
		{
			row.remove(col);
			row.remove(column);
		}
	}

	/**
	 * 获取指定行
	 */
	public DataObject getRow(int row) throws AppException
	{
		checkRow(row);
		return get(row);
	}

	/**
	 * 设置指定行、列的值；行号不小于rowCount时先追加空行到该行
	 * @param row 行号
	 * @param column 列名（转小写保存）
	 * @param value 值
	 */
	public void put(int row, String column, Object value) throws AppException
	{
		// Writing past the end first grows the store with empty rows; for example, put(5, ...) on
		// an empty store adds rows 0 through 5. A negative row skips the loop and is rejected by
		// checkRow.
		while (row >= size() && row >= 0)
		{
			add(new DataObject());
		}
		checkRow(row);
		String col = column.toLowerCase();
		get(row).put(col, value);
		registerColumn(col, value);
	}

	/**
	 * 行中是否包含指定列
	 */
	public boolean containsItem(int row, String column) throws AppException
	{
		DataObject vdo = getRow(row);
		// Both spellings are checked because only put lower-cases keys; rows added whole keep
		// their own keys.
		return vdo.containsKey(column.toLowerCase()) || vdo.containsKey(column);
	}

	/**
	 * 把另一个DataStore的行追加到本DataStore末尾，并合并列类型
	 * @return 本DataStore
	 */
	public DataStore combineDatastore(DataStore vds) throws AppException
	{
		if (vds == null)
			return this;
		for (Map.Entry<String, String> e : vds.typeMap.entrySet())
		{
			// Types already present are kept, except that a null type is replaced by the other
			// store's type.
			if (!typeMap.containsKey(e.getKey()) || DataStoreType.NULL.equals(typeMap.get(e.getKey())))
				typeMap.put(e.getKey(), e.getValue());
		}
		// Iterating over a copy lets a store be combined with itself without the loop running over
		// rows it is appending.
		for (DataObject row : new ArrayList<DataObject>(vds))
		{
			addRow(row);
		}
		return this;
	}

	/**
	 * 从begin行开始（包含该行），到end行为止（不包含该行），生成新的DataStore返回；越界部分忽略
	 */
	public DataStore subDataStore(int beginRow, int endRow) throws AppException
	{
		// Out-of-range bounds are clamped; for example, with 5 rows, subDataStore(3, 10) yields
		// rows 3 and 4. When end is not above begin, the result is an empty store that still
		// carries the types.
		if (beginRow < 0)
			beginRow = 0;
		if (endRow > size())
			endRow = size();
		DataStore result = new DataStore(endRow > beginRow ? endRow - beginRow : 0);
		result.typeMap.putAll(typeMap);
		for (int i = beginRow; i < endRow; i++)
		{
			result.addRow(get(i));
		}
		return result;
	}

	/**
	 * 复制：复制类型列表，各行做浅复制
	 */
	@Override
	public DataStore clone()
	{
		// super.clone copies the list but would share typeMap, so a fresh map is built, and each
		// row is replaced by its own clone.
		DataStore vds = (DataStore) super.clone();
		vds.typeMap = new LinkedHashMap<String, String>(typeMap);
		for (int i = 0; i < vds.size(); i++)
		{
			DataObject row = vds.get(i);
			vds.set(i, row == null ? null : row.clone());
		}
		return vds;
	}

	// ---------------------------------------------------------------- 取值

	/**
	 * 取单元格的值；列名不区分大小写，行中无此列时返回null
	 */
	private Object value(int row, String column) throws AppException
	{
		// getRow validates the index before the lookup.
		return getRow(row).get(column);
	}

	public Object getObject(int row, String column) throws AppException
	{
		return value(row, column);
	}

	public String getString(int row, String column) throws AppException
	{
		return DataObject.toStringValue(value(row, column), column);
	}

	public int getInt(int row, String column) throws AppException
	{
		return DataObject.toInt(value(row, column), column);
	}

	public double getDouble(int row, String column) throws AppException
	{
		BigDecimal b = DataObject.toBigDecimal(value(row, column), column);
		// A null or empty cell yields 0 rather than null.
		return b == null ? 0 : b.doubleValue();
	}

	public boolean getBoolean(int row, String column) throws AppException
	{
		return DataObject.toBoolean(value(row, column), column);
	}

	public Date getDate(int row, String column) throws AppException
	{
		return DataObject.toDate(value(row, column), column);
	}

	/**
	 * 获取BigDecimal值，null或空串返回null
	 */
	public BigDecimal getBigDecimal(int row, String column) throws AppException
	{
		return DataObject.toBigDecimal(value(row, column), column);
	}

	/**
	 * 获取BigDecimal值的字符串形式（不用科学计数法），null返回空串
	 */
	public String getBigDecimalAsString(int row, String column) throws AppException
	{
		BigDecimal b = getBigDecimal(row, column);
		return b == null ? "" : b.toPlainString();
	}

	/**
	 * 获取Blob数据的文本（Sql.setBlob(String)的逆操作：二进制内容按UTF-8解码）
	 */
	public String getBlob(int row, String column) throws AppException
	{
		return DataObject.toBlobText(value(row, column), column);
	}

	/**
	 * 获取Blob数据的字节数组
	 */
	public byte[] getBlobAsByteArray(int row, String column) throws AppException
	{
		return DataObject.toBytes(value(row, column), column);
	}

	/**
	 * 获取Clob数据的字符串
	 */
	public String getClobAsString(int row, String column) throws AppException
	{
		Object v = value(row, column);
		if (v == null)
			return null;
		// Clob values are read through clobToString; any other non-null value goes through the
		// normal string conversion.
		if (v instanceof Clob)
			return DataObject.clobToString((Clob) v);
		return DataObject.toStringValue(v, column);
	}

	/**
	 * 按目标格式把日期值转为字符串，null返回空串
	 */
	public String getDateToString(int row, String column, String targetFormat) throws AppException
	{
		Date d = getDate(row, column);
		if (d == null)
			return "";
		return new SimpleDateFormat(targetFormat).format(d);
	}

	/**
	 * 按给定格式把字符串值解析为日期
	 */
	public Date getStringDate(int row, String column, String format) throws AppException
	{
		return getRow(row).getDatePara(column, format);
	}

	/**
	 * 按给定格式把日期值转为整数，如yyyyMMdd得到20200101；null返回0
	 */
	public int getDateToInteger(int row, String column, String format) throws AppException
	{
		// A format containing separators, such as yyyy-MM-dd, gives text that Integer.parseInt
		// rejects. So does a 14-digit yyyyMMddHHmmss value, which exceeds the int range. Both
		// cases end in the AppException below.
		String s = getDateToString(row, column, format);
		if ("".equals(s))
			return 0;
		try
		{
			return Integer.parseInt(s);
		} catch (NumberFormatException e)
		{
			throw new AppException(-1, "日期格式【" + format + "】不能转为整数！");
		}
	}

	// ---------------------------------------------------------------- 查找、过滤、排序

	/**
	 * 查找第一个满足条件的行
	 * @param condition 条件，格式：“列名 ==|!=|<>|>|<|>=|<=|like 值”，多个条件用“ and ”连接；
	 *            值为null时比较是否为空值
	 * @return 行号，没有找到返回-1
	 */
	public int find(String condition) throws AppException
	{
		return find(condition, 0);
	}

	/**
	 * 从指定行开始查找第一个满足条件的行
	 * @return 行号，没有找到返回-1
	 */
	public int find(String condition, int beginRow) throws AppException
	{
		Condition[] conditions = parseConditions(condition);
		// A negative start is treated as 0; a start at or past size returns -1 without checking
		// any rows.
		for (int i = beginRow < 0 ? 0 : beginRow; i < size(); i++)
		{
			if (matches(get(i), conditions))
				return i;
		}
		return -1;
	}

	/**
	 * 查找所有满足条件的行（行对象不复制），没有时返回空DataStore
	 */
	public DataStore findAll(String condition) throws AppException
	{
		Condition[] conditions = parseConditions(condition);
		DataStore result = new DataStore();
		// The result copies the type list and shares the matching row objects.
		result.typeMap.putAll(typeMap);
		for (DataObject row : this)
		{
			if (matches(row, conditions))
				result.addRow(row);
		}
		return result;
	}

	/**
	 * 过滤：只保留满足条件的行
	 */
	public void filter(String condition) throws AppException
	{
		Condition[] conditions = parseConditions(condition);
		for (Iterator<DataObject> it = iterator(); it.hasNext();)
		{
			// Removing through the iterator deletes rows in place while scanning.
			if (!matches(it.next(), conditions))
				it.remove();
		}
	}

	/**
	 * 按列升序排序，多列用逗号分隔
	 * @return 本DataStore
	 */
	public DataStore sort(String column) throws AppException
	{
		Collections.sort(this, new DataObjectComparator(column));
		return this;
	}

	/**
	 * 按列降序排序，多列用逗号分隔
	 * @return 本DataStore
	 */
	public DataStore sortdesc(String column) throws AppException
	{
		// Reversing the whole comparison also moves null values to the end.
		Collections.sort(this, Collections.reverseOrder(new DataObjectComparator(column)));
		return this;
	}

	/**
	 * 多列排序
	 * @param sortStr 格式：“列名:asc,列名:desc”，也可写作“列名 desc”，缺省为升序
	 */
	public void multiSort(String sortStr) throws AppException
	{
		if (sortStr == null || "".equals(sortStr.trim()))
			return;
		String[] items = sortStr.trim().split(",");
		final List<Comparator<DataObject>> comparators = new ArrayList<Comparator<DataObject>>();
		for (String item : items)
		{
			String s = item.trim();
			if ("".equals(s))
				continue;
			// Splitting on colons or whitespace reads both "age:desc" and "age desc" as column
			// "age" with direction "desc". Any direction word starting with "desc" sorts
			// descending; anything else sorts ascending.
			String[] parts = s.split("[:\\s]+");
			Comparator<DataObject> c = new DataObjectComparator(parts[0]);
			if (parts.length > 1 && parts[1].toLowerCase().startsWith("desc"))
				c = Collections.reverseOrder(c);
			comparators.add(c);
		}
		// Each item is applied in order, and a later item decides only when all earlier items tie.
		Collections.sort(this, new Comparator<DataObject>()
		{
			public int compare(DataObject o1, DataObject o2)
			{
				for (Comparator<DataObject> c : comparators)
				{
					int r = c.compare(o1, o2);
					if (r != 0)
						return r;
				}
				return 0;
			}
		});
	}

	private Condition[] parseConditions(String conditions) throws AppException
	{
		if (conditions == null || "".equals(conditions.trim()))
		{
			// An empty condition is reported through Alert.FormatError.
			Alert.FormatError("DataStore查找条件为空！");
		}
		// The separator is exactly lower-case " and " with single spaces, so "a == 1 and b > 2"
		// yields two clauses; split drops the trailing empty pieces.
		String[] strConditions = (conditions + " and ").split(" and ");
		List<Condition> results = new ArrayList<Condition>();
		for (String strCon : strConditions)
		{
			if ("".equals(strCon.trim()))
				continue;
			// The limit of 3 keeps spaces inside the value; for example, "name like a b" gives the
			// value "a b".
			String[] cons = strCon.trim().split(" +", 3);
			if (cons.length != 3)
			{
				Alert.FormatError("DataStore Find 条件出错，正确的格式为\n<列名 比较符 值> and <列名 比较符 值>：" + conditions);
			}
			String v = cons[2].trim();
			// One pair of matching outer quotes is removed; for example, 'abc' becomes abc, while
			// a lone ' is kept as is.
			if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'")) || (v.startsWith("\"") && v.endsWith("\""))))
			{
				v = v.substring(1, v.length() - 1);
			}
			Condition condition = new Condition();
			condition.setColumnName(cons[0].toLowerCase());
			condition.setOperator(cons[1]);
			condition.setValue(v);
			// Only the unquoted word null yields a null comparison object; 'null' in quotes
			// compares against the text "null".
			condition.setObjValue("null".equals(cons[2].trim()) ? null : v);
			results.add(condition);
		}
		return results.toArray(new Condition[results.size()]);
	}

	private boolean matches(DataObject row, Condition[] conditions) throws AppException
	{
		for (Condition c : conditions)
		{
			// The lookup uses the lower-case column name set by parseConditions; a row without
			// that key is tested as null.
			Object v = row.containsKey(c.getColumnName()) ? row.get(c.getColumnName()) : null;
			// The column's registered type is passed so that Condition can compare by type;
			// unregistered columns count as string.
			if (!c.match(v, getColumnType(c.getColumnName())))
				return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- 类型列表

	/**
	 * 返回列定义字符串，格式：列名:类型,列名:类型，类型采用缩写（s、n、d、b、l、clob、blob）
	 */
	public String getTypeList() throws AppException
	{
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> e : typeMap.entrySet())
		{
			if (sb.length() > 0)
				sb.append(",");
			// Each full type name is written in abbreviated form; clob and blob are written
			// unchanged.
			sb.append(e.getKey()).append(":").append(DataStoreType.toAbbreviation(e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 设置列定义，格式：列名:类型,列名:类型，类型可用缩写或完整类型名；替换原有定义
	 */
	public void setTypeList(String typeList) throws AppException
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (typeList != null)
		{
			for (String item : typeList.split(","))
			{
				String s = item.trim();
				if ("".equals(s))
					continue;
				int pos = s.indexOf(':');
				if (pos < 0)
				{
					// An entry without a colon is registered as string.
					map.put(s.toLowerCase(), DataStoreType.STRING);
				} else
				{
					map.put(s.substring(0, pos).trim().toLowerCase(),
							DataStoreType.toFullName(s.substring(pos + 1).trim()));
				}
			}
		}
		// The whole type list is replaced, so columns missing from typeList lose their types.
		typeMap = map;
	}

	/**
	 * 设置列定义，key为列名，value为类型（缩写或完整类型名）；替换原有定义
	 */
	public void setTypeList(Map<String, String> types) throws AppException
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (types != null)
		{
			for (Map.Entry<String, String> e : types.entrySet())
			{
				map.put(e.getKey().toLowerCase(), DataStoreType.toFullName(e.getValue()));
			}
		}
		typeMap = map;
	}

	/**
	 * 获取列类型列表，key为小写列名，value为完整类型名
	 */
	public LinkedHashMap<String, String> getTypeMap() throws AppException
	{
		// Returns the live map, so changes made by callers alter this store's types.
		return typeMap;
	}

	/**
	 * 获取列名数组
	 */
	public String[] getColumnName() throws AppException
	{
		// Columns come out in first-registration order, which is also the column order of
		// expToString.
		return typeMap.keySet().toArray(new String[typeMap.size()]);
	}

	/**
	 * 获取列的完整类型名，未登记的列按string处理
	 */
	public String getColumnType(String column) throws AppException
	{
		String type = typeMap.get(column.toLowerCase());
		return type == null ? DataStoreType.STRING : type;
	}

	// ---------------------------------------------------------------- 导入导出

	/**
	 * 转为JSON数组字符串，每行一个对象
	 */
	public String toJSON() throws AppException
	{
		return toJSONArray().toString();
	}

	JSONArray toJSONArray() throws AppException
	{
		JSONArray array = new JSONArray();
		for (DataObject row : this)
		{
			// A null row becomes JSON null rather than an object.
			array.put(row == null ? org.json.JSONObject.NULL : row.toJSONObject());
		}
		return array;
	}

	/**
	 * 导出为文本：第一行为列定义字符串，其后每行一条记录，各列按列定义顺序以制表符分隔，有记录时以换行结尾；
	 * 值中的\、制表符、换行、回车转义为\\、\t、\n、\r，null写作\N，日期写作yyyyMMddHHmmss
	 */
	public String expToString() throws AppException
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getTypeList());
		String[] cols = getColumnName();
		for (DataObject row : this)
		{
			sb.append("\n");
			for (int j = 0; j < cols.length; j++)
			{
				if (j > 0)
					sb.append("\t");
				// Values are read under the lower-case column names from the type list.
				Object v = row.get(cols[j]);
				if (v == null)
				{
					sb.append("\\N");
				} else if (v instanceof Date)
				{
					// Dates are written in the fixed pattern yyyyMMddHHmmss.
					sb.append(new SimpleDateFormat("yyyyMMddHHmmss").format((Date) v));
				} else
				{
					sb.append(escape(DataObject.toStringValue(v, cols[j])));
				}
			}
		}
		// The final newline is added only when there are rows; an empty store exports its header
		// line alone.
		if (!isEmpty())
			sb.append("\n");
		return sb.toString();
	}

	/**
	 * 导入expToString导出的文本，追加到本DataStore；列定义行中的列登记到类型列表，值按列类型转换
	 */
	public void impFromString(String content) throws AppException
	{
		if (content == null || "".equals(content))
			return;
		// CRLF is normalised, and the limit of -1 keeps trailing empty strings so that the final
		// blank line can be recognised below.
		String[] lines = content.replace("\r\n", "\n").split("\n", -1);
		String[] cols;
		String[] types;
		{
			String[] items = lines[0].trim().split(",");
			cols = new String[items.length];
			types = new String[items.length];
			for (int j = 0; j < items.length; j++)
			{
				String s = items[j].trim();
				int pos = s.indexOf(':');
				cols[j] = (pos < 0 ? s : s.substring(0, pos)).trim().toLowerCase();
				// A header column without a type keeps its registered type, or string when it has
				// none; an explicit type always overrides.
				String type = pos < 0 ? typeMap.get(cols[j]) : DataStoreType.toFullName(s.substring(pos + 1).trim());
				types[j] = type == null ? DataStoreType.STRING : type;
				if (!typeMap.containsKey(cols[j]) || pos >= 0)
					typeMap.put(cols[j], types[j]);
			}
		}
		for (int i = 1; i < lines.length; i++)
		{
			// Skips only the blank line left by the exporter's trailing newline; a blank line
			// elsewhere becomes a row.
			if (i == lines.length - 1 && "".equals(lines[i]))
				break;
			String[] values = lines[i].split("\t", -1);
			DataObject row = new DataObject();
			for (int j = 0; j < cols.length; j++)
			{
				// Missing trailing fields are read as \N and become null.
				String s = j < values.length ? values[j] : "\\N";
				// The \N test runs before unescaping, so a value whose text is \N, exported as
				// \\N, comes back as the text \N rather than null.
				row.put(cols[j], "\\N".equals(s) ? null : convert(unescape(s), types[j], cols[j]));
			}
			// Plain add is enough here because the header loop has already registered every
			// column.
			add(row);
		}
	}

	private static Object convert(String s, String type, String col) throws AppException
	{
		if (DataStoreType.NUMBER.equals(type))
		{
			BigDecimal b = DataObject.toBigDecimal(s, col);
			if (b == null)
				return null;
			// Whole numbers within the int range become Integer, and anything else stays
			// BigDecimal. For example, "42" becomes 42, while "1.5" and "3000000000" stay
			// BigDecimal. "1E+3", with scale -3, becomes 1000. -2147483648 stays BigDecimal
			// because its absolute value exceeds Integer.MAX_VALUE.
			return b.scale() <= 0 && b.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0
					? (Object) Integer.valueOf(b.intValue()) : (Object) b;
		}
		if (DataStoreType.DATE.equals(type))
			return DataObject.toDate(s, col);
		if (DataStoreType.BOOLEAN.equals(type))
			return Boolean.valueOf(DataObject.toBoolean(s, col));
		return s;
	}

	private static String escape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			// Each character is mapped once, so a backslash is never escaped twice.
			case '\\': sb.append("\\\\"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				// A backslash before t, n or r yields that control character, and before any other
				// character yields the character itself, so \\ gives \. A trailing lone backslash
				// is kept.
				char n = s.charAt(++i);
				switch (n)
				{
				case 't': sb.append('\t'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				default: sb.append(n);
				}
			} else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 内部方法

	private DataObject newDefaultRow()
	{
		DataObject vdo = new DataObject();
		for (String col : typeMap.keySet())
		{
			vdo.put(col, (Object) null);
		}
		return vdo;
	}

	private void registerColumns(DataObject row)
	{
		for (Object key : row.keySet())
		{
			// Only the registered name is lower-cased; the row keeps its original key.
			if (key != null)
				registerColumn(key.toString().toLowerCase(), row.get(key));
		}
	}

	private void registerColumn(String col, Object value)
	{
		String type = typeMap.get(col);
		// A type is fixed on first sight. For example, null then 5 gives number, and a later
		// string does not change it.
		if (type == null || (DataStoreType.NULL.equals(type) && value != null))
		{
			typeMap.put(col, DataStoreType.typeOf(value));
		}
	}

	private void checkRow(int row) throws AppException
	{
		if (row < 0 || row >= size())
		{
			Alert.notExist("无效行号:" + row + ",当前DataStore共有" + size() + "行");
		}
	}

	private void checkInsertRow(int row) throws AppException
	{
		// Unlike checkRow, size is accepted here, so an insert can append.
		if (row < 0 || row > size())
		{
			Alert.notExist("无效行号:" + row + ",当前DataStore共有" + size() + "行");
		}
	}

	/**
	 * 列类型名称及转换
	 */
	static final class DataStoreType
	{
		static final String STRING = QuickDataStore.TYPE_STRING;
		static final String NUMBER = QuickDataStore.TYPE_NUMBER;
		static final String DATE = QuickDataStore.TYPE_DATE;
		static final String BOOLEAN = QuickDataStore.TYPE_BOOLEAN;
		static final String NULL = QuickDataStore.TYPE_NULL;
		static final String CLOB = QuickDataStore.TYPE_CLOB;
		static final String BLOB = QuickDataStore.TYPE_BLOB;

		/** 缩写或完整类型名转为完整类型名，无法识别的原样（小写）返回 */
		static String toFullName(String type)
		{
			// A missing type counts as null.
			if (type == null)
				return NULL;
			String t = type.trim().toLowerCase();
			if ("s".equals(t)) return STRING;
			if ("n".equals(t)) return NUMBER;
			if ("d".equals(t)) return DATE;
			if ("b".equals(t)) return BOOLEAN;
			if ("l".equals(t)) return NULL;
			// An unrecognised name is returned lower-cased, so "CLOB" becomes "clob".
			return t;
		}

		/** 完整类型名转为缩写，clob、blob不变 */
		static String toAbbreviation(String type)
		{
			if (STRING.equals(type)) return QuickDataStore.TYPE_STRING_AB;
			if (NUMBER.equals(type)) return QuickDataStore.TYPE_NUMBER_AB;
			if (DATE.equals(type)) return QuickDataStore.TYPE_DATE_AB;
			if (BOOLEAN.equals(type)) return QuickDataStore.TYPE_BOOLEAN_AB;
			if (NULL.equals(type)) return QuickDataStore.TYPE_NULL_AB;
			return type;
		}

		/** 根据值推断类型 */
		static String typeOf(Object value)
		{
			if (value == null) return NULL;
			if (value instanceof Number) return NUMBER;
			if (value instanceof Date) return DATE;
			if (value instanceof Boolean) return BOOLEAN;
			if (value instanceof Clob) return CLOB;
			if (value instanceof Blob || value instanceof byte[]) return BLOB;
			if (value instanceof String) return STRING;
			// Values of any unlisted class are registered as null, so a later value can still
			// replace that type.
			return NULL;
		}
	}
}
