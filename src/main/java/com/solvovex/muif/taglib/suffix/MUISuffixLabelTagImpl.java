/*
 * Renders a text label as a div, as a MUISuffixLabel constructor call, and as a width estimate.
 * The text is sized by finalFontSize, which the tag handler sets from the fontSize word. That
 * value must be set before genHTML or calculateWidth, because its default of 0 gives a 0 px font
 * and no text width. genJS uses toJSON to add the label settings to the base element's JSON, then
 * appends each child's script.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISuffixLabelTagImpl extends MUISuffixBaseElement
{
	private String	value;

	private String	fontSize;

	private String	backgroundColor;

	private String	fontColor;

	private int		finalFontSize;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// A null background color is written as an empty value, producing background-color:;
		// instead of the text null.
		sb.append("<div id=\"" + this.domID + "\" class=\"dw-mui-suffix-label\" name=\"" + this.name + "\" style=\"background-color:" + (backgroundColor != null ? backgroundColor : "") + ";\">");
		sb.append("<div class=\"dw-mui-suffix-label-text\" style=\"font-size:" + this.finalFontSize + "px;" + "color:" + this.fontColor + ";\">" + this.value + "</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUISuffixLabel(");
			sb.append(this.toJSON());
			// Children are added in list order, and a child whose script is null or "" is skipped.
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
			throw new JspException("生成标签【MUILabel:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("value", value);
			jsonObject.put("fontSize", fontSize);
			// Both the fontSize word and the resolved pixel size are sent, so the client receives
			// "medium" alongside 16.
			jsonObject.put("finalFontSize", finalFontSize);
			jsonObject.put("fontColor", fontColor);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}

	public String getFontSize()
	{
		return this.fontSize;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setFinalFontSize(int finalFontSize)
	{
		this.finalFontSize = finalFontSize;
	}

	public int getFinalFontSize()
	{
		return this.finalFontSize;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		int width = 0;
		// With finalFontSize 12 and counts of 1 and 4, the text width is 12 + 48/2 = 36 and the
		// total is 36 + 4 = 40; a null or empty value gives only the 4 px of padding and margins.
		if (this.value != null && !this.value.equals(""))
			width += StringUtil.getChnNumber(this.value) * this.finalFontSize + StringUtil.getchrNumber(this.value) * this.finalFontSize / 2;
		width += MUISuffixConstants.SUFFIX_LABEL_PADDING_LEFT;
		width += MUISuffixConstants.SUFFIX_LABEL_PADDING_RIGHT;
		width += MUISuffixConstants.SUFFIX_LABEL_MARGIN_LEFT;
		width += MUISuffixConstants.SUFFIX_LABEL_MARGIN_RIGHT;
		return width;
	}
}
