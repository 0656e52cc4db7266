/*
 * The rendering side of a blank row. genHTML emits a div of the configured height holding an empty
 * two-column table. genJS wraps toJSON in a MUIBlankRow constructor call. Most of the interface
 * methods for labels, values and init do nothing here. getName returns null, and the label and
 * value width scales are always null.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBlankRowTagImpl extends MUISImpl implements MUIFormElementImplI
{
	private String backgroundColor;
	private int height;
	private String domID;

	@Override
	public void init() throws JspException 
	{
		
	}
	
	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The inline height in pixels is this row's own height. The outer div carries the DOM id.
		sb.append("<div class=\"dw-mui-mform-blankrow\" style=\"height:"+ height +"px;\" id=\"" + domID + "\">");
			sb.append("<table class=\"dw-mui-mform-blankrow-table\" id=\"" + domID + "\">");
				sb.append("<thead>");
					sb.append("<tr>");
						// The header cells reuse the label and value column classes, so the empty
						// row lines up with the columns of the other form widgets.
						sb.append("<th class=\"dw-mui-mform-widgets-lable-th\"></th>");
						sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
					sb.append("</tr>");
				sb.append("</thead>");
				sb.append("<tbody>");
					sb.append("<tr>");
						sb.append("<td>");
						sb.append("</td>");
						sb.append("<td>");
						sb.append("</td>");
					sb.append("</tr>");
				sb.append("</tbody>");	
			sb.append("</table>");
		sb.append("</div>");
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException
	{
		try 
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIBlankRow(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) 
		{
			throw new JspException("生成标签【MUIBlankRow】属性JSON数据时出错！", e);
		}
	}
	
	@Override
	public String toJSON() throws JspException 
	{
		try 
		{
			// The parent's JSON is extended with this row's fields, which replace any parent keys
			// of the same name.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("height", height);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		} catch (JSONException e) 
		{
			throw new JspException(e);
		}
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException 
	{
		return getBoxHeight() + getBorderBottom();
	}

	@Override
	public void setLabelWidthScale(String width) 
	{
	}

	@Override
	public String getLabelWidthScale() 
	{	
		return null;
	}

	@Override
	public void setValueWidthScale(String width) 
	{
	}

	@Override
	public String getValueWidthScale() 
	{	
		return null;
	}
	
	public void setBackgroundColor(String backgroundColor) 
	{
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(int height) 
	{
		this.height = height;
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
	public int calculateHeight() throws JspException {	
		return height;
	}

	@Override
	public int calculateWidth() throws JspException 
	{
		// The width is the box width minus the margins and padding on both sides.
		return getBoxWidth() - getMarginLeft() - getMarginRight() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	public void setValue(String value) {
		
	}
}
