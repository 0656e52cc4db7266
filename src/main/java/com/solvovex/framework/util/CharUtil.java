/*
 * Wraps each item of a comma-separated string in single quotes.
 */
package com.solvovex.framework.util;

/**
 * Title: 与字符有关的操作：如拆分，合并字符或字符串等
 */
public class CharUtil
{

	/**
	 * 把逗号分隔的字符串替换为 'A','B','C' 形式
	 * @param pStr
	 *            参数
	 * @return 结果
	 */
	public static String replaceC2QCQ(String pStr)
	{
		StringBuffer sbf = new StringBuffer();
		if(pStr == null || "".equals(pStr)){
			return "";
		}else{
			sbf.append("'");
			sbf.append(pStr);
			if(pStr.indexOf(",") < 0){
				return sbf.toString()+"'";
			}else{
				// Only one trailing comma is dropped before quoting, so "A,B," becomes 'A','B'
				// rather than ending with an empty ''.
				if(sbf.substring(sbf.length()-1).equalsIgnoreCase(",")){
					sbf = sbf.deleteCharAt(sbf.length() - 1);
				}
				return sbf.toString().replace(",", "','")+"'";
			}
		}
	}
}
