/*
 * Holds one column–operator–value test and decides whether a row value passes it. match dispatches
 * on the operator: a null objValue turns == and != into null checks, like becomes a substring
 * test, and the ordering operators go through compareTo. compareTo converts a string condition
 * value to the row value's or the column's type before comparing through DataObjectComparator.
 * objValue must be set before match is called.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 查找条件：“列名 比较符 值”中的一项。<br>
 * 比较符：==（或=）、!=（或<>）、>、<、>=、<=、like（包含，值中的%忽略）。<br>
 * objValue为按列类型转换后的值，为null表示与空值比较。
 */
public class Condition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 列名 */
	private String columnName;

	/** 比较符 */
	private String operator;

	/** 条件中的原始值 */
	private String value;

	/** 转换后的值 */
	private Object objValue;

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public Object getObjValue()
	{
		return objValue;
	}

	public void setObjValue(Object objValue)
	{
		this.objValue = objValue;
	}

	/**
	 * 是否为like比较
	 */
	boolean isLike()
	{
		return "like".equalsIgnoreCase(operator);
	}

	/**
	 * 值v与条件值比较，返回-1、0、1；条件值为字符串时按v的类型或列类型转换后比较
	 * @param v 行中的值
	 * @param columnType 列的完整类型名，可为null
	 */
	int compareTo(Object v, String columnType)
	{
		Object target = objValue;
		// Null on either side goes straight to compareValues, so its null ordering applies.
		if (v == null || target == null)
			return DataObjectComparator.compareValues(v, target);
		// A string condition value is converted by the row value's type or else the column type:
		// number, then date, then boolean; if conversion fails, the row value's text is compared
		// with the string. E.g. row value 10 against "9" compares as numbers when toNumber reads
		// both, and returns 1.
		if (target instanceof String)
		{
			String s = (String) target;
			if (v instanceof Number || QuickDataStore.TYPE_NUMBER.equals(columnType))
			{
				BigDecimal n1 = DataObjectComparator.toNumber(v);
				BigDecimal n2 = DataObjectComparator.toNumber(s);
				if (n1 != null && n2 != null)
					return n1.compareTo(n2) < 0 ? -1 : (n1.compareTo(n2) > 0 ? 1 : 0);
			} else if (v instanceof Date || QuickDataStore.TYPE_DATE.equals(columnType))
			{
				Date d1 = v instanceof Date ? (Date) v : DataObject.parseDate(v.toString().trim());
				Date d2 = DataObject.parseDate(s.trim());
				if (d1 != null && d2 != null)
					return DataObjectComparator.compareValues(d1, d2);
			} else if (v instanceof Boolean)
			{
				// Boolean.valueOf reads only true, in any case, as true; any other text counts as
				// false.
				return DataObjectComparator.compareValues(v, Boolean.valueOf(s.trim()));
			}
			return DataObjectComparator.compareValues(DataObjectComparator.toText(v), s);
		}
		// Condition values that are not strings are compared as they are.
		return DataObjectComparator.compareValues(v, target);
	}

	/**
	 * 行中的值是否满足本条件
	 * @param v 行中的值
	 * @param columnType 列的完整类型名，可为null
	 */
	boolean match(Object v, String columnType) throws AppException
	{
		// isLike checks the untrimmed operator, so like must have no spaces around it, while the
		// symbolic operators may.
		String op = operator == null ? "" : operator.trim();
		// With no converted value, only the equality operators mean anything; every other
		// operator, like included, returns false.
		if (objValue == null)
		{
			// 文本"null"与空值同样看待
			boolean isNull = v == null || "null".equals(v);
			if ("==".equals(op) || "=".equals(op))
				return isNull;
			if ("!=".equals(op) || "<>".equals(op))
				return !isNull;
			return false;
		}
		if (isLike())
		{
			// A null row value never passes like.
			return v != null && likeMatch(v);
		}
		// A null row value against a non-null condition passes only != and <>.
		if (v == null)
			return "!=".equals(op) || "<>".equals(op);
		int c = compareTo(v, columnType);
		if ("==".equals(op) || "=".equals(op))
			return c == 0;
		if ("!=".equals(op) || "<>".equals(op))
			return c != 0;
		if (">".equals(op))
			return c > 0;
		if ("<".equals(op))
			return c < 0;
		if (">=".equals(op))
			return c >= 0;
		if ("<=".equals(op))
			return c <= 0;
		// Reached for any operator text not listed above, e.g. "=>", and for a null or blank
		// operator.
		throw new AppException(-1, "DataStore查找条件中的比较符【" + operator + "】无法识别！");
	}

	/**
	 * like：行中的值（字符串形式）包含条件值（去掉%）
	 */
	boolean likeMatch(Object v)
	{
		// % signs anywhere in the pattern are removed and the rest must appear as a case-sensitive
		// substring, so %ab% and a%b both test for ab.
		String target = DataObjectComparator.toText(objValue).replace("%", "");
		return DataObjectComparator.toText(v).contains(target);
	}
}
