/*
 * Word operators, and the one-character flags that stand for them on the parser's operator stack.
 */
package com.solvovex.framework.dql;

/**
 * 类:ReservedWord <br>
 * 定义保留字,注意:保留字使用短字符代替
 */
public class ReservedWord {
	public static final String  LIKE = "like";
	public static final String IN = "in";	
	public static final String CONTAINS = "contains";
	public static final char likeflag = 'l';	
	public static final char inflag = 'i';
	public static final char containsflag = 'c';
}
