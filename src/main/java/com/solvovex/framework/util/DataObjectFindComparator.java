/*
 * Serves binary search over rows sorted on the condition columns. One argument carries the
 * __compareObj__ key and acts as the probe. compare hands the other argument to compareRow and
 * negates the result when the probe comes first, so the sign always describes the data row.
 * compareRow checks each Condition in turn and returns the first direction in which the row falls
 * outside the condition, or 0 when every condition holds. Two unmarked rows are ordered by the
 * condition columns through DataObjectComparator's static helpers.
 */
package com.solvovex.framework.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 查找用的比较器：把行与查找条件比较，用于在按条件列排好序的行中做二分查找。<br>
 * 两个参数中含有__compareObj__项的一方是查找键，另一方是数据行；
 * 数据行满足全部条件时返回0，否则返回数据行相对条件值的位置（小于为负，大于为正）。
 */
public class DataObjectFindComparator implements Comparator<DataObject>, Serializable
{
	private static final long serialVersionUID = 1L;

	/** 查找键行的标记项 */
	static final String COMPARE_OBJ_KEY = "__compareObj__";

	private Condition[] conditions;

	public DataObjectFindComparator(Condition[] conditions)
	{
		this.conditions = conditions;
	}

	public int compare(DataObject o1, DataObject o2)
	{
		if (o1 != null && o1.containsKey(COMPARE_OBJ_KEY) && (o2 == null || !o2.containsKey(COMPARE_OBJ_KEY)))
		{
			// Negating keeps the sign correct when the probe is the first argument.
			return -compareRow(o2);
		}
		if (o2 != null && o2.containsKey(COMPARE_OBJ_KEY))
		{
			return compareRow(o1);
		}
		// 两方都是数据行时按条件列比较
		for (int i = 0; i < conditions.length; i++)
		{
			String col = conditions[i].getColumnName();
			int c = DataObjectComparator.compareValues(DataObjectComparator.getValue(o1, col),
					DataObjectComparator.getValue(o2, col));
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * 数据行与条件比较
	 */
	private int compareRow(DataObject row)
	{
		for (int i = 0; i < conditions.length; i++)
		{
			Condition con = conditions[i];
			Object v = DataObjectComparator.getValue(row, con.getColumnName());
			// A null operator becomes "", which falls through to the plain equality test at the
			// end.
			String op = con.getOperator() == null ? "" : con.getOperator().trim();
			// The branches below read c > 0 as the row's value lying above the condition value.
			int c = con.compareTo(v, null);
			if (con.isLike())
			{
				if (v != null && con.likeMatch(v))
					continue;
				// A row that fails a like test never reports 0; when c is 0 the result becomes -1,
				// so the search keeps moving.
				return c == 0 ? -1 : c;
			}
			if (">".equals(op))
			{
				if (c > 0)
					continue;
				// -1 marks a row that is not yet above the bound, so the matching range lies after
				// it.
				return -1;
			}
			if (">=".equals(op))
			{
				if (c >= 0)
					continue;
				return -1;
			}
			if ("<".equals(op))
			{
				if (c < 0)
					continue;
				// 1 marks a row that is not below the bound, so the matching range lies before it.
				return 1;
			}
			if ("<=".equals(op))
			{
				if (c <= 0)
					continue;
				return 1;
			}
			if ("!=".equals(op) || "<>".equals(op))
			{
				if (c != 0)
					continue;
				// An equal value under != reports -1 rather than 0, so it is not taken as a match.
				return -1;
			}
			// Any other operator is treated as equality, and the raw direction is returned.
			if (c != 0)
				return c;
		}
		return 0;
	}
}
