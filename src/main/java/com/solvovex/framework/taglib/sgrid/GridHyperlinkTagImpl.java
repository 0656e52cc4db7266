/*
 * Holds the settings of one hyperlink grid column and turns them into script text. toJSON extends
 * the parent element's JSON with this column's fields. genJS wraps that JSON in a GridHyperlink
 * constructor call, followed by a ColMenu call that lists the script of each menu given to
 * addPopMenu. GridHyperlinkTag fills the fields through the setters before it adds the object to
 * the column list.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridHyperlinkTagImpl extends GridColumnElement implements GridColumnI
{

	private static final long serialVersionUID = 1L;

	private String bodyAlign;

	private boolean hidden;

	private String width;

	private boolean widthFixed;

	private String href;

	private String bodyFontColor;

	private boolean bodyBold;

	private boolean bodyOblique;

	private String value;

	/**
	 * Initialized here and never reassigned, so the null check in genJS always passes and a
	 * ColMenu argument is always written, empty when no menu was added.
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
		// The parent's JSON string is parsed back into an object so the column fields can be
		// added; org.json drops a key whose value is null, so an unset href, bodyFontColor or
		// value leaves no key.
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("hidden", hidden);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("href", href);
		jsonObject.put("bodyFontColor", bodyFontColor);
		jsonObject.put("bodyBold", bodyBold);
		jsonObject.put("bodyOblique", bodyOblique);
		jsonObject.put("value", value);

		return jsonObject.toString();

	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new GridHyperlink(" + this.toJSON());
			if (gridPopMenu != null)
			{
				sb.append("\t\t, new ColMenu( \t");
				// A separator goes before every menu but the first, e.g. with two menus the text
				// is the first menu's script, then "\t\t," and the second menu's script.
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
			// Failures from toJSON or from a menu's genJS are rethrown as a JspException with the
			// same message, keeping the cause.
			throw new JspException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the body alignment set through setBodyAlign.
	 */
	public String getAlign()
	{
		return bodyAlign;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * The width string is parsed on every call; the tag's default "160" gives 160, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public int getWidth()
	{
		return Integer.parseInt(width);
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public boolean isWidthFixed()
	{
		return widthFixed;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	public void setBodyFontColor(String bodyFontColor)
	{
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold)
	{
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique)
	{
		this.bodyOblique = bodyOblique;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * 仅仅是为了满足GridColumnI接口的要求而设置的。其实没啥作用。
	 */
	public boolean getRequired() throws JspException
	{
		return false;
	}

}
