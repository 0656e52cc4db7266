/*
 * Stateless string helpers for template expressions. They find the bracket closing the first
 * opening one, split on a separator, and take the name before a bracket. They also convert ranges
 * like "A1:C3" to numbers, detect a leading "$" and round division up.
 */
package com.solvovex.framework.printer.parse;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 解析字符串中，表达式所需的方法
 */
public class ParseTool {

	/**
	 * 获取表达式中的内容
	 * @param content 要解析的内容
	 * @param leftBrace 左大括号
	 * @param rightBrace 右大括号
	 * @return int 右大括号在字符串中的位置
	 */
	public static int getMatchedBracePos(String content, String leftBrace, String rightBrace) {

		// The stack only counts depth. Left brackets before the current right bracket push, each
		// right bracket pops, and the one that empties the stack is returned. For "$S{a{b}c}" this
		// returns 8. No left bracket, or too few right ones, gives -1, and brackets inside quotes
		// are counted too.
		Stack<String> stack = new Stack<String>();
		int leftPos = content.indexOf(leftBrace);
		int rightPos = content.indexOf(rightBrace, leftPos);
		
		while (true) {
			if (leftPos < rightPos && leftPos != -1) {
				stack.push(leftBrace);
				leftPos = content.indexOf(leftBrace, leftPos + 1);
				continue;
			}
			if(rightPos == -1){
				return -1;
			}
			if (stack.empty()) {
				return -1;
			}
			stack.pop();
			if (stack.empty()) {
				return rightPos;
			}
			rightPos = content.indexOf(rightBrace, rightPos + 1);
		}
	}

	/**
	 * 按字符分割字符串
	 * @param string 要分割的字符串
	 * @param spilt 字符
	 * @return 结果列表
	 */
	public static ArrayList<String> getWordBySpilt(String string, String spilt) {
		ArrayList<String> list = new ArrayList<String>();
		// Null or empty input gives null, not an empty list.
		if (string == null || "".equals(string) || spilt == null || "".equals(spilt)) {
			return null;
		}

		StringBuffer sb = new StringBuffer(string);
		String splt = spilt;
		int i = 0;
		int j = 0;
		int len = sb.length();
		while (i < len) {
			i = sb.indexOf(splt, j);
			if (i < 0)
				break;
			list.add(sb.substring(j, i));
			// The index steps one past each match, so "a,,b" gives "a", "", "b". Pieces are exact
			// only for a one-character separator.
			j = i + 1;
		}
		// The tail after the last separator, so "a," ends with "" and a string with no separator
		// comes back whole.
		list.add(sb.substring(sb.lastIndexOf(splt) + 1));
		return list;
	}

	/**
	 * 从表达式中获取表达式名
	 * @param content 要解析的字符串
	 * @return String 返回表达式名
	 */
	public static String getWordFromExpression(String content) {
		if (content == null) {
			return "";
		}

		int i = content.length();

		StringBuffer result = new StringBuffer("");
		// Scans backward and keeps letters and digits until another character appears: "$V" gives
		// "V", and text ending in a space gives "".
		while (i > 0) {
			i--;

			char ch = content.charAt(i);

			if (Character.isLetter(ch) || Character.isDigit(ch)) {
				result.insert(0, ch);
			} else {
				break;
			}
		}

		return result.toString();
	}
	
	public static String[] getStr(String s) throws com.solvovex.framework.printer.parse.ParseException{
		if(s == null || "".equals(s)){
			return null;
		}
		String[] array = s.split(",");
		// Six comma-separated parts pass through unchanged. Otherwise the text must be a range
		// with something before the colon.
		if(array.length==6){
			return array;
		}
		int colon = s.indexOf(":");
		if(colon<=0){
			throw new com.solvovex.framework.printer.parse.ParseException("解析字符串时出错：内容为："+s);
		}
		String first = s.substring(0, colon);
		String second = s.substring(colon+1);
		StringBuffer sb = new StringBuffer();
		// "A1:C3" becomes "1,1,3,3,false,false", the same six-part shape.
		sb.append(getS(first)).append(",").append(getS(second)).append(",").append("false,false");
		return sb.toString().split(",");
	}
	
	/**
	 * Letters are uppercased and read in base 26 with A=1 through Z=26, so "AB3" gives "28,3". The rest must
	 * be all digits. A string of letters only fails the digit check and throws.
	 */
	public static String getS(String s)throws com.solvovex.framework.printer.parse.ParseException{
		StringBuffer result = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		if(s==null||"".equals(s))return sb.toString();
		int size = s.length();
		int pos = 0;
		for(int i=0;i<size;i++){
			char c = s.charAt(i);
			if(Character.isLetter(c)){
				sb.append(Character.toUpperCase(c));
			}else{
				pos = i;
				break;
			}
		}
		// A string starting with a digit has no letters, so its column is 0: "12" gives "0,12".
		String numS = s.substring(pos);
		for(int j=0;j<numS.length();j++){
			char c = numS.charAt(j);
			if(!Character.isDigit(c)){
				throw new com.solvovex.framework.printer.parse.ParseException("检查数字时，不全是数字！");
			}
		}
		String cton = sb.toString();
		int sum = 0;
		for(int i=0;i<cton.length();i++){
			int c = ((int)cton.charAt(i)) -64;
			sum = sum * 26 + c;
		}
		
		result.append(sum).append(",").append(numS);
		return result.toString();
	}
	
	/**
	 * 判断字符串是否表达式
	 * @param str 字符串
	 * @return boolean true为表达式
	 */
	public static boolean isExpression(String str) {
		if (str != null && str.trim().startsWith("$")) {
			return true;
		}
		return false;
	}
	/**
	 * 算出整除的和不整除的时候
	 * 
	 * */
	public static int getDivTop(int divdn,int divn) {
	
		// Rounds up for a positive divisor: 7 and 3 give 3, while 6 and 3 give 2. A zero divisor
		// throws ArithmeticException.
		int quotient=divdn /divn;
		int remainder=divdn % divn;
		if(remainder>0) quotient=quotient+1;
		return quotient;
	}
}
