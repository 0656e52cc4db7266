/*
 * Holds one button's settings and produces its markup, its client-side constructor call and its
 * size. genJS wraps toJSON, which layers the button fields over the base class JSON.
 * calculateWidth and calculateHeight give the outer size including margins and paddings, and
 * genHTML subtracts those again to size the inner div.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIButtonTagImpl extends MUISImpl
{
	private String name;
	private String value;
	private String iconId;
	private String iconAlign;
	private boolean disabled;
	private String width;
	private String onclick;
	private String backgroundColor;
	private String domID;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// With the spacing set by MUIButtonTag, the height is calculateHeight minus margins and
		// top and bottom padding, which is exactly the box height of 35 whatever the paddings are;
		// the width is the box width minus 20.
		sb.append("<div id=\"" + this.domID + "\" name=\"" + this.name + "\" class=\"dw-mui-button\" style=\"width:"
				+ (getBoxWidth() - getMarginLeft() - getMarginRight() - getPaddingLeft() - getPaddingRight())
				+ "px; height:"
				+ (calculateHeight() - getMarginTop() - getMarginBottom() - getPaddingTop() - getPaddingBottom())
				+ "px;\">");

		// The icon comes before the text only when iconAlign trims to left; any other value puts
		// the text first.
		if (this.iconAlign.trim().equals("left"))
		{
			sb.append("<div class=\"dw-mui-button-container\">");
			sb.append(
					"\t<div class=\"dw-mui-button-icon\" style=\"background-size:20px auto !important;\"></div>");
			sb.append("\t<div class=\"dw-mui-button-text\"></div>");
			sb.append("</div>");
		} else
		{
			sb.append("<div class=\"dw-mui-button-container\">");
			sb.append("\t<div class=\"dw-mui-button-text\"></div>");
			sb.append(
					"\t<div class=\"dw-mui-button-icon\" style=\"background-size:20px auto !important;\"></div>");
			sb.append("</div>");
		}

		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Button fields are added on top of the base JSON; org.json drops a key whose value is
			// null, so unset attributes do not appear in the output.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("name", this.name);
			jsonObject.put("value", this.value);
			jsonObject.put("iconId", this.iconId);
			jsonObject.put("iconAlign", this.iconAlign);
			jsonObject.put("disabled", this.disabled);
			jsonObject.put("width", this.width);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("domID", this.domID);

			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIButton(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e)
		{
			// The catch also rewraps a JspException from toJSON, so callers see this message with
			// the JSON error as its cause.
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setIconAlign(String iconAlign)
	{
		this.iconAlign = iconAlign;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getWidth()
	{
		return this.width;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{

	}

	@Override
	public int calculateHeight() throws JspException
	{
		return getBoxHeight() + getPaddingTop() + getPaddingBottom() + getMarginTop() + getMarginBottom();
	}

	@Override
	public int calculateWidth() throws JspException
	{

		// Width estimate: 26 for an icon, and for text 14 per unit counted by getChnNumber, 9 per
		// unit counted by getchrNumber, plus 6. With an icon and counts of 2 and 0 this is 26 + 28
		// + 6 = 60, and the tag's four spacings of 5 make the result 80.
		int buttonMinNeedWidth = 0;
		if (this.iconId != null && !this.iconId.equals(""))
		{
			buttonMinNeedWidth += 20;
			buttonMinNeedWidth += 6;
		}
		// Only a null value skips the text part; an empty value still adds the 6.
		if (this.value != null)
		{
			buttonMinNeedWidth += StringUtil.getChnNumber(this.value) * 14 + StringUtil.getchrNumber(this.value) * 9;
			buttonMinNeedWidth += 6;
		}
		return buttonMinNeedWidth + getMarginLeft() + getMarginRight() + getPaddingLeft() + getPaddingRight();
	}

}
