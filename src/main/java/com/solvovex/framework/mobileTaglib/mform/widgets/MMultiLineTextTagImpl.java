package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-side model of one mobile multi-line text: a label and a text area of rowspan rows.
 */
public class MMultiLineTextTagImpl extends MTextElement implements MFormElementImplI {

	private String fontSize;
	private int rowspan;
	private int maxLength;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<table class=\"dw-mform-mmultilinetext\" id=\"" + domID + "\"" + (isHidden() ? " style=\"display:none;\"" : "") + "><tbody><tr>");
		if (labelValue != null) {
			sb.append("<td class=\"dw-mform-widgets-lable-th\"><div class=\"dw-mform-mmultilinetext-label\">");
			sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
			sb.append("<span class=\"dw-mform-mmultilinetext-label-value\">" + labelValue + "</span>");
			sb.append("</div></td>");
			sb.append("<td class=\"dw-mform-widgets-value-th\">");
		} else {
			sb.append("<td colspan=\"2\">");
		}
		sb.append("<textarea name=\"" + name + "\" rows=\"" + rowspan + "\" class=\"dw-mform-mmultilinetext-widget\""
				+ (maxLength > 0 ? " maxlength=\"" + maxLength + "\"" : "") + (readonly ? " readonly" : "")
				+ " style=\"width:100%;" + (border ? "" : "border:none;") + (fontSize != null ? "font-size:" + fontSize + ";" : "")
				+ (backgroundColor != null ? "background-color:" + backgroundColor + ";" : "")
				+ (fontColor != null ? "color:" + fontColor + ";" : "") + (align != null ? "text-align:" + align + ";" : "")
				+ "font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";\">");
		sb.append(value == null ? "" : value);
		sb.append("</textarea>");
		sb.append("</td></tr></tbody></table>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			return "new MMultiLineText(" + this.toJSON() + ")";
		} catch (Exception e) {
			throw new JspException("生成标签【MMultiLineText:" + name + "】属性JSON数据时出错！", e);
		}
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

	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public void setItemColspan(int itemColspan) {
		this.colspan = itemColspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * 文本区域每行MFORM_MULTILINETEXT_HEIGHT_PERROW高，共rowspan行，与标签取较高者
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, (int) Math.floor(parentWidth * 0.3 - 6 - 6 - 1));
		return Math.max(rowspan * MFORM_MULTILINETEXT_HEIGHT_PERROW, labelHeight) + 3 + 3 + 1 + 1;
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
