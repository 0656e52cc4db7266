package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占用列数可调整的简单表单元素（不含子元素），如label、文本框、下拉框等的基类。
 */
public class AdjustableColspanSimpleElement extends EntityElement {

	private static final long serialVersionUID = 1L;

	// 占用的列数
	protected int colspan = 1;

	// 元素后面是否允许跟其他元素
	protected boolean nextTagFollowed = true;

	// 鼠标悬停提示
	protected String title = null;

	// 指定的宽度，单位是像素
	protected int width = 0;

	// 宽度是否固定
	protected boolean widthFixed = false;

	/**
	 * Adds colspan, nextTagFollowed, title, width and widthFixed to the EntityElement JSON.
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("colspan", colspan);
			jsonObject.put("nextTagFollowed", nextTagFollowed);
			jsonObject.put("title", title);
			jsonObject.put("width", width);
			jsonObject.put("widthFixed", widthFixed);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
}
