/*
 * Renders a password input that MUIPasswordTag builds and fills, then hands to a parent container.
 * genHTML writes a div and two-column table in which the input, label text and background color
 * are tied to client-side data through data-bind attributes instead of literal values. The markup
 * therefore depends on the object genJS creates: a MUIPassword constructor call with toJSON's
 * object and the children's scripts. toJSON adds maxLength to the inherited JSON, and
 * calculateElementHeight sizes the div from the label height, box height and spacing.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIPasswordTagImpl extends MUITextElement implements
		MUIFormElementImplI {
	/**
	 * Reaches the browser only through toJSON.
	 */
	private int maxLength;

	public MUIPasswordTagImpl() {
		super();
	}

	/**
	 * Nothing to prepare; all state comes from the tag's setters.
	 */
	@Override
	public void init() throws JspException {
	}

	public String genHTML() throws JspException {
		
		int labelFontSize = 14;
		try {
			// 14 is replaced by calculLabelFontSize; its AppException is rethrown as a
			// JspException.
			labelFontSize = this.calculLabelFontSize();
		} catch (AppException e) {
			throw new JspException(e);
		}
		
		StringBuffer sbLabel = new StringBuffer();
		// The label text is not written here; data-bind text: labelValue fills it from the client
		// object, and only the font size is fixed at render time.
		sbLabel.append("<div class=\"dw-mui-mform-password-label\" "
				+ "style=\"font-size:" + labelFontSize + "px;\"" + "data-bind=\"text: labelValue\""
				+ "></div>");
	
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"dw-mui-mform-password-widgets\">");
		sbContent.append("<div class=\"dw-mui-mform-password-widgets-value\">");
		
		// Value, disabled state and the four event handlers are bound by name to the client
		// object; type password makes the browser mask what is typed.
		sbContent.append("<input " + "name=\"" + name + "\" type=\"password\" "
				+ "tabIndex=-1 " + "class=\"dw-mui-mform-password-widgets-value-input\" "
				+ "data-bind=\"textInput: value, disable : readonly,"
				+ "event: { click:onclick, focus:onfocus, blur:onblur, change:onchange "
				+ "}\"" + "/>");
		
		sbContent.append("</div>");
		
		sbContent.append("<div class=\"dw-mui-mform-password-widgets-suffix\">");
		
		// Children's HTML follows the input in the suffix div, in list order.
		for (int i = 0; i < this.getChildren().size(); i++) {
			MUISImpl childTag = this.getChildren().get(i);
			sbContent.append(childTag.genHTML());
		}
		
		sbContent.append("</div>");
		sbContent.append("</div>");
		
		StringBuffer sb = new StringBuffer();
		// Without a label, an 8px column holds only the required star; with one, column widths
		// come from the width-scale getters.
		if (labelValue == null) {
			// The height is the element height minus the bottom border, and the background color
			// is bound at runtime through data-bind rather than written here.
			sb.append("<div " + "class=\"dw-mui-mform-password\" "
					+ "id=\"" + domID + "\"  "
					+ "style=\"height:"
					+ (this.calculateElementHeight(this.getParent().getDispatchWidth()) - this.getBorderBottom())
					+ "px;\""
					+ "data-bind=\"style: { "
					+ " backgroundColor: backgroundColor(), "
					+ "}\" " 
					+ " >");
			sb.append("<table " + "class=\"dw-mui-mform-password-table\" "
					+ "id=\"" + domID + "\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-lable-th\" "
					+ "style=\"width:8px" + ";\"" + "></th>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-value-th\"" + "></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			
			sb.append("<td class=\"dw-mui-mform-stringbox-lable-td\">");
			// The star is always present and hidden with display:none when not required.
			sb.append("\t\t\t\t<span " + "class=\"dw-mui-mform-widget-required\""
					+ "style=\"" + (required?"":"display:none;") + "margin-right:3px;" + "\""
					+ ">*</span>");
			
			sb.append("</td>");
			
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		} else {
			sb.append("<div " + "class=\"dw-mui-mform-password\" "
					+ "id=\"" + domID + "\"  "
					+ "style=\"height:"
					+ (this.calculateElementHeight(this.getParent().getDispatchWidth()) - this.getBorderBottom())
					+ "px;\""
					+ "data-bind=\"style: { " 
							+ " backgroundColor: backgroundColor(), "
							+ "}\" " 
					+ " >");
			sb.append("<table " + "class=\"dw-mui-mform-password-table\" "
					+ "id=\"" + domID + "\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-lable-th\" "
					+ "style=\"width:" + this.getLabelWidthScale() + ";\"" + "></th>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-value-th\" "
					+ "style=\"width:" + this.getValueWidthScale() + ";\">" + "</th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			
			sb.append("<td class=\"dw-mui-mform-password-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t<span " + "class=\"dw-mui-mform-widget-required\""
					+ "style=\"" + (required?"":"display:none;") + "\""
					+ ">*</span>");
			sb.append("</td>");
			
			sb.append("<td class=\"dw-mui-mform-password-value-td\">");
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
			// Yields text such as new MUIPassword({...},childA); children returning null or an
			// empty string add no argument.
			sb.append("new MUIPassword(");
			sb.append(this.toJSON());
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
			throw new JspException("生成标签【MUIPassword:" + name
					+ "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Re-parses the inherited JSON, so maxLength replaces any key of that name it already
			// had.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("maxLength", maxLength);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public int calculateElementHeight(int width)throws JspException {
		// Zero or negative width and a hidden input both give a height of 0.
		if (width <= 0) {
			return 0;
		}
		if (isHidden()) {
			return 0;
		}
		int labelHeight = 0;
		try {
			labelHeight = this.calculLabelHieght();
		} catch (AppException e) {
			throw new JspException(e);
		}

		// Taller of label and box plus margins, paddings and border: a label of 20, box 40,
		// spacing 0 and border 1 give 41, so genHTML's div style reads 40px.
		return (labelHeight > this.getBoxHeight() ? labelHeight : this
				.getBoxHeight())
				+ this.getMarginTop()
				+ this.getMarginBottom()
				+ this.getPaddingBottom()
				+ this.getPaddingTop()
				+ this.getBorderBottom();
	}

	@Override
	public void setLabelWidthScale(String width) {
		// labelWidthScale is inherited and used as the label header cell's CSS width.
		this.labelWidthScale = width;
	}

	@Override
	public String getLabelWidthScale() {
		return labelWidthScale;
	}

	@Override
	public void setValueWidthScale(String width) {
		// Used as the value header cell's CSS width in the labelled layout.
		this.valueWidthScale = width;
	}

	@Override
	public String getValueWidthScale() {
		return valueWidthScale;
	}
	
	@Override
	public String getName() {
		// Returns the inherited name written into the input and the genJS error text.
		return name;
	}
}
