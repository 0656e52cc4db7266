/*
 * Holds one helper variable as a type string and a value of any class, set and read through plain
 * accessors.
 */
package com.solvovex.framework.util.dssql;

/**
 * DSSql 中通过set*Var 设置的辅助变量：类型（string、number、date）和值。
 */
public class VarBean
{
	private String type;
	private Object value;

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
}
