/*
 * Supplies AbstractTextButtonImpl with the CSS class, which gets an "-ext" suffix under the ext
 * theme, and SButton as the client-side class.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.theme.ThemeNames;

/**
 * 普通按钮标签实现类，放在buttons、文本框等标签中。
 * 子元素为弹出菜单（popMenu、popMenuLine）。
 */
public class ButtonTagImpl extends AbstractTextButtonImpl
{
	private static final long serialVersionUID = 1L;

	protected String getCssClass()
	{
		return ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? "dw-button-ext" : "dw-button";
	}

	protected String getJSClassName()
	{
		return "SButton";
	}
}
