/*
 * Base class for form elements built on SImpl: it holds the fixed pixel heights used when sizing
 * form rows and gives default implementations for initialization, HTML and JS generation and size
 * calculation that return nothing or zero. Its one working behavior forwards post-initialization
 * script to the parent element.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 用于表示表单元素的基类，包含表单元素的基本方法。
 * 
 */
public class FormElement extends SImpl {

	/** 表尾空格高度，单位是像素 */
	public static final int FORM_EMPTY_ROW_HEIGHT = 40;

	/** 表头空格高度，单位是像素 */
	public static final int FORM_BLANK_HEIGHT = 40;

	/** 表头标题高度，单位是像素 */
	public static final int FORM_TITLE_HEIGHT = 45;

	/** 多行标签高度，单位是像素 */
	public static final int FORM_LABELVALUE_HEIGHT_PER_LINE = 22;

	/** 文件选择器高度，单位是像素 */
	public static final int FORM_FILESELECTOR_HEIGHT = 28;

	/** 下拉选择器高度，单位是像素 */
	public static final int FORM_DROPDOWN_HEIGHT = 25;

	/** 普通文本输入框高度，单位是像素 */
	public static final int FORM_TEXTINPUT_HEIGHT = 25;

	/** 密码文本输入框高度，单位是像素 */
	public static final int FORM_PASSWORD_HEIGHT = 25;

	/** 复选框高度，单位是像素 */
	public static final int FORM_CHECKBOX_HEIGHT = 25;

	/** 编码输入框高度，单位是像素 */
	public static final int FORM_LOVINPUT_HEIGHT = 25;

	/** 多行文本输入框高度，单位是像素 */
	public static final int FORM_MULTILINETEXT_HEIGHT_PERROW = 22;

	/** 多选选择器高度，单位是像素 */
	public static final int FORM_MULTISELECT_HEIGHT = 25;

	/** 单选框高度，单位是像素 */
	public static final int FORM_RADIO_HEIGHT_PERROW = 26;

	/** 复选框列表高度，单位是像素 */
	public static final int FORM_CHECKBOXLIST_HEIGHT_PERROW = 26;

	/** 明细块单行高度，单位是像素 */
	public static final int FORM_CELL_ROW_HEIGHT = 42;

	/** 明细块标题高度，单位是像素 */
	public static final int FORM_COLABLOCK_TITLE_HEIGHT = 45;

	/** （子标签）单行高度，单位是像素 */
	public static final int FORM_WIDGET_ROW_HEIGHT = 38;

	/** 【extjs风格】多行标签高度，单位是像素 */
	public static final int FORM_LABELVALUE_HEIGHT_PER_LINE_EXT = 16;

	/**【extjs风格】 表尾空格高度，单位是像素 */
	public static final int FORM_EMPTY_ROW_HEIGHT_EXT = 25;

	/**【extjs风格】 表头空格高度，单位是像素 */
	public static final int FORM_BLANK_HEIGHT_EXT = 25;

	public void init() throws JspException {

	}

	/**
	 * Returns null by default, so a caller must treat null as no markup.
	 */
	public String genHTML() throws JspException {

		return null;
	}

	public String genJS() throws JspException {

		return null;
	}

	// 计算高度，单位是像素
	public int calculateHeight() throws JspException {

		// Zero means no height is contributed unless a subclass overrides this.
		return 0;
	}

	// 计算宽度，单位是像素
	public int calculateWidth() throws JspException {

		return 0;
	}

	public String toJSON() throws JspException {

		// Delegates to SImpl unchanged; FormTitleTagImpl builds its own JSON on top of this
		// result.
		return super.toJSON();
	}

	// 增加afterInitJS
	public void addAfterInitJS(String afterInitJS) throws JspException {

		// The script is handed to the parent element; an element with no parent throws rather than
		// dropping the script.
		SImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【FormElement】时，找不到父元素。");
		}

	}
}
