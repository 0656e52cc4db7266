/*
 * Renders a switch as markup, as a MUISuffixSwitch constructor call, and as a width estimate.
 * genHTML emits a fixed structure: a label div that is left empty, and a checkbox input inside a
 * styled label. The name and id appear only on the outer div. toJSON adds the switch settings to
 * the base element's JSON, including labelValue, which the markup does not contain. calculateWidth
 * sums the choice width, the label text estimate and the sides.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISuffixSwitchTagImpl extends MUISuffixBaseElement

{
	private boolean	value;

	private String		labelValue;

	private boolean	hidden;

	private String		backgroundColor;

	private boolean	readonly;

	private String		onchange;

	private String		fontColor;

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The id and name are placed on the outer div; the checkbox input inside has neither.
		sb.append("<div class=\"dw-mui-suffix-switch\" id=\"" + this.domID + "\" name=\"" + this.name + "\" >");
		sb.append("	<div class=\"dw-mui-suffix-switch-label\" style=\"color:" + this.fontColor + "\"></div>");
		sb.append("	<div class=\"dw-mui-suffix-switch-widget-container\">");
		sb.append("<div class=\"dw-mui-suffix-switch-widget-container-value\">");
		sb.append("<label class=\"dw-mui-suffix-switch-widget\" >");
		// The i element after the input sits inside the same label, so clicking it also toggles
		// the input.
		sb.append("<input type=\"checkbox\" />");
		sb.append("<i></i>");
		sb.append("</label>");
		sb.append("</div>");
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{

			StringBuffer sb = new StringBuffer();
			sb.append("new MUISuffixSwitch(");
			sb.append(this.toJSON());
			// Children's scripts follow the JSON as extra constructor arguments in list order; a
			// child returning null or "" adds nothing.
			for (int i = 0; i < getChildren().size(); i++)
			{
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【MUISwitch:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Unlike the checkbox, no name or domID key is put here; those come only from the base
			// JSON.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", this.value);
			jsonObject.put("labelValue", this.labelValue);
			jsonObject.put("hidden", this.hidden);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("readonly", this.readonly);
			jsonObject.put("onchange", this.onchange);
			jsonObject.put("fontColor", this.fontColor);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		int width = 0;
		width += MUISuffixConstants.SUFFIX_SWITCH_CHOICE_WIDTH;
		if (this.labelValue != null && !this.labelValue.equals(""))
		{
			// Counts of 2 and 2 give 32 + 32/2 = 48 px of text; switch width adds no text margins,
			// so the total is 39 + 48 + 4 = 91.
			width += StringUtil.getChnNumber(this.labelValue) * MUISuffixConstants.SUFFIX_SWITCH_TEXT_FONT_SIZE + StringUtil.getchrNumber(this.labelValue) * MUISuffixConstants.SUFFIX_SWITCH_TEXT_FONT_SIZE / 2;
		}
		width += MUISuffixConstants.SUFFIX_SWITCH_PADDING_LEFT;
		width += MUISuffixConstants.SUFFIX_SWITCH_PADDING_RIGHT;
		width += MUISuffixConstants.SUFFIX_SWITCH_MARGIN_LEFT;
		width += MUISuffixConstants.SUFFIX_SWITCH_MARGIN_RIGHT;
		return width;
	}
}
