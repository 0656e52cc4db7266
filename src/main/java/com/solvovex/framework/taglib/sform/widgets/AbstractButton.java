/*
 * Adds a click handler and a disabled state to the colspan-adjustable element's JSON, for buttons
 * that subclasses render.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单按钮的基类，保存按钮共有的点击事件和禁用状态。
 */
public class AbstractButton extends AdjustableColspanSimpleElement {

	private static final long serialVersionUID = 1L;

	// 点击按钮执行的JS
	protected String onclick = null;

	// 按钮是否禁用
	protected boolean disabled = false;

	public String toJSON() throws JspException {
		try {
			// Builds on the parent JSON; a null onclick leaves the key out, since org.json's put
			// removes a key for a null value.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("onclick", onclick);
			jsonObject.put("disabled", disabled);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
