/*
 * Declares a prepared-statement style contract: a condition text with '?' placeholders, typed
 * setters that bind a value to a placeholder position, and replaceParaAndKey, which swaps
 * placeholders and column names for values in a parsed postfix token list.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 模拟sql<br>
 * PrepareStatement
 */
public interface PrepareStatement {

	public void setLogicExpress(String logicExpress) ;

	public void setDouble(int position, double value);

	public void setInt(int position, int value);

	public void setLong(int position, long value);

	public void setFloat(int position, float value);

	public void setBigDecimal(int position, BigDecimal value);

	public void setString(int position, String value);

	public void setDate(int position, Date value);

	public void setBool(int position, Boolean bool);

	/**
	 * ?和列名替换 成值并返回替换后的逆波兰表达式
	 * 
	 * @param infixExpList
	 * @return 替换后的逆波兰表达式
	 */
	public List<Object> replaceParaAndKey(List<Object> infixExpList)
	throws AppException;
}
