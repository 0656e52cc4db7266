/*
 * Holds a text grid column's display and behaviour settings: alignment, width, font styling, event
 * handler names, the batch-set flag and its callback, and max length. toJSON layers these onto the
 * superclass JSON, and release puts every field back to its declared default before delegating
 * upward. A grid's read-only setting reaches this class through setReadonly.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import org.json.JSONObject;

public class MGridTextElement extends MGridColumnElement {
	private static final long serialVersionUID = 1L;

	/* right, center, or left, 对齐方式 */
	protected String bodyAlign = null;

	protected boolean required = false;

	protected boolean hidden = false;

	protected boolean readonly = false;

	/**
	 * Width is kept as a string and passed to the client unparsed, with "90" as the default.
	 */
	protected String width = "90";

	protected boolean widthFixed = false;

	protected String onclick = null;

	protected String ondblclick = null;

	protected String onkeydown = null;

	protected String onchange = null;

	/**
	 * 用于单元格集体设值完成后，调用的自定义方法。
	 */
	protected String actionAfterBatchSet = null;

	protected String onblur = null;

	protected String onfocus = null;

	protected String bodyFontColor = null;

	protected boolean bodyBold = false;

	protected boolean bodyOblique = false;

	/**
	 * Turns on the batch-set behaviour whose finishing callback is actionAfterBatchSet.
	 */
	protected boolean batchSet = false;

	/**
	 * 0 is the default, sent as is; this class attaches no limit meaning to it.
	 */
	protected int maxLength = 0;

	/**
	 * Each reset value matches its field initializer, so a reused instance behaves like a new one.
	 * A new field needs a line both here and in toJSON.
	 */
	@Override
	public void release() {
		bodyAlign = null;
		required = false;
		hidden = false;
		readonly = false;
		width = "90";
		widthFixed = false;
		onclick = null;
		ondblclick = null;
		onkeydown = null;
		onchange = null;
		actionAfterBatchSet = null;
		onblur = null;
		onfocus = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		batchSet = false;
		maxLength = 0;
		super.release();
	}

	@Override
	public String toJSON() throws Exception {
		// The superclass keys are written first, so any key of the same name set below overwrites
		// them. Null fields such as unset handlers are dropped rather than written as null.
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("required", required);
		jsonObject.put("hidden", hidden);
		jsonObject.put("readonly", readonly);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("onclick", onclick);
		jsonObject.put("ondblclick", ondblclick);
		jsonObject.put("onkeydown", onkeydown);
		jsonObject.put("onchange", onchange);
		jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
		jsonObject.put("onblur", onblur);
		jsonObject.put("onfocus", onfocus);
		jsonObject.put("bodyFontColor", bodyFontColor);
		jsonObject.put("bodyBold", bodyBold);
		jsonObject.put("bodyOblique", bodyOblique);
		jsonObject.put("batchSet", batchSet);
		jsonObject.put("maxLength", maxLength);
		return jsonObject.toString();
	}

	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique) {
		this.bodyOblique = bodyOblique;
	}

	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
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

	public void setBatchSet(boolean batchSet) {
		this.batchSet = batchSet;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setActionAfterBatchSet(String actionAfterBatchSet) {
		this.actionAfterBatchSet = actionAfterBatchSet;
	}

}
