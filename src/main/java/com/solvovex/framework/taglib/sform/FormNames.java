/*
 * Holds a global static switch for showing text on picture buttons.
 */
package com.solvovex.framework.taglib.sform;

public class FormNames {

	/**
	 * 按钮是否需要显示文本的能否位于按钮之前
	 */
	public static boolean showPicButtonText = false;
}
