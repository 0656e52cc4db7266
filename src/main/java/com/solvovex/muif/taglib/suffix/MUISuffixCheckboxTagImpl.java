/*
 * Renders a checkbox suffix widget as HTML, as a JavaScript constructor call, and as a pixel width
 * used for layout. genHTML builds a wrapper div keyed by domID that holds a checkbox input and two
 * labels, all tied together by one freshly generated id. genJS wraps the output of toJSON in a
 * MUISuffixCheckbox call and appends each child's script as a further argument. toJSON is the base
 * element's JSON extended with this widget's settings. calculateWidth adds fixed constants to an
 * estimate of the label text width.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISuffixCheckboxTagImpl extends MUISuffixBaseElement

{
	private boolean value;

	private String labelValue;

	private boolean hidden;

	private String valueAlign;

	private String backgroundColor;

	private boolean readonly;

	private String onchange;

	private String invalidMessage;

	private String fontColor;

	@Override
	public String genHTML() throws JspException
	{
		// Taken from StringUtil.getUUID on each call and used as the input's id and as the for
		// target of both labels, so clicking either label acts on this input.
		String typeid="dw-mui-suffix-checkbox-"+StringUtil.getUUID();
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mui-suffix-checkbox\" id=\"" + domID + "\">");
		// The comparison is exact and case-sensitive: only "left" puts the text label before the
		// box, while "Left", "right" or any other value takes the else branch with the box first.
		if (this.valueAlign.equals("left"))
		{
			// No label text is written into the markup; labelValue reaches the page only through
			// toJSON.
			sb.append("<label class=\"dw-mui-suffix-checkbox-widget-label\" for=\"" + typeid + "\" style=\"color:" + fontColor + "\"/>");
			sb.append("<div class=\"dw-mui-suffix-checkbox-widgets-value-input-container\">");
			sb.append("		<input id=\"" + typeid + "\" name=\"" + this.name + "\" type=\"checkbox\" class=\"dw-mui-suffix-checkbox-widgets-value-input\" />");
			sb.append("		<label for=\"" + typeid + "\" /> ");
			sb.append("</div>");
		}
		else
		{
			sb.append("<div class=\"dw-mui-suffix-checkbox-widgets-value-input-container\">");
			sb.append("		<input id=\"" + typeid + "\" name=\"" + this.name + "\" type=\"checkbox\" class=\"dw-mui-suffix-checkbox-widgets-value-input\" />");
			sb.append("		<label for=\"" + typeid + "\" /> ");
			sb.append("</div>");
			sb.append("<label class=\"dw-mui-suffix-checkbox-widget-label\" for=\"" + typeid + "\" style=\"color:" + fontColor + "\"/>");
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUISuffixCheckbox(");
			sb.append(this.toJSON());
			// Children are handled in list order, and each one's script becomes another
			// constructor argument after the JSON; a child returning null or "" adds nothing, so
			// no empty argument or stray comma appears.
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
			// Any failure in toJSON or in a child's genJS is rewrapped here with the tag name in
			// the message.
			throw new JspException("生成标签【MUIPassword:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the base element's JSON, and put replaces any key the base already
			// wrote, so the values below win on duplicates.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("value", this.value);
			jsonObject.put("labelValue", this.labelValue);
			jsonObject.put("hidden", this.hidden);
			jsonObject.put("valueAlign", this.valueAlign);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("readonly", this.readonly);
			jsonObject.put("onchange", this.onchange);
			jsonObject.put("invalidMessage", this.invalidMessage);
			jsonObject.put("fontColor", this.fontColor);
			jsonObject.put("domID", this.domID);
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

	public void setValueAlign(String valueAlign)
	{
		this.valueAlign = valueAlign;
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

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		int width = 0;
		width += MUISuffixConstants.SUFFIX_CHECKBOX_CHECK_WIDTH;
		// With no label the width is 15 + 1 + 1 + 1 + 1 = 19 px.
		if (this.labelValue != null && !this.labelValue.equals(""))
		{
			width += MUISuffixConstants.SUFFIX_CHECKBOX_TEXT_MARGIN_LEFT;
			width += MUISuffixConstants.SUFFIX_CHECKBOX_TEXT_MARGIN_RIGHT;
			// Characters counted by getChnNumber take the full 16 px and those counted by
			// getchrNumber half of that, multiplying before dividing; counts of 2 and 3 give 32 +
			// 48/2 = 56, and with the 2 + 2 text margins the total is 19 + 4 + 56 = 79.
			width += StringUtil.getChnNumber(this.labelValue) * MUISuffixConstants.SUFFIX_CHECKBOX_TEXT_FONT_SIZE + StringUtil.getchrNumber(this.labelValue) * MUISuffixConstants.SUFFIX_CHECKBOX_TEXT_FONT_SIZE / 2;
		}
		width += MUISuffixConstants.SUFFIX_CHECKBOX_PADDING_LEFT;
		width += MUISuffixConstants.SUFFIX_CHECKBOX_PADDING_RIGHT;
		width += MUISuffixConstants.SUFFIX_CHECKBOX_MARGIN_LEFT;
		width += MUISuffixConstants.SUFFIX_CHECKBOX_MARGIN_RIGHT;
		return width;
	}
}
