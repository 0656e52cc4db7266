/*
 * Defines the two theme names that ThemeNames.THEME_TYPE is matched against, ignoring case.
 */
package com.solvovex.framework.taglib.theme;

public class ThemeConstants {

	/*
	 * 标签控件主题：
	 * 1. “default”：缺省主题
	 * 2. “ext”：ext主题
	 */
	public static final String THEME_DEFAULT = "default";
	
	public static final String THEME_EXT = "ext";

}
