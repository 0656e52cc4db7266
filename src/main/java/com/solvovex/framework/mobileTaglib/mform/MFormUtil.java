package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.mobileTaglib.mform.widgets.MFormElement;

/**
 * Measures for the mobile form: how high a text is once wrapped at a given width.
 */
public class MFormUtil {

	/**
	 * 字体大小（像素）：全角字符占一个字宽，半角字符占半个字宽
	 */
	public static final int FONT_SIZE = 14;

	/**
	 * 计算文本按给定宽度折行后的高度（像素）
	 * @param text 文本，为空时不占高度
	 * @param contentWidth 可用宽度（像素）
	 * @return 行数 * 每行高度
	 */
	public static int calcTextContentHeight(String text, int contentWidth) {
		if (text == null || "".equals(text) || contentWidth <= 0) {
			return 0;
		}
		int lines = 1;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines++;
				lineWidth = 0;
				continue;
			}
			int w = c > 0xFF ? FONT_SIZE : FONT_SIZE / 2;
			if (lineWidth > 0 && lineWidth + w > contentWidth) {
				lines++;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		return lines * MFormElement.MFORM_LABELVALUE_HEIGHT_PER_LINE;
	}
}
