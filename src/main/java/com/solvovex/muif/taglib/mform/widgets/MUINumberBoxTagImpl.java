/*
 * Renders a numeric input box that MUINumberBoxTag builds and fills, then hands to a parent
 * container. genHTML writes a div holding a two-column table: a label column with the required
 * star and a value column with a text input followed by each child's HTML. The div is sized
 * through calculateElementHeight using the parent's dispatch width. genJS emits a MUINumberBox
 * constructor call whose first argument comes from toJSON and whose other arguments are the
 * children's scripts. toJSON extends the inherited JSON with mask, maxLength and zeroDisplayAs0.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUINumberBoxTagImpl extends MUITextElement implements
		MUIFormElementImplI {

	/**
	 * 数字输入框掩码：##.##
	 */
	private String mask;

	/**
	 * 数字输入框最长输入位数
	 */
	private int maxLength;

	/**
	 * 值为0时是否显示为0
	 */
	private boolean zeroDisplayAs0;

	public MUINumberBoxTagImpl() {
		super();
	}

	/**
	 * Nothing to prepare; all state arrives through setters called by the tag.
	 */
	@Override
	public void init() throws JspException {
	}

	public String genHTML() throws JspException {
		// The 14 is only a starting value that calculLabelFontSize replaces; its AppException is
		// rethrown as a JspException.
		int labelFontSize = 14;
		try {
			labelFontSize = this.calculLabelFontSize();
		} catch (AppException e) {
			throw new JspException(e);
		}

		// The label markup is built up front but only the labelled branch below uses it.
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-numberbox-label\" "
				+ "style=\"font-size:" + labelFontSize + "px;\">" + labelValue
				+ "</div>" );

		StringBuffer sbContent = new StringBuffer();

		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets\">");
		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets-value\">");

		// The input itself carries only the name, a class and display:none when hidden; the value,
		// mask and other settings reach the browser through genJS's JSON.
		sbContent.append("<input " + "name=\"" + name + "\" type=\"text\" "
				+ "tabIndex=-1 " + "class=\"dw-mui-mform-numberbox-widgets-value-input\""
				+ "style=\"" + (isHidden()?"display:none;":"") + "\""
				+ "/>");
		
		sbContent.append("</div>");
		
		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets-suffix\">");
		
		// Each child's HTML goes into the suffix div after the input, in list order.
		for (int i = 0; i < this.getChildren().size(); i++) {
			MUISImpl childTag = this.getChildren().get(i);
			sbContent.append(childTag.genHTML());
		}
		
		sbContent.append("</div>");
		sbContent.append("</div>");

		StringBuffer sb = new StringBuffer();
		// With no label, the first column is a fixed 8px holding only the required star; otherwise
		// both column widths come from getLabelWidthScale and getValueWidthScale.
		if (labelValue == null) {
			// The div height is the element height minus the bottom border: with box height 40, a
			// shorter label, zero margins and paddings and border on, calculateElementHeight gives
			// 41 and the style reads 40px.
			sb.append("<div " + "class=\"dw-mui-mform-numberbox\" "
					+ "id=\"" + domID + "\" " + "style=\"height:"
					+ (this.calculateElementHeight(this.getParent().getDispatchWidth())-this.getBorderBottom()) + "px;" + "\">" );
			
			sb.append("<table " + "class=\"dw-mui-mform-numberbox-table\" "
					+ "id=\"" + domID + "\">" );
			
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-lable-th\" "
					+ "style=\"width:8px;\"" + "></th>");
			sb.append("<th " + "class=\"dw-mui-mform-widgets-value-th\"" + "></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			
			sb.append("<td class=\"dw-mui-mform-numberbox-lable-td\">");
			sb.append("\t\t\t\t<span " + "class=\"dw-mui-mform-widget-required\""
					+ "style=\"" + (required?"":"display:none;") + "margin-right:3px;" + "\">*</span>");
			
			sb.append("</td>");
			
			sb.append("<td>" );
			sb.append(sbContent.toString());
			sb.append("</td>");
			
			sb.append("</tr>");
			sb.append("</tbody>" );
			sb.append("</table>" );
			sb.append("</div>" );
		} else {
			sb.append("<div " + "class=\"dw-mui-mform-numberbox\" "
					+ "id=\"" + domID + "\" " + "style=\"height:"
					+ (this.calculateElementHeight(this.getParent().getDispatchWidth())-this.getBorderBottom()) + "px;" + "\">" );
			sb.append("<table " + "class=\"dw-mui-mform-numberbox-table\" "
					+ "id=\"" + domID + "\">" );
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
			
			sb.append("<td class=\"dw-mui-mform-numberbox-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t<span " + "class=\"dw-mui-mform-widget-required\""
					+ "style=\"" + (required?"":"display:none;") + "\">*</span>");
			sb.append("</td>");
			
			sb.append("<td class=\"dw-mui-mform-numberbox-value-td\">" );
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>" );
			sb.append("</tbody>");
			sb.append("</table>" );
			sb.append("</div>" );
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Produces text such as new MUINumberBox({...},childA,childB); a child whose genJS
			// returns null or an empty string adds no argument.
			sb.append("new MUINumberBox(");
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
			throw new JspException("生成标签【MUINumberBox:" + name
					+ "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// The inherited JSON string is parsed again, so the three keys put here replace any
			// same-named keys it already held.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("mask", mask);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 输入框样式<br>
	 * 如 <br>
	 * Country：####，####，#### <br>
	 * Tel： ####-###-### <br>
	 * Time：##：##：## <br>
	 * 
	 * @param mask 数字样式
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	/**
	 * 获取输入框样式<br>
	 * 如 <br>
	 * Country：####，####，#### <br>
	 * Tel： ####-###-### <br>
	 * Time：##：##：## <br>
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * 设置输入框最大可输入数字位数maxLength
	 * 
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 获取输入框最大输入位数
	 * 
	 * @return
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * 设置值为0时是否显示为0
	 * 
	 * @param zeroDisplayAs0
	 */
	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	/**
	 * 值为0时是否显示为0
	 * 
	 * @return
	 */
	public boolean isZeroDisplayAs0() {
		return zeroDisplayAs0;
	}

	@Override
	public int calculateElementHeight(int width)throws JspException {
		// A zero or negative width and a hidden box both take no height at all.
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

		// Takes the taller of label and box, then adds margins, paddings and the bottom border;
		// for example a 60px label, box 40, all spacing 0 and border 1 give 61.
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
		// labelWidthScale is inherited and used as a CSS width string in genHTML's header cell.
		this.labelWidthScale = width;
	}

	@Override
	public String getLabelWidthScale() {
		return labelWidthScale;
	}

	@Override
	public void setValueWidthScale(String width) {
		// valueWidthScale is used the same way for the value column's header cell.
		this.valueWidthScale = width;
	}

	@Override
	public String getValueWidthScale() {
		return valueWidthScale;
	}
	
	@Override
	public String getName() {
		// Returns the inherited name field, the same one written into the input's name attribute.
		return name;
	}
}
