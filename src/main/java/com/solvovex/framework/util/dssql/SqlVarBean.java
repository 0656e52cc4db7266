/*
 * A mutable bean with a getter and setter for each field. It does no validation, so type may hold
 * any string and value may be null.
 */
package com.solvovex.framework.util.dssql;

/**
 * DSSql 语句中的一个占位变量。
 * <p>
 * isvar 为true时值来自辅助变量（value），否则来自DataStore 中名为paraname 的列；
 * sqlvar 是语句中的变量名（插入时为表的字段名），type 为string、number或date。
 */
public class SqlVarBean
{
	/**
	 * Decides which of value or paraname a consumer reads.
	 */
	private boolean isvar;
	private String sqlvar;
	private String type;
	private Object value;
	private String paraname;

	/**
	 * Named to follow the JavaBean convention for the boolean property "isvar".
	 */
	public boolean isIsvar()
	{
		return isvar;
	}

	public void setIsvar(boolean isvar)
	{
		this.isvar = isvar;
	}

	public String getSqlvar()
	{
		return sqlvar;
	}

	public void setSqlvar(String sqlvar)
	{
		this.sqlvar = sqlvar;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getParaname()
	{
		return paraname;
	}

	public void setParaname(String paraname)
	{
		this.paraname = paraname;
	}
}
