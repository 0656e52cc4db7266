/*
 * Base class for form elements placed in a segment layout. It holds shared pixel heights that
 * layout code can use for rows, titles, messages, blanks and button groups. By itself it renders
 * nothing: genHTML and genJS return null and both sizes are zero. Post-init scripts are passed up
 * to the parent element.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 用于segment布局的所有表单元素实现类的父类
 * 
 */
public class SegmentElement extends SImpl {
	/**
	 * 空行高度
	 */
	public static final int SEGMENT_EMPTY_ROW_HEIGHT = 40;
	/**
	 * 空白高度
	 */
	public static final int SEGMENT_BLANK_HEIGHT = 40;

	/**
	 * 按钮高度
	 */
	public static final int SEGMENT_LINKBUTTON_HEIGHT = 40;

	/**
	 * 标题高度
	 */
	public static final int SEGMENT_TITLE_HEIGHT = 40;
	/**
	 * 消息填充，每行高度
	 */
	public static final int SEGMENT_MESSAGE_HEIGHT_PER_LINE = 30;

	/**
	 * segment布局内部fillContainer容器中，按钮分组预留的高度
	 */
	public static final int SEGMENT_LINKBUTTONGROUP_HEIGHT = 40;

	/**
	 * 按钮分组标签中一列按钮的高度
	 */
	public static final int SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT = 28;

	public void init() throws JspException {
		// nothing to do.
	}

	/**
	 * gen HTML code.
	 * 
	 * @return null.
	 * @throws JspException
	 *             JSPException
	 */
	public String genHTML() throws JspException {
		return null;
	}

	/**
	 * gen JavaScript code.
	 * 
	 * @return null.
	 * @throws JspException
	 *             JSPException
	 */
	public String genJS() throws JspException {
		return null;
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 0;
	}

	public void addAfterInitJS(String jsCode) throws JspException {
		// Without a parent there is nowhere to queue the script, so the call fails with a
		// JspException.
		SImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(jsCode);
		} else {
			throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
		}
	}
}
