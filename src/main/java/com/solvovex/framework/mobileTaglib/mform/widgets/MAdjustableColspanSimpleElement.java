/*
 * Adds a width, a fixed-width flag and a title on top of the colspan element and layers them onto
 * the inherited JSON the same way.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述： 具有可调整colspan的简单类标签的父类
 */
public class MAdjustableColspanSimpleElement extends
		MAdjustableColspanElement
{
	protected boolean widthFixed = false;
	protected int width = 0;
	protected String title = null;

	public void release()
	{
		widthFixed = false;
		width = 0;
		title = null;
		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// The chain runs up through MAdjustableColspanElement, so the result also carries
			// colspan and nextTagFollowed.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			jsonObject.put("widthFixed", widthFixed);
			jsonObject.put("width", width);
			jsonObject.put("title", title);
			return jsonObject.toString();			
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
