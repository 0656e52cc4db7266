/*
 * A name/value map that ignores case in keys, used to carry parameters and results, with typed
 * getters that convert whatever is stored. Every get, put, containsKey and remove goes through
 * keyOf, which reuses an existing key that differs only in case, so the first spelling put is the
 * one kept. The typed getters share static converters such as toStringValue, toBigDecimal and
 * toDate that other classes in the package also call. JSON conversion maps nested objects to
 * DataObject, arrays to DataStore, dates to the default text format and binary data to Base64,
 * both ways.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.rowset.serial.SerialClob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据对象：以名值对形式保存一组数据，是业务调用的入参和出参。<br>
 * 键按放入时的原样保存（输出JSON、XML时保持大小写），取值、判断、替换、删除时不区分大小写。
 * 各getXXX(key)在键不存在时与值为null相同，getXXX(key, default)在键不存在时返回默认值。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataObject extends HashMap
{
	private static final long serialVersionUID = 1L;

	/** 日期转字符串时使用的缺省格式 */
	static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 字符串转日期时依次尝试的格式 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss",
			"yyyyMMdd" };

	public DataObject()
	{
		super();
	}

	/**
	 * 复制构造，复制Map中的全部名值对
	 * @param map
	 */
	public DataObject(HashMap map)
	{
		super(map);
	}


	/**
	 * 按名称取值，数据项不存在时返回null（业务代码按可能抛出AppException处理）
	 * @param key 数据项名称
	 * @return 值
	 * @throws AppException
	 */
	public Object get(String key) throws AppException
	{
		// The String overloads only add the declared AppException; the work is done in the Object
		// overrides.
		return get((Object) key);
	}

	/**
	 * 放入字符串值（业务代码按可能抛出AppException处理）
	 * @param key 数据项名称
	 * @param value 值
	 * @return 原来的值
	 * @throws AppException
	 */
	public Object put(String key, String value) throws AppException
	{
		return put((Object) key, (Object) value);
	}

	@Override
	public Object get(Object key)
	{
		return super.get(keyOf(key));
	}

	@Override
	public boolean containsKey(Object key)
	{
		return super.containsKey(keyOf(key));
	}

	/**
	 * 放入值；已有仅大小写不同的键时替换其值，键保持原来的写法
	 */
	@Override
	public Object put(Object key, Object value)
	{
		return super.put(keyOf(key), value);
	}

	@Override
	public Object remove(Object key)
	{
		return super.remove(keyOf(key));
	}

	/**
	 * 找到与名称仅大小写不同的已有键，没有时返回名称本身
	 */
	private Object keyOf(Object key)
	{
		// The scan runs only when no exact key exists and walks all entries; e.g. with UserID
		// stored, get("userid") finds it and put("USERID", v) replaces its value under UserID.
		if (key instanceof String && !super.containsKey(key))
		{
			for (Object k : keySet())
			{
				if (k instanceof String && ((String) k).equalsIgnoreCase((String) key))
					return k;
			}
		}
		return key;
	}

	/**
	 * 浅复制
	 */
	@Override
	public DataObject clone()
	{
		// The copy shares the value objects, so a nested DataStore or DataObject changed through
		// the copy changes in the original as well.
		return (DataObject) super.clone();
	}

	/**
	 * 获取Object值
	 * @param key 数据项名称
	 * @return 值
	 */
	public Object getObject(String key) throws AppException
	{
		return get(key);
	}

	/**
	 * 获取Object值，数据项不存在时返回默认值
	 */
	public Object getObject(String key, Object defaultValue) throws AppException
	{
		// Defaults apply only when the key is absent; a key present with a null value returns
		// null, not the default, and the same holds for every getXXX(key, default).
		if (!containsKey(key))
			return defaultValue;
		return get(key);
	}

	/**
	 * 获取字符串值；日期按yyyy-MM-dd HH:mm:ss格式、数值按不带多余小数位的形式转换
	 * @param key 数据项名称
	 * @return 值，null值返回null
	 */
	public String getString(String key) throws AppException
	{
		// Conversion follows toStringValue, e.g. a Double 12.50 gives 12.5 and a Date gives
		// yyyy-MM-dd HH:mm:ss text.
		return toStringValue(get(key), key);
	}

	/**
	 * 获取字符串值，数据项不存在时返回默认值
	 */
	public String getString(String key, String defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toStringValue(get(key), key);
	}

	public int getInt(String key) throws AppException
	{
		// A null or blank value gives 0, and intValue drops decimals, so 3.9 gives 3.
		return toInt(get(key), key);
	}

	public int getInt(String key, int defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toInt(get(key), key);
	}

	/**
	 * 获取Integer值，null或空串返回null
	 */
	public Integer getIntClass(String key) throws AppException
	{
		BigDecimal b = toBigDecimal(get(key), key);
		return b == null ? null : Integer.valueOf(b.intValue());
	}

	public double getDouble(String key) throws AppException
	{
		BigDecimal b = toBigDecimal(get(key), key);
		return b == null ? 0 : b.doubleValue();
	}

	/**
	 * 获取Double值，null或空串返回null
	 */
	public Double getDoubleClass(String key) throws AppException
	{
		BigDecimal b = toBigDecimal(get(key), key);
		return b == null ? null : Double.valueOf(b.doubleValue());
	}

	public boolean getBoolean(String key) throws AppException
	{
		// A null value gives false.
		return toBoolean(get(key), key);
	}

	public boolean getBoolean(String key, boolean defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toBoolean(get(key), key);
	}

	/**
	 * 获取日期值，字符串按常见日期格式解析，null或空串返回null
	 */
	public Date getDate(String key) throws AppException
	{
		return toDate(get(key), key);
	}

	public Date getDate(String key, Date defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toDate(get(key), key);
	}

	/**
	 * 按指定格式把字符串值解析为日期；值本身是日期时直接返回
	 * @param key 数据项名称
	 * @param format 日期格式，如yyyy-MM-dd
	 */
	public Date getDatePara(String key, String format) throws AppException
	{
		Object value = get(key);
		if (value == null)
			return null;
		if (value instanceof Date)
			return (Date) value;
		String s = value.toString().trim();
		if ("".equals(s))
			return null;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Strict parsing rejects impossible days such as the 30th of February instead of
			// rolling them over; text left after the pattern is still accepted, since
			// parse(String) stops where the pattern ends.
			sdf.setLenient(false);
			return sdf.parse(s);
		} catch (ParseException e)
		{
			throw new AppException(-1, "数据项【" + key + "】的值【" + s + "】不符合日期格式【" + format + "】！");
		}
	}

	/**
	 * 按指定格式把日期值转为字符串，null返回空串
	 */
	public String getDateToString(String key, String format) throws AppException
	{
		// getDate accepts any of the common formats before the date is reformatted.
		Date d = getDate(key);
		if (d == null)
			return "";
		return new SimpleDateFormat(format).format(d);
	}

	public DataStore getDataStore(String key) throws AppException
	{
		return toDataStore(get(key), key);
	}

	public DataStore getDataStore(String key, DataStore defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toDataStore(get(key), key);
	}

	public DataObject getDataObject(String key) throws AppException
	{
		return toDataObject(get(key), key);
	}

	public DataObject getDataObject(String key, DataObject defaultValue) throws AppException
	{
		if (!containsKey(key))
			return defaultValue;
		return toDataObject(get(key), key);
	}

	/**
	 * 获取Blob数据的文本（Sql.setBlob(String)的逆操作：二进制内容按UTF-8解码），字符串值原样返回
	 */
	public String getBlob(String key) throws AppException
	{
		return toBlobText(get(key), key);
	}

	static String toBlobText(Object value, String key) throws AppException
	{
		// String values come back as they are, whereas toBytes would Base64-decode them.
		if (value == null || value instanceof String)
			return (String) value;
		return new String(toBytes(value, key), StandardCharsets.UTF_8);
	}

	/**
	 * 获取Clob数据，字符串值包装为Clob返回
	 */
	public Clob getClob(String key) throws AppException
	{
		Object value = get(key);
		if (value == null)
			return null;
		if (value instanceof Clob)
			return (Clob) value;
		try
		{
			// Any value that is not a Clob is wrapped by its toString text.
			return new SerialClob(value.toString().toCharArray());
		} catch (SQLException e)
		{
			throw new AppException(e);
		}
	}

	/**
	 * 转换为JSON字符串；DataStore转为数组，DataObject转为对象，日期按yyyy-MM-dd HH:mm:ss
	 */
	public String toJSON() throws AppException
	{
		return toJSONObject().toString();
	}

	JSONObject toJSONObject() throws AppException
	{
		JSONObject jobj = new JSONObject();
		try
		{
			for (Iterator it = entrySet().iterator(); it.hasNext();)
			{
				Entry e = (Entry) it.next();
				// Keys go out in their stored spelling, in HashMap iteration order.
				jobj.put(String.valueOf(e.getKey()), toJSONValue(e.getValue()));
			}
		} catch (JSONException e)
		{
			throw new AppException(e);
		}
		return jobj;
	}

	/**
	 * 解析JSON对象字符串；数组转为DataStore（元素为对象时每个对象一行），对象转为DataObject
	 * @param json JSON字符串
	 * @return DataObject
	 * @throws AppException 解析出错
	 */
	public static DataObject parseJSON(String json) throws AppException
	{
		if (json == null || "".equals(json.trim()))
		{
			throw new AppException("入参json为空，请检查!");
		}
		try
		{
			// Only a JSON object is accepted at the top level; an array string fails in the
			// JSONObject constructor.
			return fromJSONObject(new JSONObject(json));
		} catch (JSONException e)
		{
			throw new AppException(e);
		}
	}

	static DataObject fromJSONObject(JSONObject jobj) throws JSONException, AppException
	{
		DataObject vdo = new DataObject();
		Iterator keys = jobj.keys();
		while (keys.hasNext())
		{
			String key = (String) keys.next();
			// put goes through keyOf, so JSON keys differing only in case collapse into one entry.
			vdo.put(key, fromJSONValue(jobj.get(key)));
		}
		return vdo;
	}

	private static Object fromJSONValue(Object value) throws JSONException, AppException
	{
		// JSONObject.NULL becomes Java null.
		if (value == null || JSONObject.NULL.equals(value))
			return null;
		if (value instanceof JSONObject)
			return fromJSONObject((JSONObject) value);
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			DataStore vds = new DataStore();
			for (int i = 0; i < array.length(); i++)
			{
				Object item = array.get(i);
				// Each object in an array becomes one row; scalar items are wrapped in a row with
				// a single value column, so [1,2] gives two rows with value 1 and value 2.
				if (item instanceof JSONObject)
				{
					vds.addRow(fromJSONObject((JSONObject) item));
				} else
				{
					DataObject row = new DataObject();
					row.put("value", fromJSONValue(item));
					vds.addRow(row);
				}
			}
			return vds;
		}
		return value;
	}

	static Object toJSONValue(Object value) throws AppException
	{
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof DataObject)
			return ((DataObject) value).toJSONObject();
		if (value instanceof DataStore)
			return ((DataStore) value).toJSONArray();
		// Dates lose their milliseconds in this format.
		if (value instanceof Date)
			return new SimpleDateFormat(DEFAULT_DATE_FORMAT).format((Date) value);
		if (value instanceof BigDecimal)
			return value;
		if (value instanceof Number || value instanceof Boolean || value instanceof String)
			return value;
		// Binary data goes out as Base64 text, which toBytes decodes again.
		if (value instanceof byte[] || value instanceof Blob)
			return Base64.getEncoder().encodeToString(toBytes(value, null));
		if (value instanceof Clob)
			return clobToString((Clob) value);
		return value.toString();
	}

	// ---------------------------------------------------------------- 类型转换

	static String toStringValue(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof String)
			return (String) value;
		if (value instanceof Date)
			return new SimpleDateFormat(DEFAULT_DATE_FORMAT).format((Date) value);
		// Floating values go through their decimal text, so 12.0 becomes 12 and 1.0E10 becomes
		// 10000000000 instead of scientific notation.
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				return value.toString();
			return plain(new BigDecimal(value.toString()));
		}
		if (value instanceof BigDecimal)
			return plain((BigDecimal) value);
		if (value instanceof Clob)
			return clobToString((Clob) value);
		if (value instanceof byte[] || value instanceof Blob)
			return Base64.getEncoder().encodeToString(toBytes(value, key));
		if (value instanceof DataObject)
			return ((DataObject) value).toJSON();
		if (value instanceof DataStore)
			return ((DataStore) value).toJSON();
		return value.toString();
	}

	private static String plain(BigDecimal b)
	{
		// Zero is handled first, so a zero of any scale prints as 0.
		if (b.signum() == 0)
			return "0";
		b = b.stripTrailingZeros();
		if (b.scale() < 0)
			b = b.setScale(0);
		return b.toPlainString();
	}

	static BigDecimal toBigDecimal(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		// Integral boxed types convert exactly through long; other Numbers go through their text,
		// so a Float 0.1f gives 0.1 and not its binary expansion.
		if (value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Byte)
			return BigDecimal.valueOf(((Number) value).longValue());
		if (value instanceof Number)
			return new BigDecimal(value.toString());
		// A Boolean maps to 1 or 0.
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = value.toString().trim();
		if ("".equals(s))
			return null;
		try
		{
			// The text must be a decimal literal that BigDecimal can read, so a value with
			// thousands separators such as 1,000 raises AppException naming the key.
			return new BigDecimal(s);
		} catch (NumberFormatException e)
		{
			throw new AppException(-1, "数据项【" + key + "】的值【" + s + "】不是数值！");
		}
	}

	static int toInt(Object value, String key) throws AppException
	{
		BigDecimal b = toBigDecimal(value, key);
		return b == null ? 0 : b.intValue();
	}

	static boolean toBoolean(Object value, String key) throws AppException
	{
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		String s = value.toString().trim();
		// Only true, 1, y, yes and on count as true, ignoring case for the words; any other text
		// is false rather than an error.
		return "true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s)
				|| "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s);
	}

	static Date toDate(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof Date)
			return (Date) value;
		String s = value.toString().trim();
		if ("".equals(s))
			return null;
		Date d = parseDate(s);
		if (d == null)
			throw new AppException(-1, "数据项【" + key + "】的值【" + s + "】不是有效的日期！");
		return d;
	}

	/**
	 * 按常见格式解析日期字符串，无法解析时返回null
	 */
	static Date parseDate(String s)
	{
		for (int i = 0; i < DATE_FORMATS.length; i++)
		{
			String f = DATE_FORMATS[i];
			// Formats without separators are tried only when the length matches exactly, so an
			// 8-digit string is read only as yyyyMMdd and a 14-digit one only as yyyyMMddHHmmss.
			boolean digitsOnly = f.indexOf('-') < 0 && f.indexOf('/') < 0;
			if (digitsOnly && s.length() != f.length())
				continue;
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = sdf.parse(s, pos);
			// A format matches only when it reads the whole string, so trailing text makes every
			// format fail and the method returns null instead of a partly read date.
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		return null;
	}

	static DataStore toDataStore(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof DataStore)
			return (DataStore) value;
		if (value instanceof String)
		{
			String s = ((String) value).trim();
			if ("".equals(s))
				return null;
			// Non-blank string values are parsed as JSON; the same holds for toDataObject below.
			return DataStoreUtil.parseJSON(s);
		}
		throw new AppException(-1, "数据项【" + key + "】的值不是DataStore类型！");
	}

	static DataObject toDataObject(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof DataObject)
			return (DataObject) value;
		if (value instanceof String)
		{
			String s = ((String) value).trim();
			if ("".equals(s))
				return null;
			return parseJSON(s);
		}
		throw new AppException(-1, "数据项【" + key + "】的值不是DataObject类型！");
	}

	static byte[] toBytes(Object value, String key) throws AppException
	{
		if (value == null)
			return null;
		if (value instanceof byte[])
			return (byte[]) value;
		try
		{
			if (value instanceof Blob)
			{
				Blob blob = (Blob) value;
				// Blob positions start at 1, so this reads the whole content.
				return blob.getBytes(1, (int) blob.length());
			}
		} catch (SQLException e)
		{
			throw new AppException(e);
		}
		if (value instanceof String)
			return Base64.getDecoder().decode(((String) value).trim());
		throw new AppException(-1, "数据项【" + key + "】的值不是二进制数据！");
	}

	static String clobToString(Clob clob) throws AppException
	{
		if (clob == null)
			return null;
		try
		{
			Reader reader = clob.getCharacterStream();
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1)
			{
				sb.append(buf, 0, n);
			}
			reader.close();
			return sb.toString();
		} catch (SQLException e)
		{
			throw new AppException(e);
		} catch (IOException e)
		{
			throw new AppException(e);
		}
	}
}
