/*
 * Renders one page body of a tab container as an HTML div and as a JavaScript TabPage constructor
 * call, folding each child's HTML and script into them. Its height comes from the parent tab's
 * content height less the head strip, so the page must already be attached to its tab when
 * handleHeight runs. After-init scripts are passed up to the parent. Whether the page starts
 * visible is decided at render time from defaultDisplay and the hidden flag.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeConstants;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选项卡中一个页签的实现类：页签头由TabTagImpl生成，本类生成页签体及其子元素。
 */
public class TabPageTagImpl extends SImpl
{
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Written as the div id in genHTML; if setDomID was never called, string concatenation writes
	 * the text null.
	 */
	private String domID;
	private String labelValue;
	private String labelColor;
	// "true"时该页签默认显示
	private String defaultDisplay = "false";
	// 页签中需要唤醒的表格名称，逗号分隔；没有时为null
	private String monTags;

	/**
	 * A page has no setup of its own, so init does nothing.
	 */
	public void init() throws JspException
	{

	}

	/**
	 * A page always takes the whole body of its tab: the tab's content less the head strip (51px
	 * in the default theme, 47px in ext), whatever share the tab would otherwise hand out.
	 */
	public void handleHeight(int availableBoxHeight) throws JspException
	{
		SImpl tab = getParent();
		if (tab != null)
		{
			// The head height depends only on the global theme type, compared ignoring case; e.g.
			// a tab content height of 300 gives a page of 249 in the default theme and 253 in ext.
			int head = ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_EXT) ? 47 : 51;
			// Math.max keeps the result at 0 when the tab is shorter than its head, e.g. content
			// 40 in the default theme gives 0, not -11.
			availableBoxHeight = Math.max(tab.getContentHeight() - head, 0);
		}
		// Without a parent the height passed in is used unchanged.
		super.handleHeight(availableBoxHeight);
	}

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The page starts shown only when defaultDisplay is true in any case and the page is not
		// hidden; any other value, including null, adds display:none.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-stab-body\" style=\"height:"
				+ getContentHeight() + "px;width:" + getContentWidth() + "px;"
				+ ("true".equalsIgnoreCase(defaultDisplay) && !isHidden() ? "" : "display:none;") + "\">");
		// Children render in list order, and null or empty output is skipped so it adds nothing to
		// the body.
		List<SImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			String html = children.get(i).genHTML();
			if (html != null && !"".equals(html))
			{
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		// The constructor gets this page's JSON as its first argument and each child's non-empty
		// script as a further argument, inside an immediately invoked function that returns the
		// new object.
		sb.append("\t\treturn new TabPage(");
		sb.append(toJSON());
		for (int i = 0; i < getChildren().size(); i++)
		{
			String js = getChildren().get(i).genJS();
			if (js != null && !"".equals(js))
			{
				sb.append("," + js);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the base JSON and adds this page's attributes, overwriting any base key
			// of the same name; with org.json a null value removes the key, so unset fields such
			// as monTags are left out.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("name", name);
			jsonObj.put("domID", domID);
			jsonObj.put("labelValue", labelValue);
			jsonObj.put("labelColor", labelColor);
			jsonObj.put("defaultDisplay", defaultDisplay);
			jsonObj.put("monTags", monTags);
			return jsonObj.toString();
		}
		catch (JSONException e)
		{
			// JSON errors become JspException so they surface like other tag errors.
			throw new JspException(e);
		}
	}

	public int calculateHeight() throws JspException
	{
		// The page reports a natural height of 0 and a width of 10; its real height is set by
		// handleHeight from the parent tab.
		return 0;
	}

	public int calculateWidth() throws JspException
	{
		return 10;
	}

	/**
	 * A page keeps no after-init script itself: each one goes to the parent, and a page with no
	 * parent throws JspException.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		SImpl parent = this.getParent();
		if (parent != null)
		{
			parent.addAfterInitJS(afterInitJS);
		}
		else
		{
			throw new JspException("解析【TabPageTagImpl】时，找不到父元素。");
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public String getLabelValue()
	{
		return labelValue;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public String getLabelColor()
	{
		return labelColor;
	}

	public void setLabelColor(String labelColor)
	{
		this.labelColor = labelColor;
	}

	public String getDefaultDisplay()
	{
		return defaultDisplay;
	}

	public void setDefaultDisplay(String defaultDisplay)
	{
		this.defaultDisplay = defaultDisplay;
	}

	public String getmonTags()
	{
		return monTags;
	}

	public void setmonTags(String monTags)
	{
		this.monTags = monTags;
	}
}
