/*
 * Turns one panel's resolved settings into page output: an HTML div with inline layout styles and
 * border classes, and a JavaScript expression that builds a MUIPanel object. genHTML and genJS
 * both walk the children held by the MUISImpl base and append each child's non-empty output in
 * list order. Sizes, margins, visibility and display type come from inherited getters that
 * MUIPanelTag fills in. The name, id, border flags and background fields here are set by that tag.
 */
package com.solvovex.muif.taglib.panel;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIPanelTagImpl extends MUISImpl
{
	private String name;
	/**
	 * Width and height are only stored and returned here; genHTML takes the rendered size from
	 * getContentWidth and getContentHeight instead.
	 */
	private String width;
	private String height;
	private boolean border;
	private String domID;
	private boolean leftBorder;
	private boolean rightBorder;
	private boolean topBorder;
	private boolean bottomBorder;
	private String backgroundImage;
	private String backgroundColor;
	private String backgroundSize;

	public void init() throws JspException
	{
	}

	/**
	 * Writes the opening div with the bare attributes frame_panel, _frame_refreshable and
	 * layoutpanel, then the style and class attributes, then each child's HTML, and then the
	 * closing tag.
	 */
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + this.domID + "\" " + "frame_panel" + " " + "_frame_refreshable" + " name=\"" + this.name + "\" layoutpanel ");
		// Hidden panels and panels whose box height is 0 get display:none. Only null or "fill", in
		// any letter case, adds background-size:100% 100%, while "auto" or "" leave it out.
		sb.append(" \tstyle=\"height:" + getContentHeight() + "px; " + "width:" + getContentWidth() + "px; " + "margin-top:" + getMarginTop() + "px; " + "margin-right:" + getMarginRight() + "px; " + "margin-bottom:" + getMarginBottom() + "px; " + "margin-left:" + getMarginLeft() + "px;" + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + (!isHidden() && getBoxHeight() != 0 ? "" : "display:none;") + ((this.backgroundImage != null) && (!"".equals(this.backgroundImage)) ? "background:url(" + this.backgroundImage + ") no-repeat; " : "  ") + ((this.backgroundColor != null) && (!"".equals(this.backgroundColor)) ? "background-color:" + this.backgroundColor + "; " : "  ") + (((this.backgroundSize == null) || ("fill".equalsIgnoreCase(this.backgroundSize))) ? "background-size:100% 100%;  " : " ") + "\" ");

		// Each disabled border still adds a space, so the class list can hold extra spaces;
		// mui-panel is always present.
		sb.append("     class=\"mui-panel " + (this.leftBorder ? "panel-left-border " : " ") + (this.rightBorder ? "panel-right-border " : " ") + (this.topBorder ? "panel-top-border " : " ") + (this.bottomBorder ? "panel-bottom-border " : " ") + "\">");

		List<MUISImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			String html = children.get(i).genHTML();
			if ((html != null) && (!"".equals(html)))
				sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * The output has the form (function(){ return new MUIPanel(json, child1, child2); }()), so
	 * each child's JS becomes one more constructor argument after the JSON. Any exception,
	 * including one from a child, is wrapped in a JspException.
	 */
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new MUIPanel(");

			sb.append(toJSON());

			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if ((tagJS != null) && (!"".equals(tagJS)))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex)
		{
			throw new JspException(ex);
		}
	}

	/**
	 * Parses the base class's JSON string and adds domID and name; put replaces any keys with
	 * those names that are already present.
	 */
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			jsonObject.put("name", this.name);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public int calculateHeight() throws JspException
	{
		return 0;
	}

	public int calculateWidth() throws JspException
	{
		return 10;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getWidth()
	{
		return this.width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public boolean isBorder()
	{
		return this.border;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
	}

	public String getDomID()
	{
		return this.domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setLeftBorder(boolean leftBorder)
	{
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder)
	{
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder)
	{
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder)
	{
		this.bottomBorder = bottomBorder;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getHeight()
	{
		return this.height;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundSize(String backgroundSize)
	{
		this.backgroundSize = backgroundSize;
	}

	public String getBackgroundSize()
	{
		return this.backgroundSize;
	}

	/**
	 * A panel keeps no after-init script of its own and passes it up the tree; a panel without a
	 * parent throws rather than dropping the script.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		MUISImpl parent = getParent();
		if (parent != null)
		{
			parent.addAfterInitJS(afterInitJS);
		} else
		{
			throw new JspException("解析【MPanelTagImpl】时，找不到父元素。");
		}
	}

	public String getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
}
