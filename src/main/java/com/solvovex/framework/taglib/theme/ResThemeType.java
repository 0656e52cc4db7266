/*
 * Holds the mutable, globally shared resource run mode, which starts at RUN_WITH_DEFAULT.
 */
package com.solvovex.framework.taglib.theme;

public class ResThemeType {
	/*
	 * 资源文件类型 
	 */
	public static String ResThemeType = ResThemeConstants.RUN_WITH_DEFAULT;

}
