/*
 * Evaluates one binary operator of a query condition on two boxed operands: arithmetic, boolean
 * and/or, ordering comparisons, like, in and contains. doOperation first strips the first and last
 * character from any String operand, then dispatches on the operator text and on the runtime
 * classes of the operands. Arithmetic needs both operands of the same class, while comparisons
 * pick a type if either operand has it and pass both to the four-argument compare. That method
 * takes a sign from the three-argument compare, which orders nulls before values, and turns it
 * into a boolean by an operator code. Unsupported operators or class pairs raise AppException with
 * DQLEXCEPTION.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.DateUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

/********************************************************************************
  Title: ALU.java
  Description: 用于条件比较
********************************************************************************/
public class ALU {
	/**
	  *  Description:识别传入的操作符进行相应的处理和操作
	  *  
	  *  @param operand1 操作数1
	  *  @param operand2 操作数2
	  *  @param operator 操作符
	  *  @return 运算后的结果
	  *  @throws AppException
	  */
	public static Object doOperation(Object operand1,Object operand2,Object operator) throws AppException {
		// Every String operand loses its first and last character before any operator is applied,
		// so "'abc'" becomes "abc"; this also holds for like, in and contains. A String shorter
		// than two characters makes substring throw StringIndexOutOfBoundsException.
		if(operand1 instanceof String) {
			operand1 = operand1.toString().substring(1, operand1.toString().length()-1);
		}
		if(operand2 instanceof String) {
			operand2 = operand2.toString().substring(1, operand2.toString().length()-1);
		}
		
		// The operator is matched with equals, so a null operator throws NullPointerException
		// here. Each arithmetic branch needs both operands to be the same boxed class; a mixed
		// pair such as Integer and Long, or a null operand, falls through to the AppException.
		if (operator.equals("+")) {
			if (operand1 instanceof Double && operand2 instanceof Double) {
				return ((Double) operand1).doubleValue() +
				((Double) operand2).doubleValue();
			} else if (operand1 instanceof Float && operand2 instanceof Float) {
				return ((Float) operand1).floatValue() +
				((Float) operand2).floatValue();
			} else if (operand1 instanceof Long && operand2 instanceof Long) {
				return ((Long) operand1).longValue() +
				((Long) operand2).longValue();
			} else if (operand1 instanceof Integer && operand2 instanceof Integer) {
				// Integer arithmetic wraps on overflow, so 2147483647 + 1 gives -2147483648; Long
				// behaves the same at its own limits.
				return ((Integer) operand1).intValue() +
				((Integer) operand2).intValue();
			} else if (operand1 instanceof Byte && operand2 instanceof Byte) {
				// Byte and Short values are promoted to int before the operation, so the result is
				// an Integer: Byte 100 + Byte 100 gives Integer 200, not a wrapped byte.
				return ((Byte) operand1).byteValue() +
				((Byte) operand2).byteValue();
			} else if (operand1 instanceof Short && operand2 instanceof Short) {
				return ((Short) operand1).shortValue() +
				((Short) operand2).shortValue();
			} else if (operand1 instanceof BigDecimal &&
				operand2 instanceof BigDecimal) {
				return ((BigDecimal) operand1).add((BigDecimal) operand2);
			} else if (operand1 instanceof BigInteger &&
				operand2 instanceof BigInteger) {
				return ((BigInteger) operand1).add((BigInteger) operand2);
			} else if (operand1 instanceof String  &&
				operand2 instanceof String) {
				// Concatenation works on the stripped texts, so "'ab'" + "'cd'" gives "abcd".
				return ((String) operand1) + ((String) operand2);
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【+】 暂时只支持数字和字符类型操作数");
			}
		} else if (operator.equals("-")) {
			if (operand1 instanceof Double && operand2 instanceof Double) {
				return ((Double) operand1).doubleValue() -
				((Double) operand2).doubleValue();
			} else if (operand1 instanceof Float && operand2 instanceof Float) {
				return ((Float) operand1).floatValue() -
				((Float) operand2).floatValue();
			} else if (operand1 instanceof Long && operand2 instanceof Long) {
				return ((Long) operand1).longValue() -
				((Long) operand2).longValue();
			} else if (operand1 instanceof Integer && operand2 instanceof Integer) {
				return ((Integer) operand1).intValue() -
				((Integer) operand2).intValue();
			} else if (operand1 instanceof Byte && operand2 instanceof Byte) {
				return ((Byte) operand1).byteValue() -
				((Byte) operand2).byteValue();
			} else if (operand1 instanceof Short && operand2 instanceof Short) {
				return ((Short) operand1).shortValue() -
				((Short) operand2).shortValue();
			} else if (operand1 instanceof BigDecimal &&
				operand2 instanceof BigDecimal) {
				return ((BigDecimal) operand1).subtract( (BigDecimal) operand2);
			} else if (operand1 instanceof BigInteger &&
				operand2 instanceof BigInteger) {
				return ((BigInteger) operand1).subtract( (BigInteger) operand2);
			}
			else if(operand1 instanceof Date && operand2 instanceof Date){
				// Date minus Date goes to DateUtil with operand1 first. Outside the comparisons,
				// this is the only branch that accepts dates.
				return DateUtil.getDayDifferenceBetweenTwoDate((Date)operand1,(Date)operand2);
			}else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【-】暂时只支持数字和日期类型操作数");
			}
		}
		else if (operator.equals("*")) {
			if (operand1 instanceof Double && operand2 instanceof Double) {
				return ((Double) operand1).doubleValue() *
				((Double) operand2).doubleValue();
			} else if (operand1 instanceof Float && operand2 instanceof Float) {
				return ((Float) operand1).floatValue() *
				((Float) operand2).floatValue();
			} else if (operand1 instanceof Long && operand2 instanceof Long) {
				return ((Long) operand1).longValue() *
				((Long) operand2).longValue();
			} else if (operand1 instanceof Integer && operand2 instanceof Integer) {
				return ((Integer) operand1).intValue() *
				((Integer) operand2).intValue();
			} else if (operand1 instanceof Byte && operand2 instanceof Byte) {
				return ((Byte) operand1).byteValue() *
				((Byte) operand2).byteValue();
			} else if (operand1 instanceof Short && operand2 instanceof Short) {
				return ((Short) operand1).shortValue() *
				((Short) operand2).shortValue();
			} else if (operand1 instanceof BigDecimal &&
				operand2 instanceof BigDecimal) {
				return ( (BigDecimal) operand1).multiply( (BigDecimal) operand2);
			} else if (operand1 instanceof BigInteger &&
				operand2 instanceof BigInteger) {
				return ( (BigInteger) operand1).multiply( (BigInteger) operand2);
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【*】暂时只支持数字类型操作数");
			}
		}
		else if (operator.equals("/")) {
			if (operand1 instanceof Double && operand2 instanceof Double) {
				return ((Double) operand1).doubleValue() /
				((Double) operand2).doubleValue();
			} else if (operand1 instanceof Float && operand2 instanceof Float) {
				return ((Float) operand1).floatValue() /
				((Float) operand2).floatValue();
			} else if (operand1 instanceof Long && operand2 instanceof Long) {
				// Long, Integer, Byte and Short division truncates toward zero (7 / 2 gives 3, -7
				// / 2 gives -3), and a zero divisor throws ArithmeticException. Double and Float
				// division by zero yields infinity or NaN instead.
				return ((Long) operand1).longValue() /
				((Long) operand2).longValue();
			} else if (operand1 instanceof Integer && operand2 instanceof Integer) {
				return ((Integer) operand1).intValue() /
				((Integer) operand2).intValue();
			} else if (operand1 instanceof Byte && operand2 instanceof Byte) {
				return ((Byte) operand1).byteValue() /
				((Byte) operand2).byteValue();
			} else if (operand1 instanceof Short && operand2 instanceof Short) {
				return ((Short) operand1).shortValue() /
				((Short) operand2).shortValue();
			} else if (operand1 instanceof BigDecimal &&
				operand2 instanceof BigDecimal) {
				// A quotient that does not terminate, as with 1 / 3, is rounded to DECIMAL128
				// precision.
				return ( (BigDecimal) operand1).divide( (BigDecimal) operand2, MathContext.DECIMAL128);
			} else if (operand1 instanceof BigInteger &&
				operand2 instanceof BigInteger) {
				// BigInteger division also truncates toward zero, and a zero divisor throws
				// ArithmeticException.
				return ( (BigInteger) operand1).divide( (BigInteger) operand2);
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【/】暂时只支持数字类型操作数");
			}
		}
		else if (operator.equals("%")) {
			// The remainder takes the sign of the dividend in every branch, so -7 % 3 gives -1 and
			// 7 % -3 gives 1.
			if (operand1 instanceof Double && operand2 instanceof Double) {
				return ((Double) operand1).doubleValue() %
				((Double) operand2).doubleValue();
			} else if (operand1 instanceof Float && operand2 instanceof Float) {
				return ((Float) operand1).floatValue() %
				((Float) operand2).floatValue();
			} else if (operand1 instanceof Long && operand2 instanceof Long) {
				return ((Long) operand1).longValue() %
				((Long) operand2).longValue();
			} else if (operand1 instanceof Integer && operand2 instanceof Integer) {
				return ((Integer) operand1).intValue() %
				((Integer) operand2).intValue();
			} else if (operand1 instanceof Byte && operand2 instanceof Byte) {
				return ((Byte) operand1).byteValue() %
				((Byte) operand2).byteValue();
			} else if (operand1 instanceof Short && operand2 instanceof Short) {
				return ((Short) operand1).shortValue() %
				((Short) operand2).shortValue();
			} else if (operand1 instanceof BigDecimal &&
				operand2 instanceof BigDecimal) {
				return ( (BigDecimal) operand1).remainder( (BigDecimal) operand2);
			} else if (operand1 instanceof BigInteger &&
				operand2 instanceof BigInteger) {
				return ( (BigInteger) operand1).remainder( (BigInteger) operand2);
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【%】暂时只支持数字类型操作数");
			}
		} else if ("&".equals(operator)) {
			// Both operands must be non-null Booleans; a null or any other class fails instanceof
			// and ends in the AppException.
			if (operand1 instanceof Boolean && operand2 instanceof Boolean) {
				boolean operand1Value = ((Boolean)operand1).booleanValue();
				boolean operand2Value = ((Boolean)operand2).booleanValue();
				return operand1Value && operand2Value;
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【&】暂时只支持Bool类型操作数");
			}
		} else if ("|".equals(operator)) {
			if (operand1 instanceof Boolean && operand2 instanceof Boolean) {
				boolean operand1Value = ((Boolean)operand1).booleanValue();
				boolean operand2Value = ((Boolean)operand2).booleanValue();
				return operand1Value || operand2Value;
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"运算符 【|】暂时只支持Bool类型操作数");
			}
		} else if ("<".equals(operator)) {
			// A comparison type is chosen if either operand has it, checked in the order Double,
			// Float, Long, Integer, Byte, Short, BigDecimal, BigInteger, String, Date. compare
			// then casts both operands to that class. Integer 5 against Long 5 picks LONG and
			// throws ClassCastException, while null against 5 works. Code 2 asks for "less than",
			// so null < 5 is true because nulls order first.
			if (operand1 instanceof Double || operand2 instanceof Double) {
				return compare(operand1,operand2,2,Operand.DOUBLE);
			} else if (operand1 instanceof Float || operand2 instanceof Float) {
				return compare(operand1,operand2,2,Operand.FLOAT);
			} else if (operand1 instanceof Long || operand2 instanceof Long) {
				return compare(operand1,operand2,2,Operand.LONG);
			} else if (operand1 instanceof Integer || operand2 instanceof Integer) {
				return compare(operand1,operand2,2,Operand.INT);
			} else if (operand1 instanceof Byte || operand2 instanceof Byte) {
				return compare(operand1,operand2,2,Operand.BYTE);
			} else if (operand1 instanceof Short || operand2 instanceof Short) {
				return compare(operand1,operand2,2,Operand.SHORT);
			} else if (operand1 instanceof BigDecimal || operand2 instanceof BigDecimal) {
				return compare(operand1,operand2,2,Operand.BIGDECIMAL);
			} else if (operand1 instanceof BigInteger || operand2 instanceof BigInteger) {
				return compare(operand1,operand2,2,Operand.BIGINTEGER);
			} else if (operand1 instanceof String || operand2 instanceof String) {
				return compare((String)operand1,(String)operand2,2,Operand.STRING);
			} else if (operand1 instanceof Date || operand2 instanceof Date) {
				return compare((Date)operand1,(Date)operand2,2,Operand.DATE);
			}
			// Reached when neither operand has a listed class, for example both null or both
			// Boolean; < then answers false.
			return false;
		} else if (">".equals(operator)) {
			// Code 1 asks for "greater than". With the null ordering, 5 > null is true and null >
			// 5 is false.
			if (operand1 instanceof Double || operand2 instanceof Double) {
				return compare(operand1,operand2,1,Operand.DOUBLE);
			} else if (operand1 instanceof Float || operand2 instanceof Float) {
				return compare(operand1,operand2,1,Operand.FLOAT);
			} else if (operand1 instanceof Long || operand2 instanceof Long) {
				return compare(operand1,operand2,1,Operand.LONG);
			} else if (operand1 instanceof Integer || operand2 instanceof Integer) {
				return compare(operand1,operand2,1,Operand.INT);
			} else if (operand1 instanceof Byte || operand2 instanceof Byte) {
				return compare(operand1,operand2,1,Operand.BYTE);
			} else if (operand1 instanceof Short || operand2 instanceof Short) {
				return compare(operand1,operand2,1,Operand.SHORT);
			} else if (operand1 instanceof BigDecimal || operand2 instanceof BigDecimal) {
				return compare(operand1,operand2,1,Operand.BIGDECIMAL);
			} else if (operand1 instanceof BigInteger || operand2 instanceof BigInteger) {
				return compare(operand1,operand2,1,Operand.BIGINTEGER);
			} else if (operand1 instanceof String || operand2 instanceof String) {
				return compare((String)operand1,(String)operand2,1,Operand.STRING);
			} else if (operand1 instanceof Date || operand2 instanceof Date) {
				return compare((Date)operand1,(Date)operand2,1,Operand.DATE);
			}
			return false;
		} else if ("=".equals(operator)) {
			// = uses code 0 and, unlike < and >, also accepts Boolean. Double equality follows
			// Double.compareTo, so 0.0 = -0.0 is false and NaN = NaN is true. BigDecimal equality
			// ignores scale, so 2.0 = 2.00 is true.
			if (operand1 instanceof Double || operand2 instanceof Double) {
				return compare(operand1,operand2,0,Operand.DOUBLE);
			} else if (operand1 instanceof Float || operand2 instanceof Float) {
				return compare(operand1,operand2,0,Operand.FLOAT);
			} else if (operand1 instanceof Long || operand2 instanceof Long) {
				return compare(operand1,operand2,0,Operand.LONG);
			} else if (operand1 instanceof Integer || operand2 instanceof Integer) {
				return compare(operand1,operand2,0,Operand.INT);
			} else if (operand1 instanceof Byte || operand2 instanceof Byte) {
				return compare(operand1,operand2,0,Operand.BYTE);
			} else if (operand1 instanceof Short || operand2 instanceof Short) {
				return compare(operand1,operand2,0,Operand.SHORT);
			} else if (operand1 instanceof BigDecimal || operand2 instanceof BigDecimal) {
				return compare(operand1,operand2,0,Operand.BIGDECIMAL);
			} else if (operand1 instanceof BigInteger || operand2 instanceof BigInteger) {
				return compare(operand1,operand2,0,Operand.BIGINTEGER);
			} else if (operand1 instanceof String || operand2 instanceof String) {
				return compare((String)operand1,(String)operand2,0,Operand.STRING);
			} else if (operand1 instanceof Date || operand2 instanceof Date) {
				return compare((Date)operand1,(Date)operand2,0,Operand.DATE);
			} else 	if(operand1 instanceof Boolean || operand2 instanceof Boolean) {
				return compare(operand1, operand2, 0, Operand.BOOL);
			}
			// Reached when neither operand has a listed class, which includes two nulls, so null =
			// null is true.
			return true;
		} else if ("!".equals(operator)) {
			// ! is inequality with code 3; on each typed branch it gives the opposite of =.
			if (operand1 instanceof Double || operand2 instanceof Double) {
				return compare(operand1,operand2,3,Operand.DOUBLE);
			} else if (operand1 instanceof Float || operand2 instanceof Float) {
				return compare(operand1,operand2,3,Operand.FLOAT);
			} else if (operand1 instanceof Long || operand2 instanceof Long) {
				return compare(operand1,operand2,3,Operand.LONG);
			} else if (operand1 instanceof Integer || operand2 instanceof Integer) {
				return compare(operand1,operand2,3,Operand.INT);
			} else if (operand1 instanceof Byte || operand2 instanceof Byte) {
				return compare(operand1,operand2,3,Operand.BYTE);
			} else if (operand1 instanceof Short || operand2 instanceof Short) {
				return compare(operand1,operand2,3,Operand.SHORT);
			} else if (operand1 instanceof BigDecimal || operand2 instanceof BigDecimal) {
				return compare(operand1,operand2,3,Operand.BIGDECIMAL);
			} else if (operand1 instanceof BigInteger || operand2 instanceof BigInteger) {
				return compare(operand1,operand2,3,Operand.BIGINTEGER);
			} else if (operand1 instanceof String || operand2 instanceof String) {
				return compare((String)operand1,(String)operand2,3,Operand.STRING);
			} else if (operand1 instanceof Date || operand2 instanceof Date) {
				return compare((Date)operand1,(Date)operand2,3,Operand.DATE);
			} else 	if(operand1 instanceof Boolean || operand2 instanceof Boolean) {
				return compare(operand1, operand2, 3, Operand.BOOL);
			}
			// Two nulls, or operands of unlisted classes, give false here, matching the true that
			// = returns for them.
			return false;
		}
		else if ("like".equalsIgnoreCase(operator.toString())) {
			if (operand1 instanceof String && operand2 instanceof String) {
				String tmpOperand2 = (String) operand2;
					// SQL-style wildcards become regex: % turns into .* and _ into a single
					// any-character match. The pattern "a%c" becomes "a.*c" and matches "abbc".
					// Any other regex metacharacter in the pattern keeps its regex meaning, and an
					// invalid pattern throws PatternSyntaxException.
					tmpOperand2 = tmpOperand2.replaceAll("%", ".*").replaceAll("_", ".{1}");
					// Pattern.matches needs the whole of operand1 to match, not just a part, so
					// "b%" does not match "abc".
					return Pattern.matches(tmpOperand2,(String) operand1);
			} else if(operand1==null && operand2 instanceof String){
				return false;
			} else {
				throw new AppException(ExceptionCode.DQLEXCEPTION,"like 运算符 目前仅支持字符型列和字符型条件");
			}
		}
		else if ("in".equalsIgnoreCase(operator.toString())) {
			// in looks for the text of operand1 among the comma-separated items of operand2, so 1
			// is not in 10,20. A null operand1 is in no list; operand2 must not be null.
			if (operand1 != null && Arrays.asList(operand2.toString().split("\\s*,\\s*")).contains(operand1.toString())) {
				return true;
			}else {
				return false;
			}
		}
		else if ("contains".equalsIgnoreCase(operator.toString())) {
			// contains is a substring test: operand2 is looked for inside operand1. A null
			// operand1 contains nothing.
			if(operand1 != null && operand1.toString().contains(operand2.toString())) {
				return true;
			}else {
				return false;
			}
		}
		else {
			// The message includes the operator text, so a misspelled operator such as "<>" shows
			// up in the error.
			throw new AppException(ExceptionCode.DQLEXCEPTION,"系统目前不支持运算符为"+operator+"的运算");
		}
	}

	/**
	  * Description:比较factor1和factor2两个操作数的大小
	  *  
	  *  @param factor1
	  *  @param factor2
	  *  @param type 数据格式编码 如：-4 Double、-1 Integer、-2 String、-3 Date...
	  *  @return int 大于返回正数 等于返回0 小于返回负数
	  *  @throws AppException
	  */
	static int compare(Object factor1 ,  Object factor2,
		int type) throws AppException {
		// The result is a sign only: negative, zero or positive, as returned by the matching
		// compareTo.
		int c;
		// Nulls order before any value: both null gives 0, only factor1 null gives -1, only
		// factor2 null gives 1. Because of this, the type code is checked only when both factors
		// are non-null.
		if(factor1 == null) {
			if(factor2 == null) {
				c = 0;
			}else {
				c =  -1;
			}
		}
		else if(factor2 == null) {
			c =  1;
		}else {
			// Both factors are cast to the class named by type. A factor of another class throws
			// ClassCastException rather than AppException, and each case then uses that class's
			// natural ordering.
			switch (type) {
				case Operand.STRING: {
					String f1 = (String) factor1;
					String f2 = (String) factor2;
					// Strings compare by UTF-16 code units, so "B" sorts before "a" and "10" sorts
					// before "9".
					c = f1.compareTo(f2);
					break;
				}
				case Operand.DATE: {
					Date f1 = (Date) factor1;
					Date f2 = (Date) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.DOUBLE: {
					Double f1 = (Double) factor1;
					Double f2 = (Double) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.FLOAT: {
					Float f1 = (Float) factor1;
					Float f2 = (Float) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.LONG: {
					Long f1 = (Long) factor1;
					Long f2 = (Long) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.INT: {
					Integer f1 = (Integer) factor1;
					Integer f2 = (Integer) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.BOOL: {
					Boolean f1 = (Boolean) factor1;
					Boolean f2 = (Boolean) factor2;
					// Boolean ordering puts false before true.
					c = f1.compareTo(f2);
					break;
				}
				case Operand.BYTE: {
					Byte f1 = (Byte) factor1;
					Byte f2 = (Byte) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.SHORT: {
					Short f1 = (Short) factor1;
					Short f2 = (Short) factor2;
					c = f1.compareTo(f2);
					break;
				}
				case Operand.BIGDECIMAL: {
					BigDecimal f1 = (BigDecimal) factor1;
					BigDecimal f2 = (BigDecimal) factor2;
					// BigDecimal compareTo ignores scale, so 1.50 and 1.5 give 0.
					c = f1.compareTo(f2);
					break;
				}
				case Operand.BIGINTEGER: {
					BigInteger f1 = (BigInteger) factor1;
					BigInteger f2 = (BigInteger) factor2;
					c = f1.compareTo(f2);
					break;
				}
				// An unknown type code throws here, but only when both factors are non-null; with
				// a null factor the null ordering answers first.
				default: {
					throw new AppException(ExceptionCode.DQLEXCEPTION,"目前不支持此种类型的数据格式 数据类型值："+"["+type+"]");
				}
			}
		}
		return c;
	}

	/**
	  * Description:比较两个因子大小
	  *  
	  *  @param factor 操作数1
	  *  @param parafactor 操作数2
	  *  @param operator 操作符 0等于 1大于 2小于 3不等于 4不大于 5不小于
	  *  @param type 数据格式
	  *  @return boolean
	  *  @throws AppException
	  */
	 static boolean compare(Object factor, Object parafactor,
		int operator, int type) throws AppException {

		// The starting value never survives: every case assigns result, and the default throws.
		boolean result = true;
		int comparison = compare(factor,parafactor,type);
		// The operator code maps the sign to a boolean. doOperation passes only codes 0 to 3; code
		// 4 means not greater and code 5 means not less.
		switch (operator) {
		case 0:
			result = 0 == comparison;
			break;
		case 1:
			result = 0 < comparison;
			break;
		case 2:
			result = 0 > comparison;
			break;
		case 3:
			// Code 3 is true for any nonzero sign. For example, a comparison of -1 or 1 gives
			// true, and 0 gives false.
			result = 0 < comparison || 0 > comparison;
			break;
		case 4:
			result = 0==comparison || 0>comparison;
			break;
		case 5:
			result = 0==comparison || 0<comparison;
			break;
		default:
			throw new AppException(ExceptionCode.DQLEXCEPTION,"目前不支持此种类型的比较运算符");
		}
		return result;
	}
}
