/*
 * Holds one LOV input column's settings and produces its script. toJSON adds maxLength and the LOV
 * fields to the parent text element's JSON. genJS wraps that JSON in a GridLovInput constructor
 * call, followed by a ColMenu call that lists the script of each menu given to addPopMenu.
 * GridLovInputTag forwards those menus while its body runs.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridLovInputTagImpl extends GridTextElement implements
		GridColumnI
{
	private static final long serialVersionUID = 1L;

	private String fillMapping;

	private String lovUrl;

	private String lovJS;

	private String jsAfterFill;

	private String fieldsClearOnchange;

	private boolean enterable;

	private String placeHolder;

	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public String getHead() throws JspException
	{
		return head;
	}

	public String getName() throws JspException
	{
		return name;
	}

	/**
	 * The width string is parsed on each call; a value that is not a plain integer throws
	 * NumberFormatException.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(width);
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new GridLovInput(" + this.toJSON());
			// gridPopMenu is initialized and never reassigned, so the ColMenu argument is always
			// written, empty when there are no menus.
			if (gridPopMenu != null)
			{
				sb.append("\t\t, new ColMenu( \t");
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
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception ex)
		{
			// Failures from toJSON or from a menu's genJS are rethrown with their message and
			// cause.
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public String toJSON() throws Exception
	{
		// After the parent JSON is parsed, org.json drops a null-valued key, so unset String
		// fields such as lovUrl or placeHolder leave no key.
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);

		jsonObject.put("maxLength", maxLength);
		jsonObject.put("fillMapping", fillMapping);
		jsonObject.put("lovUrl", lovUrl);
		jsonObject.put("lovJS", lovJS);
		jsonObject.put("jsAfterFill", jsAfterFill);
		jsonObject.put("fieldsClearOnchange", fieldsClearOnchange);
		jsonObject.put("enterable", enterable);
		jsonObject.put("placeHolder", placeHolder);

		return jsonObject.toString();
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setLovUrl(String lovUrl)
	{
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJS)
	{
		this.lovJS = lovJS;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnchange(String fieldsClearOnchange)
	{
		this.fieldsClearOnchange = fieldsClearOnchange;
	}

	/**
	 * Reports the inherited required flag that GridLovInputTag copies in, where the hyperlink and
	 * icon columns return a constant false.
	 */
	public boolean getRequired() throws JspException
	{
		return required;
	}

	public void setEnterable(boolean enterable)
	{
		this.enterable = enterable;
	}

	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder = placeHolder;
	}

}
