/*
 * Carries one icon column's settings and renders them as script. toJSON adds the onclick,
 * alignment, visibility and width fields to the parent element's JSON. genJS wraps that JSON in a
 * GridIcon constructor call and adds a ColMenu argument built from the held menus.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridIconTagImpl extends GridColumnElement implements GridColumnI
{

	private static final long serialVersionUID = 1L;

	private String bodyAlign;

	private boolean hidden;

	private String width;

	private boolean widthFixed;

	private String onclick;

	/**
	 * Starts empty and is never reassigned, so genJS always writes the ColMenu argument.
	 */
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public String getHead() throws JspException
	{
		return head;
	}

	public String getName() throws JspException
	{
		return name;
	}

	public String toJSON() throws Exception
	{
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		// A null onclick or bodyAlign removes its key, since org.json does not store null values.
		jsonObject.put("onclick", onclick);
		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("hidden", hidden);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);

		return jsonObject.toString();

	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("   new GridIcon(" + this.toJSON());
			if (gridPopMenu != null)
			{
				sb.append("\t\t, new ColMenu( \t");
				// Menus are joined as in the other column types: "\t\t," goes before each menu
				// after the first.
				for (int i = 0; i < gridPopMenu.size(); i++)
				{
					if (i == 0)
					{
						sb.append(gridPopMenu.get(i).genJS());
					}
					else
					{
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t\t)\t\t");
			}

			sb.append("\t\t)  ");
			return sb.toString();
		}
		catch (Exception ex)
		{
			// Failures from toJSON or from a menu's genJS are rethrown as a JspException that
			// wraps the original exception.
			throw new JspException(ex);
		}
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	/**
	 * The width string is parsed on each call, e.g. the tag default "50" gives 50.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(width);
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * 仅仅是为了满足GridColumnI接口的要求而设置的。其实没啥作用。
	 */
	public boolean getRequired() throws JspException
	{
		return false;
	}

}
