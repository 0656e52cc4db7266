/*
 * Renders a labelled textarea whose visible rows and measured height both follow rowspan; its JSON
 * adds font size, rowspan and maximum length for the client class.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-side model of one mobile multi-line text: a label and a text area of rowspan rows.
 */
public class MMultiLineTextTagImpl extends MTextWidgetElement {

	/**
	 * Written as a CSS value as given, so it carries its own unit; null leaves the font size
	 * unset.
	 */
	private String fontSize;
	private int rowspan;
	/**
	 * Only values above 0 produce a maxlength attribute, so the default 0 sets no limit.
	 */
	private int maxLength;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append(MWidgetHTML.labelTableStart("dw-mform-mmultilinetext", domID, isHidden(), labelValue, required));
		// Read-only uses the readonly attribute, which browsers still submit, unlike a disabled
		// control.
		sb.append("<textarea name=\"" + name + "\" rows=\"" + rowspan + "\" class=\"dw-mform-mmultilinetext-widget\""
				+ (maxLength > 0 ? " maxlength=\"" + maxLength + "\"" : "") + (readonly ? " readonly" : "")
				+ " style=\"width:100%;" + (border ? "" : "border:none;") + (fontSize != null ? "font-size:" + fontSize + ";" : "")
				+ (backgroundColor != null ? "background-color:" + backgroundColor + ";" : "")
				+ (fontColor != null ? "color:" + fontColor + ";" : "") + (align != null ? "text-align:" + align + ";" : "")
				+ "font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";\">");
		// The value is the textarea's content; null gives an empty area.
		sb.append(value == null ? "" : value);
		sb.append("</textarea>");
		sb.append(MWidgetHTML.labelTableEnd());
		return sb.toString();
	}

	@Override
	protected String getJSClassName() {
		return "MMultiLineText";
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("fontSize", fontSize);
			jsonObject.put("rowspan", rowspan);
			jsonObject.put("maxLength", maxLength);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 文本区域每行MFORM_MULTILINETEXT_HEIGHT_PERROW高，共rowspan行，与标签取较高者
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		// With rowspan 3 the widget part is 3 × MFORM_MULTILINETEXT_HEIGHT_PERROW; with the
		// default rowspan 0 only the label height and 8 px of spacing remain.
		return MWidgetHTML.labeledHeight(parentWidth, labelValue, rowspan * MFORM_MULTILINETEXT_HEIGHT_PERROW);
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
