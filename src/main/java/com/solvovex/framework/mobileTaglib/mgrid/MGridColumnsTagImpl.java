/*
 * Holds the columns of one grid and renders them as new MGridColumns(settings, column, ...) script
 * text.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MGridColumnsTagImpl
{
	private String								frozenToColumn;
	private String								widthConfig					= null;
	private ArrayList<MGridColumnI>				gridColumnArr				= new ArrayList<MGridColumnI>();

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// With frozenToColumn "2" and two columns, the text reads new
			// MGridColumns({"frozenToColumn":"2"},col1,col2) after two leading tabs, with columns
			// in the order they were added.
			sb.append("\t\tnew MGridColumns(");
			sb.append(this.toJSON());
			if (gridColumnArr != null)
			{
				for (int i = 0; i < gridColumnArr.size(); i++)
				{
					sb.append("," + gridColumnArr.get(i).genJS());
				}
			}
			sb.append(")");

			return sb.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public String toJSON() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("frozenToColumn", frozenToColumn);
		jsonObject.put("widthConfig", widthConfig);
		return jsonObject.toString();
	}

	/**
	 * Returns the live list, so changes made by callers affect later genJS output.
	 */
	public ArrayList<MGridColumnI> getGridColumnArr()
	{
		return gridColumnArr;
	}

	public void addColumn(MGridColumnI tag)
	{
		gridColumnArr.add(tag);
	}

	public void setFrozenToColumn(String frozenToColumn)
	{
		this.frozenToColumn = frozenToColumn;
	}
	
	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}
}
