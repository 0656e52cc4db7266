/*
 * Renders one checkbox with its label and measures its height from the label wrapped beside the
 * box.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

/**
 * Server-side model of one mobile form checkbox. It is checked when its value is "1".
 */
public class MCheckboxTagImpl extends MTextWidgetElement {

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mform-mcheckbox\" id=\"" + domID + "\"" + (isHidden() ? " style=\"display:none;\"" : "") + ">");
		// The box always submits "1", so the checked state round-trips only when the stored value
		// is exactly "1".
		sb.append("<label><input type=\"checkbox\" name=\"" + name + "\" value=\"1\"" + ("1".equals(value) ? " checked" : "")
				+ (readonly ? " disabled" : "") + "/>");
		sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
		sb.append("<span class=\"dw-mform-mcheckbox-label-value\">" + (labelValue == null ? "" : labelValue) + "</span>");
		sb.append("</label></div>");
		return sb.toString();
	}

	@Override
	protected String getJSClassName() {
		return "MCheckbox";
	}

	/**
	 * 复选框与其标签同处一行，标签折行时随之增高
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		// The label gets the cell width less MFORM_CHECKBOX_HEIGHT, leaving room for the box, and
		// 8 px of spacing is then added, so a null label gives MFORM_CHECKBOX_HEIGHT + 8.
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, parentWidth - MFORM_CHECKBOX_HEIGHT);
		return Math.max(MFORM_CHECKBOX_HEIGHT, labelHeight) + 3 + 3 + 1 + 1;
	}
}
