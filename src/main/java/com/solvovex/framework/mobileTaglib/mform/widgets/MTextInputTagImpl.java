/*
 * Renders one mobile-form text box from settings the tag copies in; styling, label, events and
 * state come from the inherited MTextElement fields. genHTML builds static markup: an optional
 * label cell, the input, an optional date-picker icon and percent cell, and a read-only overlay.
 * genJS emits a 'new MTextInput(...)' call whose argument is toJSON, the parent JSON plus the
 * fields here. calculateElementHeight gives the layout height from the parent width, and the
 * getters expose colspan, name and the follow flag to the form.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MTextInputTagImpl extends MTextElement implements MFormElementImplI {

	private String dataType;
	private String mask;
	private boolean zeroDisplayAs0;
	private String sourceType;
	private int maxLength;
	private String sourceMask;
	private String tabFn;
	private boolean showDatePicBtn;
	private String beginYear;
	private String endYear;

	/**
	 * No setup is needed before generation; all state arrives through the setters.
	 */
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		// 生成文本框的标签头
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mform-mtextinput-label\">");
		// The asterisk is always emitted and only hidden by inline style when required is false.
		sbLabel.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
		sbLabel.append("<span class=\"dw-mform-mtextinput-label-value\">" + labelValue + "</span>");
		sbLabel.append("</div>");
		// 生成文本框的输入区域框
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div style=\"position:relative; width:100%;\">    \t\t\t");
		// 当labelValue为空的时候，增加必输项标示
		sbContent.append("<span class=\"dw-mform-widget-required-withoutLabelValue\"" + "style=\"" + ((required && labelValue == null) ? "" : "display:none;") + "\">*</span>");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("\t\t<tbody>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<td>");
		// The input carries only name and styling; this markup sets no value, events or mask, and
		// tabIndex=-1 keeps it out of the tab order. A hidden box gets display:none.
		sbContent.append("\t\t\t\t\t\t\t<input name=\"" + this.name + "\" type=\"text\" tabIndex=-1 class=\"dw-mform-mtextinput-widget\"" + "style=\"font-weight:" + (this.bold ? "bold" : "normal") + ";text-decoration:" + (this.underline ? "underline" : "none") + ";font-style:"
				+ (this.oblique ? "oblique" : "normal") + ";background-color:" + (this.backgroundColor != null ? this.backgroundColor : "") + ";text-align:" + (this.align != null ? this.align : "") + ";color:" + this.fontColor + ";"
				+ (!isHidden() ? "" : "display:none;") + "\"/>");
		// The picker icon is added only for date boxes with showDatePicBtn set, with an id of
		// domID plus '_laydate_icon'.
		if (dataType != null && "date".equalsIgnoreCase(dataType)) {
			if (showDatePicBtn) {
				sbContent.append("<span class=\"dw-mform-mtextinput-datePicBtn\" id=\"" + domID + "_laydate_icon\"></span>");
			}
		}
		sbContent.append("\t\t\t\t\t\t</td>");
		// Any '%' in the mask, e.g. '#0.00%', adds a 15px second cell showing a percent sign after
		// the input.
		if (mask != null && mask.indexOf("%") > -1) {
			sbContent.append("\t\t\t\t\t<td style=\"width:15px;\">");
			sbContent.append("\t\t\t\t\t\t\t<div class=\"dw-mform-mtextinput-percentage\">%</div>");
			sbContent.append("\t\t\t\t\t</td>");
		}
		sbContent.append("\t\t\t    </tr>");
		sbContent.append("\t\t</tbody>");
		sbContent.append("</table>");
		// An overlay styled like the input is shown only when readonly; its background defaults to
		// #fff where the input's defaults to empty.
		sbContent.append("<label class=\"dw-mform-widget-readonlyMask\"" + "style=\"font-weight:" + (this.bold ? "bold" : "normal") + ";text-decoration:" + (this.underline ? "underline" : "none") + ";font-style:" + (this.oblique ? "oblique" : "normal")
				+ ";background-color:" + (this.backgroundColor != null ? this.backgroundColor : "#fff") + ";text-align:" + this.align + ";color:" + this.fontColor + ";" + (this.readonly ? "" : "display:none;") + "\"></label>");
		sbContent.append("</div>\t\t\t\t\t\t\t\t");
		// 合并成完整的文本框标签
		StringBuffer sb = new StringBuffer();
		// Without a label the content fills one cell spanning both columns; with one, a header row
		// of two th cells sets the column classes and label and content sit side by side.
		if (labelValue == null) {
			sb.append("\t\t<table class=\"dw-mform-mtextinput\" id=\"" + domID + "\">\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td colspan=\"2\">\t\t\t\t\t            ");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		} else {
			sb.append("\t\t<table class=\"dw-mform-mtextinput\" id=\"" + domID + "\"> ");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> ");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// Any failure while building the JSON, including a JspException from toJSON, is wrapped
		// again with the tag name.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MTextInput(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【Mtextinput:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// Re-parses the superclass JSON and adds the text-box fields, replacing any key of the
			// same name; with org.json a null value, such as an unset tabFn, leaves its key out.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("dataType", this.dataType);
			jsonObject.put("mask", this.mask);
			jsonObject.put("zeroDisplayAs0", this.zeroDisplayAs0);
			jsonObject.put("sourceType", this.sourceType);
			jsonObject.put("maxLength", this.maxLength);
			jsonObject.put("sourceMask", this.sourceMask);
			jsonObject.put("tabFn", this.tabFn);
			jsonObject.put("beginYear", this.beginYear);
			jsonObject.put("endYear", this.endYear);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int getItemColspan() {
		// Returns the colspan the tag fixed in doStartTag unless setItemColspan changed it.
		return colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	/**
	 * 计算文本框的高度，以父元素的宽度为参照
	 **/
	public int calculateElementHeight(int parentWidth) throws JspException {
		int margin = 6;
		// Non-positive widths and hidden boxes take no height, checked before any text is
		// measured.
		if (parentWidth <= 0) {
			return 0;
		}
		if (isHidden()) {
			return 0;
		}
		// 输入框的高度
		int dwMtextinputMiniContainerHeight = MFORM_TEXTINPUT_HEIGHT;
		// 计算标题行的高度：标签占宽度的30%，减去两侧间距，此处减1是因为宽度精确度问题
		int labelContentWidth = (int) Math.floor(parentWidth * 0.3 - margin - margin - 1);
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, labelContentWidth);
		// The taller of input and label, plus 3 + 3 + 1 + 1 = 8; a label measuring 40 against a
		// shorter input gives 48.
		int heightValue = ((dwMtextinputMiniContainerHeight > labelHeight) ? dwMtextinputMiniContainerHeight : labelHeight)
				+ 3 + 3 + 1 + 1;
		return heightValue;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}
}
