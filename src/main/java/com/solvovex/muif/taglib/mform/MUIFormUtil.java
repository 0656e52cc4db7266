/*
 * Provides a character test for sizing form labels.
 */
package com.solvovex.muif.taglib.mform;

/**
 * MUIForm布局计算用的工具方法
 */
public class MUIFormUtil
{
	/**
	 * 判断字符是否按中文（全角）宽度显示：中日韩文字、中文标点和全角字符。
	 * 用于估算标签文字所占宽度，中文按字号宽，其它按约半个字号宽。
	 */
	public static boolean isChineseCharacter(char c)
	{
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// && binds tighter than ||, so the single-character check applies only to General
		// Punctuation: curly quotes, ellipsis and em dash count, the rest of that block does not,
		// while the other listed blocks count whole.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION && (c == '\u201c' || c == '\u201d' || c == '\u2018' || c == '\u2019' || c == '\u2026' || c == '\u2014');
	}
}
