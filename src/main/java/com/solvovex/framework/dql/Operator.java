/*
 * Tells whether an item of a postfix expression is an operator, matching single-character symbols
 * exactly and the reserved words like, in and contains without regard to case.
 */
package com.solvovex.framework.dql;

/**
 * 类:Operator <br>
 * 后缀表达式中的运算符：单字符运算符和保留字运算符(like、in、contains)
 */
public class Operator
{
	/**
	 * ExpressParser写入后缀表达式的单字符运算符
	 */
	private static final String[] SYMBOLS = { "+", "-", "*", "/", "%", "<", ">", "=", "!", "&", "|" };

	/**
	 * 判断后缀表达式中的一项是否为运算符。只有String才可能是运算符；
	 * 符号精确匹配，保留字不区分大小写(与ALU的判断一致)。
	 * @param element 后缀表达式中的一项
	 * @return true为运算符
	 */
	public static boolean isOperator(Object element)
	{
		// Non-String items, such as operand values, are never operators.
		if (!(element instanceof String))
		{
			return false;
		}
		String s = (String) element;
		for (int i = 0; i < SYMBOLS.length; i++)
		{
			if (SYMBOLS[i].equals(s))
			{
				return true;
			}
		}
		// So "LIKE" and "like" both count, while a two-character symbol such as "<=" matches
		// nothing here.
		return ReservedWord.LIKE.equalsIgnoreCase(s) || ReservedWord.IN.equalsIgnoreCase(s)
				|| ReservedWord.CONTAINS.equalsIgnoreCase(s);
	}
}
