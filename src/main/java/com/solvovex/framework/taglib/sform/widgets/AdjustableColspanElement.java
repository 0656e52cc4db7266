/*
 * Holds a column span, default 1, and a flag, default true, that allows a following element on the
 * same form line, and publishes both in its JSON for the client.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占用列数可调整的表单元素的基类，保存占用的列数及元素后面是否允许跟其他元素；
 * 简单元素（AdjustableColspanSimpleElement）和容器元素（AdjustableColspanContainerElement）都由此派生。
 */
public class AdjustableColspanElement extends EntityElement {

	private static final long serialVersionUID = 1L;

	// 占用的列数
	protected int colspan = 1;

	// 元素后面是否允许跟其他元素
	protected boolean nextTagFollowed = true;

	/**
	 * Adds colspan and nextTagFollowed to the EntityElement JSON.
	 */
	public String toJSON() throws JspException {
		try {
			// Parses the parent's JSON string and adds the two keys, so the output keeps every
			// EntityElement key; a JSON error is wrapped in a JspException.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("colspan", colspan);
			jsonObject.put("nextTagFollowed", nextTagFollowed);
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
}
