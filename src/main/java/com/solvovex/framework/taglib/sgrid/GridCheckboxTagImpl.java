/*
 * Describes one check-box column of a grid and renders it for the client. toJSON adds the column's
 * own flags, width and event handlers to the GridColumnElement JSON. genJS wraps that JSON,
 * together with a ColMenu built from the pop-up menus registered through addPopMenu, into a client
 * constructor call, keeping the menus in the order they were added. getWidth turns the width,
 * which is stored as text, into a number.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * Column model for a check box. genJS renders "new GridCheckbox(json, new ColMenu(...))", and
 * ColMenu is always present. The cell values are "0" and "1" (see GridDataSource).
 */
public class GridCheckboxTagImpl extends GridColumnElement implements GridColumnI
{
	private static final long serialVersionUID = 1L;
	private boolean required = false; // 是否必填
	private boolean hidden = false; // 是否隐藏
	private boolean readonly = false; // 是否只读
	/**
	 * Stored as text and sent to the client as a string; getWidth parses it, so the default "160"
	 * becomes 160.
	 */
	private String width = "160"; // 宽度
	private boolean widthFixed = false; // 宽度是否固定
	private String onclick = null;
	private String ondblclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String actionAfterBatchSet = null;
	private boolean batchSet = false;
	/**
	 * Starts as an empty list; with no menus added, genJS still emits a ColMenu call with no
	 * arguments.
	 */
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new GridCheckbox(" + this.toJSON());
			if (gridPopMenu != null)
			{
				// The tabs only pad the generated script and don't change what it does.
				sb.append("\t\t, new ColMenu( \t");
				// Menus are separated by commas, and the first has no leading comma: two menus a
				// and b give ColMenu(a, b).
				for (int i = 0; i < gridPopMenu.size(); i++)
				{
					if (i == 0)
						sb.append(gridPopMenu.get(i).genJS());
					else
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception ex)
		{
			// Any failure, whether from building the JSON or from a menu's genJS, becomes a
			// JspException that keeps the original message and cause.
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public String toJSON() throws Exception
	{
		JSONObject jsonObject = new JSONObject(super.toJSON());
		jsonObject.put("required", required);
		// Uses this class's own hidden field, set through setHidden here.
		jsonObject.put("hidden", hidden);
		jsonObject.put("readonly", readonly);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("onclick", onclick);
		jsonObject.put("ondblclick", ondblclick);
		jsonObject.put("onkeydown", onkeydown);
		jsonObject.put("onchange", onchange);
		jsonObject.put("onblur", onblur);
		jsonObject.put("onfocus", onfocus);
		jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
		jsonObject.put("batchSet", batchSet);
		return jsonObject.toString();
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	public String getHead() throws JspException
	{
		return this.head;
	}

	public String getName() throws JspException
	{
		return this.name;
	}

	public boolean getRequired() throws JspException
	{
		return this.required;
	}

	/**
	 * A null or non-integer width throws NumberFormatException.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(this.width);
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	public void setActionAfterBatchSet(String actionAfterBatchSet)
	{
		this.actionAfterBatchSet = actionAfterBatchSet;
	}

	public void setBatchSet(boolean batchSet)
	{
		this.batchSet = batchSet;
	}
}
