/*
 * Base button element that holds the disabled, onclick, title, functionId and width settings and
 * adds them to its parent's JSON. The instance initializer and release set the same defaults, so a
 * released instance reads like a new one.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述：抽象按钮标签类.
 * 
 * 详述：MForm中的按钮标签继承自本类。
 */
public class MAbstractButton extends MFormEntityElement
{
	private static final long serialVersionUID = 1L;
	protected boolean disabled;
	protected String onclick;
	protected String title;
	protected String functionId;
	protected int width;

	{
		disabled = false;
		onclick = null;
		title = null;
		functionId = null;
		width = 0;
	}

	public void release()
	{
		disabled = false;
		onclick = null;
		title = null;
		functionId = null;
		width = 0;
		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the parent's JSON text and adds the button keys, so subclasses that call
			// super.toJSON get these keys too.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("disabled", disabled);
			jsonObject.put("onclick", onclick);
			jsonObject.put("title", title);
			jsonObject.put("functionId", functionId);
			jsonObject.put("width", width);
			return jsonObject.toString();

		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

}
