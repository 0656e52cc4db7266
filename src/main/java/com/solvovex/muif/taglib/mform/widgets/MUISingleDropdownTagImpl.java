/*
 * Single-choice dropdown widget for MUIForm: genHTML renders a two-column table with a label cell
 * and a read-only input bound to selectedContents, with its children appended as a suffix. genJS
 * wraps the JSON and the children's JS in a constructor call, and calculateElementHeight reports
 * the height the form adds up. widgetName drives both the constructor name and the CSS class
 * names, so a subclass changes both by overriding it.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Render model for a single-choice dropdown form field. The options travel in the JSON
 * (codeArray, cascadeCodeMap) and the displayed text comes from data-bind bindings.
 */
public class MUISingleDropdownTagImpl extends MUICascadeElement implements MUIFormElementImplI
{
	private String invalidMessage = null;
	private String placeholder = null;

	/**
	 * The front-end class built in genJS and the CSS class prefix.
	 */
	protected String widgetName()
	{
		return "MUISingleDropdown";
	}

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		int labelFontSize;
		try
		{
			labelFontSize = calculLabelFontSize();
		} catch (AppException e)
		{
			throw new JspException(e);
		}
		// Drops the first three characters and lowercases the rest: MUISingleDropdown gives
		// dw-mui-mform-singledropdown, MUIMultiDropdown gives dw-mui-mform-multidropdown.
		String css = "dw-mui-mform-" + widgetName().substring(3).toLowerCase();

		StringBuffer sbInput = new StringBuffer();
		sbInput.append("<div class=\"" + css + "-widgets\" style=\"position:relative; width:100%;\">");
		sbInput.append("<table style=\"width:100%;\"><tbody><tr><td>");
		// The input is read-only and out of the tab order; its id is the lowercased widget name,
		// then _input_, then domID.
		sbInput.append("<input name=\"" + name + "\" id=\"" + widgetName().toLowerCase() + "_input_" + domID + "\" readonly=\"readonly\" tabIndex=-1 class=\""
				+ css + "-widgets-value-input\" type=\"text\"" + (placeholder != null ? " placeholder=\"" + placeholder + "\"" : "")
				+ " data-bind=\"value: selectedContents\" />");
		sbInput.append("</td><td style=\"width:15px; vertical-align:middle;\"><div class=\"dw-mui-mform-arrow\"></div></td></tr></tbody></table>");
		sbInput.append("<div class=\"" + css + "-widgets-suffix\">");
		for (MUISImpl child : getChildren())// 后缀
		{
			// Child HTML is appended as returned, with no check for null or empty.
			sbInput.append(child.genHTML());
		}
		sbInput.append("</div></div>");

		StringBuffer sb = new StringBuffer();
		// Needs a parent for its dispatch width; the bottom border that calculateElementHeight
		// counts is taken off the div's own height, so 55 becomes 54px.
		sb.append("<div class=\"" + css + "\" id=\"" + domID + "\" name=\"" + name + "\" data-bind=\"style: { backgroundColor: backgroundColor(), display: display() }\" style=\"height:"
				+ (calculateElementHeight(getParent().getDispatchWidth()) - getBorderBottom()) + "px;\">");
		sb.append("<table class=\"" + css + "-table\"><thead><tr>");
		// Without a label the label column shrinks to 8px and the value column takes the rest;
		// otherwise the form's percentage shares apply.
		if (labelValue == null)
		{
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th><th class=\"dw-mui-mform-widgets-value-th\"></th>");
		} else
		{
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:" + getLabelWidthScale() + ";\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:" + getValueWidthScale() + ";\"></th>");
		}
		sb.append("</tr></thead><tbody><tr>");
		sb.append("<td class=\"" + css + "-lable-td\">");
		if (labelValue != null)
		{
			sb.append("<div class=\"" + css + "-label\" data-bind=\"text: labelValue\" style=\"font-size:" + labelFontSize + "px;\"></div>");
		}
		// The required marker is always emitted and only hidden, so it is present in the page
		// either way.
		sb.append("<span class=\"dw-mui-mform-widget-required\" style=\"" + (required ? "" : "display:none;") + "\">*</span>");
		sb.append("</td>");
		sb.append("<td class=\"" + css + "-value-td\">" + sbInput.toString() + "</td>");
		sb.append("</tr></tbody></table>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Produces new MUISingleDropdown(json, childJS, ...), skipping children with empty JS;
			// any failure is wrapped with the widget and field name.
			sb.append("new " + widgetName() + "(");
			sb.append(toJSON());
			for (MUISImpl child : getChildren())
			{
				String tagJS = child.genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e)
		{
			throw new JspException("生成标签【" + widgetName() + ":" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("invalidMessage", invalidMessage);
			jsonObject.put("placeholder", placeholder);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 0 for a non-positive width or a hidden field; otherwise the larger of label height and box
	 * height, plus vertical margins, paddings and the bottom border.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// width only decides the zero case; it does not change the computed height.
		if (width <= 0 || isHidden())
			return 0;
		int labelHeight;
		try
		{
			labelHeight = calculLabelHieght();
		} catch (AppException e)
		{
			throw new JspException(e);
		}
		// Example: label height 40, box height 30, margins 5 and 5, paddings 2 and 2 and bottom
		// border 1 give 40 + 15 = 55.
		return (labelHeight > getBoxHeight() ? labelHeight : getBoxHeight()) + getMarginTop() + getMarginBottom()
				+ getPaddingTop() + getPaddingBottom() + getBorderBottom();
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}
}
