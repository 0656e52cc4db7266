/*
 * Supplies AbstractTextButtonImpl with the small-button CSS class, which gets an "-ext" suffix
 * under the ext theme, and SSmallerButton as the client-side class.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.theme.ThemeNames;

/**
 * 小按钮标签实现类，放在buttons标签中。
 * 子元素为弹出菜单（popMenu、popMenuLine）。
 */
public class SmallerButtonTagImpl extends AbstractTextButtonImpl
{
	private static final long serialVersionUID = 1L;

	protected String getCssClass()
	{
		return ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? "dw-smallerButton-ext" : "dw-smallerButton";
	}

	protected String getJSClassName()
	{
		return "SSmallerButton";
	}
}
