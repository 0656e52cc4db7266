/*
 * Base implementation for mobile-form elements. It defines the row heights that subclasses return
 * when sizing themselves, gives empty defaults for init, rendering and sizing, and passes
 * after-init JavaScript up the parent chain.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

public class MFormElement extends MImpl {

	// 手机模块中form行的高度规范，在此处统一定义。

	public static final int MFORM_TEXTINPUT_HEIGHT = 40;
	public static final int MFORM_DROPDOWN_HEIGHT = 40;
	public static final int MFORM_LOVINPUT_HEIGHT = 40;
	public static final int MFORM_RADIO_HEIGHT_PERROW = 30;
	public static final int MFORM_TITLE_HEIGHT = 3*15;
	public static final int MFORM_MULTILINETEXT_HEIGHT_PERROW = 22;
	public static final int MFORM_CHECKBOX_HEIGHT = 23;
	public static final int MFORM_CHECKBOXLIST_HEIGHT_PERROW = 13*2;
	public static final int MFORM_LABELVALUE_HEIGHT_PER_LINE = 22;
	public static final int MFORM_CELL_ROW_HEIGHT = 20*2;
	public static final int MFORM_MULTISELECT_HEIGHT = 20*2;
	public static final int MFORM_SEARCH_LOVINPUT_HEIGHT = 40;
	public static final int MFORM_EMPTY_ROW_HEIGHT = 40;
	public static final int MFORM_BLANK_HEIGHT = 20*2;
	public static final int MFORM_FILESELECTOR_HEIGHT = 25;
	public static final int MFORM_PASSWORD_HEIGHT = 25;
	public static final int MFORM_COLABLOCK_TITLE_HEIGHT = 3*15;

	@Override
	public void init() throws JspException {
	}

	/**
	 * The default output is null; subclasses that render override genHTML and genJS.
	 */
	@Override
	public String genHTML() throws JspException {
		return null;
	}

	@Override
	public String genJS() throws JspException {
		return null;
	}

	@Override
	public int calculateHeight() throws JspException {

		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public String toJSON() throws JspException {
		return super.toJSON();
	}

	/**
	 * The element does not store the script: each call passes the text to its parent, and an
	 * element without a parent throws JspException.
	 */
	@Override
	public void addAfterInitJS(String js) throws JspException {

		MImpl parent = this.getParent();
		if(parent!=null){
				parent.addAfterInitJS(js);
		}else {
			throw new JspException("解析【MFormElement】时，找不到父元素。");
		}
	}

}
