/*
 * Holds two mutable static printing switches, both off by default.
 */
package com.solvovex.framework.smartPrinter;

public class SPrinterNames
{
	public static boolean printDefaultPic = false;// 打印的时候加载默认图片
	public static boolean ENABLE_TEMPLATE_COLOR = false;// spinter模板色彩运行时替换
														// 默认false不启用
}
