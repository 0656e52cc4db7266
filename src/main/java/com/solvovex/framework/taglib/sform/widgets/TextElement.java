/*
 * Holds the value, label, style, state and event-handler attributes shared by text-like form
 * widgets, each set through its own setter. toJSON adds all of them, plus the hidden state read
 * through isHidden(), to the AdjustableColspanSimpleElement JSON. Subclasses add their own keys on
 * top and pass labelValue and required into calculateLabeledHeight.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本类输入元素（文本框、编码输入框）的基类，保存共有的外观、事件及校验属性。
 */
public class TextElement extends AdjustableColspanSimpleElement {

	private static final long serialVersionUID = 1L;

	protected String value = null;
	/**
	 * Besides going to the client, labelValue feeds the subclasses' height calculation; a null
	 * label adds no label height.
	 */
	protected String labelValue = null;
	protected String align = null;
	protected String fontColor = null;
	protected String backgroundColor = null;
	protected boolean bold = false;
	protected boolean underline = false;
	protected boolean oblique = false;
	/**
	 * Borders are on by default; the other style flags are off.
	 */
	protected boolean border = true;
	/**
	 * Apart from being sent to the client, required makes the height calculation measure the label
	 * with a leading "*".
	 */
	protected boolean required = false;
	protected boolean readonly = false;
	/**
	 * Event handlers are script strings written into the JSON unchanged.
	 */
	protected String onclick = null;
	protected String ondblclick = null;
	protected String onkeydown = null;
	protected String onchange = null;
	protected String onblur = null;
	protected String onfocus = null;

	public TextElement() {
		super();
	}

	/**
	 * The value-side attributes are added on top of the base JSON; null ones are left out.
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			jsonObject.put("border", border);
			jsonObject.put("required", required);
			jsonObject.put("readonly", readonly);
			// No hidden field is declared here, so the value comes from isHidden() and follows
			// whatever state the base class keeps.
			jsonObject.put("hidden", isHidden());
			jsonObject.put("onclick", onclick);
			jsonObject.put("ondblclick", ondblclick);
			jsonObject.put("onkeydown", onkeydown);
			jsonObject.put("onchange", onchange);
			jsonObject.put("onblur", onblur);
			jsonObject.put("onfocus", onfocus);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
}
