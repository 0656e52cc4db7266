/*
 * Base for mobile form elements that span an adjustable number of columns. It keeps colspan and
 * whether another tag follows in the same row, and appends both to the parent's JSON.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述：移动端具有可调整colspan标签的父类
 */
public class MAdjustableColspanElement extends MFormEntityElement
{
	protected int colspan = 0;// 所占colspan个数
	protected boolean nextTagFollowed = false;// 在同一个row中，后面是否跟有其他标签

	public void release()
	{
		// Fields return to their defaults before the parent release, so a reused tag instance
		// starts clean.
		colspan = 0;
		nextTagFollowed = false;
		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			jsonObject.put("colspan", colspan);
			jsonObject.put("nextTagFollowed", nextTagFollowed);

			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}

}
