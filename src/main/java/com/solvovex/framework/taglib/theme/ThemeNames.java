/*
 * Holds mutable global tag settings: the active theme, which starts as default, and an ext message
 * box flag, which starts true.
 */
package com.solvovex.framework.taglib.theme;

public class ThemeNames {
	/*
	 * 标签控件主题： 1. “default”：缺省主题 2. “ext”：ext主题
	 * 值为default或ext，默认值是default
	 */
	public static String THEME_TYPE = "default"; 
	/*
	 * 是否使用ext的messageBox
	 */
	public static boolean ENABLE_EXT_MSGBOX = true;
}
