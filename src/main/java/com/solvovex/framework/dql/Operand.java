/*
 * Holds numeric type codes and the checks that classify tokens of a parsed condition during
 * substitution.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

public class Operand 
{

	/** ======= 数据库常用类型 ======= */
	public static final int INT = -1; // 'i'nt;
	public static final int STRING = -2; // 's'tring;
	public static final int DATE = -3; // 'd'ate;
	public static final int DOUBLE = -4; // 'n'umber;
	public static final int LONG = -5;
	public static final int FLOAT = -6;
	public static final int BOOL = -7;
	public static final int BYTE = -9;
	public static final int SHORT = -10;
	public static final int BIGDECIMAL = -11;
	public static final int BIGINTEGER = -12;
	public static final int PARA = -99; // 参数
	public static final int FUNCTION = -100; // 函数

	/**
	 * These helpers read a null wrapper as zero.
	 */
	static int parserInt(Integer integer) 
	{
		return (integer == null) ? 0 : integer.intValue();
	}

	static double parserDouble(Double dbl) 
	{
		return (dbl == null) ? 0d : dbl.doubleValue();
	}

	static float parserFloat(Float flt) 
	{
		return (flt == null) ? 0f : flt.floatValue();
	}

	static long parserLong(Long lng) 
	{
		return (lng == null) ? 0l : lng.longValue();
	}

	/**
	 * Maps i, s, d and n to INT, STRING, DATE and DOUBLE; any other letter throws.
	 */
	static int char2int(char type) throws AppException 
	{
		int r = -1;
		switch (type) 
		{
		case 'i':
			r = INT;
			break;
		case 's':
			r = STRING;
			break;
		case 'd':
			r = DATE;
			break;
		case 'n':
			r = DOUBLE;
			break;
		default:
			throw new AppException(ExceptionCode.DQLEXCEPTION,"目前不支持此种数据类型" + type);
		}
		return r;
	}
	
	public static boolean isConstanceString(Object infixValue){
		// True for a String whose first non-blank character is a single quote, which is the form
		// the parser gives string constants; a blank String throws
		// StringIndexOutOfBoundsException.
		if(infixValue instanceof String && infixValue.toString().trim().charAt(0) == '\''){
			return true;				
		}
		return false;
	}

	public static boolean isConstanceBoolean(Object infixValue){
		// Matches true or false in any letter case, the same texts that Boolean.valueOf later
		// reads as Boolean values.
		if("true".equalsIgnoreCase(infixValue.toString()) || "false".equalsIgnoreCase(infixValue.toString())){
			return true;
		}
		return false;
	}
	public static boolean isConstanceNumber(Object infixValue){
		if(infixValue instanceof Number){
			return true;
		}
		return false;
	}
}
