/*
 * Renders a horizontal divider as a div holding a line between two blank spacers, and emits script
 * that creates a MUIHLine from its JSON. It has no children and reports a height of 1. Its width
 * is the inherited box width less margins and padding.
 */
package com.solvovex.muif.taglib.hline;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIHLineTagImpl extends MUISImpl
{

	private String domID;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mui-hline-widget\" id=\"" + this.domID + "\">");
		sb.append("\t\t<div class=\"dw-mui-hLine-widget-blank\"></div>");
		sb.append("\t\t<div class=\"dw-mui-hLine-widget-line\"></div>");
		sb.append("\t\t<div class=\"dw-mui-hLine-widget-blank\"></div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUIHLine(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(super.toJSON());
			// Only domID is added to the base JSON.
			jsonObject.put("domID", this.domID);
		}
		catch (JSONException ex)
		{
			throw new JspException(ex);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// HLine没有子元素，这里为空
	}

	@Override
	public int calculateHeight() throws JspException
	{
		// Fixed at 1 regardless of content.
		return 1;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		// Example: a box width of 320, with margins of 10 and 10 and paddings of 5 and 5, gives
		// 320 - 20 - 10 = 290.
		return this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight() - this.getPaddingLeft() - this.getPaddingRight();
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
}
