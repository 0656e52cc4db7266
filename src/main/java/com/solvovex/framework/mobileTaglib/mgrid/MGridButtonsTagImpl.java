/*
 * Holds one buttons column as data and renders it as a JavaScript constructor call. toJSON adds
 * alignment, width and visibility to the shared column JSON. genJS wraps that JSON, plus each
 * picture button's own script, in new MGridButtons(...).
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MGridButtonsTagImpl extends MGridColumnElement implements MGridColumnI
{
	private static final long					serialVersionUID	= 1L;
	private ArrayList<MGridPicButtonTagImpl>	gridButtonArr		= new ArrayList<MGridPicButtonTagImpl>();	//GridButton数组
	protected String							bodyAlign;
	protected String							width;
	protected boolean							widthFixed;
	private boolean								hidden;

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// A column with two buttons gives new MGridButtons({...},btn1,btn2), in the order
			// addPicButton received them; with none it is just new MGridButtons({...}).
			sb.append("new MGridButtons(" + this.toJSON());
			if (gridButtonArr != null)
			{
				for (int i = 0; i < gridButtonArr.size(); i++)
				{
					sb.append("," + gridButtonArr.get(i).genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception ex)
		{
			// Any failure, including a JSON error from toJSON, reaches the page as a JspException.
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public void addPicButton(MGridPicButtonTagImpl picButtonImpl)
	{
		gridButtonArr.add(picButtonImpl);
	}

	@Override
	public String toJSON() throws Exception
	{
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("hidden", hidden);
		return jsonObject.toString();
	}

	@Override
	public String getHead() throws JspException
	{
		return head;
	}

	@Override
	public String getName() throws JspException
	{
		return name;
	}

	/**
	 * Reports 0 whatever the width string holds; the width string itself travels in the JSON from
	 * toJSON.
	 */
	@Override
	public int getWidth() throws JspException
	{
		return 0;
	}

	public void setAlign(String align)
	{
		this.bodyAlign = align;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	@Override
	public boolean getRequired() throws JspException
	{
		return false;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}
