/*
 * Holds the column-width rule shared by layout and PDF drawing.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

/**
 * 绝对位置打印的工具方法
 */
public class AbsolutePrintUtil
{
    /**
     * 是否中文字符（汉字、中文标点及制表符），按两个半角宽度计
     */
    public static boolean isChinese(char c)
    {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // A character in any of these blocks counts as two columns; && binds tighter than ||, so
        // the c > 0x2000 test applies only to general punctuation and leaves U+2000 itself at one
        // column.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.BOX_DRAWING
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION && c > 0x2000;
    }
}
