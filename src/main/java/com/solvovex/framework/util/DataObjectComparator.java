/*
 * Orders DataObject rows by one or more comma-separated columns, comparing the columns left to
 * right until one differs. Each cell is read through getValue, and the two cells are ranked by
 * compareValues. compareValues puts null first, then compares as numbers, dates, booleans or text,
 * depending on the pair. getValue, compareValues, toNumber and toText are package-level statics
 * that DataObjectFindComparator also calls.
 */
package com.solvovex.framework.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

/**
 * 按列比较两行数据，用于DataStore/QuickDataStore排序。<br>
 * 列名可以有多个，用逗号分隔，依次比较。null排在最前；数值按数值比较，日期按时间比较，
 * 布尔值false在前，其他按字符串比较。返回值只有-1、0、1。
 */
public class DataObjectComparator implements Comparator<DataObject>, Serializable
{
	private static final long serialVersionUID = 1L;

	private String[] columns;

	/**
	 * @param columnNames 列名，多个用逗号分隔
	 */
	public DataObjectComparator(String columnNames)
	{
		// Each comma-separated part is trimmed, so "name, age" yields the columns "name" and
		// "age".
		String[] cols = columnNames.split(",");
		columns = new String[cols.length];
		for (int i = 0; i < cols.length; i++)
		{
			columns[i] = cols[i].trim();
		}
	}

	public int compare(DataObject o1, DataObject o2)
	{
		for (int i = 0; i < columns.length; i++)
		{
			// A later column is consulted only while every earlier column ties.
			int c = compareValues(getValue(o1, columns[i]), getValue(o2, columns[i]));
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * 取行中列的值，先按原样再按小写查找，没有时为null
	 */
	static Object getValue(DataObject row, String column)
	{
		if (row == null)
			return null;
		// containsKey is checked first so that a key present with a null value is returned as null
		// rather than retried under the lower-case name.
		if (row.containsKey(column))
			return row.get((Object) column);
		return row.get((Object) column.toLowerCase());
	}

	/**
	 * 比较两个值，返回-1、0、1
	 */
	static int compareValues(Object v1, Object v2)
	{
		if (v1 == null && v2 == null)
			return 0;
		if (v1 == null)
			return -1;
		if (v2 == null)
			return 1;
		int c;
		// A numeric comparison is used when one side is a Number and the other also converts. For
		// example, 10 against "9" gives 1, whereas text order would put "10" before "9". If either
		// side fails to convert, the pair drops to the later branches.
		if ((v1 instanceof Number || v2 instanceof Number) && toNumber(v1) != null && toNumber(v2) != null)
		{
			// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare equal.
			c = toNumber(v1).compareTo(toNumber(v2));
		} else if (v1 instanceof Date && v2 instanceof Date)
		{
			c = ((Date) v1).compareTo((Date) v2);
		} else if (v1 instanceof Boolean && v2 instanceof Boolean)
		{
			c = ((Boolean) v1).compareTo((Boolean) v2);
		} else
		{
			c = toText(v1).compareTo(toText(v2));
		}
		// Collapses any magnitude to -1, 0 or 1, since String.compareTo can return other values.
		return c < 0 ? -1 : (c > 0 ? 1 : 0);
	}

	/**
	 * 转为BigDecimal，无法转换时返回null
	 */
	static BigDecimal toNumber(Object v)
	{
		if (v == null)
			return null;
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Number)
		{
			double d = ((Number) v).doubleValue();
			// NaN and infinities cannot become a BigDecimal; returning null makes the caller fall
			// back to text comparison.
			if (Double.isNaN(d) || Double.isInfinite(d))
				return null;
			// Parsing toString() keeps the printed digits, so a Double 0.1 becomes exactly 0.1
			// rather than its binary expansion.
			return new BigDecimal(v.toString());
		}
		if (v instanceof String)
		{
			try
			{
				return new BigDecimal(((String) v).trim());
			} catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	static String toText(Object v)
	{
		if (v instanceof Date)
			return new java.text.SimpleDateFormat(DataObject.DEFAULT_DATE_FORMAT).format((Date) v);
		if (v instanceof Number)
		{
			BigDecimal b = toNumber(v);
			// Gives scale-free text: 1.50 becomes "1.5", and 100 becomes "100" rather than "1E+2".
			return b == null ? v.toString() : b.stripTrailingZeros().toPlainString();
		}
		return v.toString();
	}
}
