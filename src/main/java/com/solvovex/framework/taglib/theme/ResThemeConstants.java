/*
 * Holds the two string values for the resource file run mode.
 */
package com.solvovex.framework.taglib.theme;

public class ResThemeConstants {

	/*
	 * 资源文件类型
	 */
	public static final String RUN_WITH_WD="runWithWD";
	
	/*
	 * 资源文件类型
	 */
	public static final String RUN_WITH_DEFAULT="runDefault";

}
