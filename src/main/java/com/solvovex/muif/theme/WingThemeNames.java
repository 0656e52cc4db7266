/*
 * Keeps the selected theme type in a public mutable static, which starts as blue.
 */
package com.solvovex.muif.theme;

public class WingThemeNames {
  public static String THEME_TYPE = WingThemeConstants.THEME_BLUE;
}
