/*
 * Holds the current mobile theme type.
 */
package com.solvovex.framework.mobileTaglib;

/**
 * 移动主题名称
 * 
 */
public class MobileThemeNames {
	/**
	 * Static and non-final, so one assignment changes it process-wide.
	 */
	public static String THEME_TYPE = MobileThemeConstants.BLUE_BOX;
}
