/*
 * Holds the settings of one grid cell, renders an empty markup skeleton for it, and emits script
 * that builds a MUILattice from its JSON. genHTML writes only the id and name into the markup;
 * icon, value, corner tip, onclick and disabled reach the client only through toJSON. Its own
 * width and height come out as 0, while the enclosing group computes cell width and row height.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILatticeTagImpl extends MUISImpl
{

	private String name;

	private String iconId;

	private String value;

	private int cornerTip;

	private String onclick;

	private String domID;

	private boolean disabled;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<div class=\"dw-mui-lattice\" id=\"" + this.domID + "\" name=\"" + this.name + "\">");
		sb.append("<div class=\"dw-mui-lattice-icon\">");
		sb.append("<div class=\"dw-mui-lattice-icon-content\" >");
		// The icon and text containers are left empty here; the inline !important rule fixes the
		// icon background to 35px wide with proportional height.
		sb.append("<div class=\"dw-mui-lattice-icon-content-icon\" style=\"background-size:35px auto !important;\" >");
		sb.append("</div>");
		sb.append("<span class=\"dw-mui-lattice-icon-content-cornertip\"></span>"); // 角标元素总是生成
		sb.append("</div>");
		sb.append("</div>");
		sb.append("<div class=\"dw-mui-lattice-text\">");
		sb.append("<div class=\"dw-mui-lattice-text-content\"></div>");
		sb.append("</div>");
		sb.append("</div>");

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUILattice(");
		// Unlike the group, no children are passed, so any added through addChild never reach the
		// client script.
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("iconId", this.iconId);
			jsonObject.put("value", this.value);
			// cornerTip and disabled are written as a JSON number and a boolean; null strings,
			// such as an unset iconId, leave their keys out.
			jsonObject.put("cornerTip", this.cornerTip);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("domID", domID);
			jsonObject.put("disabled", disabled);
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// 不做处理
	}

	@Override
	public int calculateHeight() throws JspException
	{
		// Returns 0; the group's calculateHeight accounts for cells by row instead.
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setCornerTip(int cornerTip)
	{
		this.cornerTip = cornerTip;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public String getDomID()
	{
		return domID;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getOnclick()
	{
		return onclick;
	}

	public int getCornerTip()
	{
		return cornerTip;
	}

	public String getIconId()
	{
		return iconId;
	}

	public boolean isDisabled()
	{
		return disabled;
	}
}
