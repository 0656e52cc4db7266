/*
 * Names the four theme types the wing framework supports as string constants: blue, black, 303030
 * and white.
 */
package com.solvovex.muif.theme;

public class WingThemeConstants {
  /**
   * wing框架支持的主题类型:
   * blue蓝色
   * white白色
   * 303030深色
   * black黑色
   */
  public static final String THEME_BLUE = "blue";
  public static final String THEME_BLACK = "black";
  public static final String THEME_303030 = "303030";
  public static final String THEME_WHITE = "white";
}
