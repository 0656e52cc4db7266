/*
 * Produces the HTML markup and the JavaScript constructor call for a text input, extending
 * MUITextElement with a mask and a maximum length. genHTML lays out a two-column table holding an
 * optional label, a required star and the input, followed by each child's HTML in a suffix area.
 * genJS emits a MUIStringBox constructor call with this element's JSON followed by its children's
 * scripts. toJSON adds mask and maxLength to the base class's JSON, and calculateElementHeight
 * gives the height genHTML writes into the outer div, using the parent's getDispatchWidth.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIStringBoxTagImpl extends MUITextElement implements MUIFormElementImplI {

	private String mask = null;
	private int maxLength = 0;

	public void init() throws JspException {

	}

	public String genHTML() throws JspException {

		// 标签的font-size
		int labelFontSize = 14;
		// 14 is kept only if the call below does not return; an AppException from it is rethrown
		// wrapped in a JspException.
		try {
			labelFontSize = calculLabelFontSize();
		} catch (AppException e) {
			throw new JspException(e);
		}

		// 组装label
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-stringbox-label\" style=\"" + "font-size:" + labelFontSize + "px;\">"
				+ this.labelValue + "</div>");

		// 组装标签内容部分
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets\">");
		sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets-value\">");
		// The input carries the name but no value attribute, and a hidden element hides it with
		// display:none.
		sbContent.append("<input name=\"" + this.name + "\" type=\"text\" tabIndex=-1 " + "class=\""
				+ "dw-mui-mform-stringbox-widgets-value-input\""
				+ "style=\"" + (!this.isHidden()?"":"display:none;") + "\"/>");
		sbContent.append("</div>");
		sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets-suffix\">");
		// 需要注意顺序
		for (int i = 0; i < this.getChildren().size(); i++) {
			// Children render in list order, which is the order in which nested tags called
			// addChild.
			MUISImpl childTag = this.getChildren().get(i);
			sbContent.append(childTag.genHTML());
		}
		sbContent.append("</div>");
		sbContent.append("</div>");

		// 组装最外部标签
		StringBuffer sb = new StringBuffer();

		// With no label, the first column is a fixed 8px and holds only the star; otherwise the
		// label and star share a column sized by getLabelWidthScale, and the input column is sized
		// by getValueWidthScale.
		if (labelValue == null) {
			sb.append("<div class=\"dw-mui-mform-stringbox\" id=\"" + domID + "\" "
					+ "style=\"height:"+(calculateElementHeight(this.getParent().getDispatchWidth()) - this.getBorderBottom()) +"px;\">");
			sb.append("<table class=\"dw-mui-mform-stringbox-table\" >");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td class=\"dw-mui-mform-stringbox-lable-td\">");
			sb.append("\t\t\t\t<span class=\"dw-mui-mform-widget-required\"" + "style=\""
					+ (this.required ? "" : "display:none;") + "margin-right:3px;\">*</span>");
			sb.append("</td>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		} else {
			sb.append("<div class=\"dw-mui-mform-stringbox\" id=\"" + domID + "\" "
					+ "style=\"height:"+(calculateElementHeight(this.getParent().getDispatchWidth()) - this.getBorderBottom()) +"px;\">");
			sb.append("<table class=\"dw-mui-mform-stringbox-table\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"" + "width:" + this.getLabelWidthScale()
					+ ";\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"" + "width:" + this.getValueWidthScale()
					+ ";\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td class=\"dw-mui-mform-stringbox-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t<span class=\"dw-mui-mform-widget-required\"" + "style=\""
					+ (required ? "" : "display:none;") + "\">*</span>");
			sb.append("</td>");
			sb.append("<td class=\"dw-mui-mform-stringbox-value-td\">");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");

			sb.append("</div>");
		}

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("new MUIStringBox(");
			sb.append(this.toJSON());
			// Children whose script is null or empty are skipped; the others follow after a comma,
			// so one child with script X gives new MUIStringBox({...},X).
			for (int i = 0; i < this.getChildren().size(); i++) {
				MUISImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}

			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			// Any failure while building the call is rethrown with the element's name in the
			// message.
			throw new JspException("生成标签【MUIStringBox:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// The base JSON is parsed back into an object so the two fields can be added; a parse
			// failure surfaces as a JspException. org.json's put drops the key when given null, so
			// a null mask leaves no "mask" entry.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("mask", this.mask);
			jsonObject.put("maxLength", this.maxLength);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		// A non-positive width or a hidden element reserves no height at all.
		if (width <= 0) {
			return 0;
		} else if (this.isHidden()) {
			return 0;
		}
		int labelHeight = 0;
		try {
			labelHeight = calculLabelHieght();
		} catch (AppException e) {
			throw new JspException(e);
		}
		// The taller of the label and the box, plus margins, paddings and border: label 30, box
		// 40, border 1 and zero spacing give 41.
		return (labelHeight > this.getBoxHeight() ? labelHeight : this.getBoxHeight()) + this.getMarginTop()
				+ this.getMarginBottom() + this.getPaddingBottom() + this.getPaddingTop() + this.getBorderBottom();

	}
}
