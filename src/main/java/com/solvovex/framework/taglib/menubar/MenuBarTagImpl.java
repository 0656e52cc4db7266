/*
 * Renders one menu bar. genHTML emits the container div for the active theme, and toJSON lays the
 * bar's settings over the base SImpl JSON. genJS wraps that JSON in a MenuBar constructor call for
 * the browser. The after-init call that follows construction is either appended inline or queued
 * on the parent SImpl through addAfterInitJS, depending on whether a parent is set. MenuBarTag
 * fills all fields before any gen method runs, and the setters do no checking.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuBarTagImpl extends SImpl
{
	private String domID;
	private String name;
	private String container;
	private String exitJS;
	private String perInfoJS;
	private String onExpand;
	private String onCollapse;
	/**
	 * These defaults match MenuBarTag's, so an impl built elsewhere gets the same title layout.
	 */
	private int barTitleMaxLength = 16;
	private int barTitleLeftPadding = 20;
	private int barTitleRightPadding = 25;

	public MenuBarTagImpl()
	{
	}

	/**
	 * Nothing to prepare; all state arrives through the setters.
	 */
	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The theme is matched without regard to case; a theme other than default or ext yields an
		// empty string, so the bar has no markup.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			// domID and name go into the markup as given, and the inline style takes its size from
			// the base class's content height and width, adding display:none when the bar is
			// hidden.
			sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-menubar\" style=\"height:" + this.getContentHeight() + "px;width:" + this.getContentWidth()
					+ "px;" + (this.isHidden() ? "display:none;" : "") + "\">");
			sb.append("\t\t<div class=\"dw-menubar-aArea\"></div>");// 存放图标
			sb.append("\t\t<div class=\"dw-menubar-cArea\"></div>");// 用户、机构等信息
			sb.append("\t\t<div class=\"dw-menubar-dArea\"></div>");// 存放top行包含的按钮
			sb.append("\t\t<div class=\"dw-menubar-bArea\"></div>");// 存放三个链接：首页 通知 选项
			sb.append("</div>");
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			// The ext layout wraps the same four areas, with -ext class names, between left and
			// right end pieces, the right one holding the expand arrow.
			sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-menubar-ext\" style=\"height:" + this.getContentHeight() + "px;width:" + this.getContentWidth()
				+ "px;" + (this.isHidden() ? "display:none;" : "") + "\">");
			sb.append("\t\t<div class=\"dw-menubar-left-ext\"></div>");
		    sb.append("\t\t<div class=\"dw-menubar-aArea-ext\"></div>");// 存放图标
		    sb.append("\t\t<div class=\"dw-menubar-cArea-ext\"></div>");// 用户、机构等信息
		    sb.append("\t\t<div class=\"dw-menubar-dArea-ext\"></div>");// 存放top行包含的按钮
		    sb.append("\t\t<div class=\"dw-menubar-bArea-ext\"></div>");// 存放三个链接：首页 通知 选项
		    sb.append("\t\t<div class=\"dw-menubar-right-ext\">");// 展开收起箭头
		    sb.append("     \t <div class=\"dw-menubar-arrow-expand-ext\"></div>");
		    sb.append("     </div>");
		    sb.append("</div>");
		}
		return sb.toString();
	}

	public String genJS() throws JspException
	{
		// Each call registers doActionAfterInit again with the parent, so genJS should run once
		// per impl. Without a parent (the tag's own output) the call follows the script itself.
		String afterInitJS = "getObject(\"" + name + "\").doActionAfterInit(); ";

		StringBuffer sb = new StringBuffer();
		// With a parent, the result ends without a semicolon; without one it reads new
		// MenuBar({...});getObject("name").doActionAfterInit(); .
		sb.append("new MenuBar(" + this.toJSON() + ")");
		if (getParent() != null)
			this.addAfterInitJS(afterInitJS);
		else
			sb.append(";" + afterInitJS);

		return sb.toString();
	}

	public int calculateHeight() throws JspException
	{
		// Fixed values, not measured from content: height 0 and width 200.
		return 0;
	}

	public int calculateWidth() throws JspException
	{
		return 200;
	}
	
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			// The base JSON is parsed and extended rather than rebuilt, so keys set by SImpl
			// survive unless a key below reuses the name and overwrites it.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			// org.json's put removes a key when the value is null, so unset strings such as
			// container or exitJS are left out of the JSON rather than sent as null.
			jsonObject.put("container", container);
			// debugMode is read each time the JSON is built, not stored on the impl.
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			jsonObject.put("exitJS", exitJS);
			jsonObject.put("perInfoJS", perInfoJS);
			jsonObject.put("onExpand", onExpand);
			jsonObject.put("onCollapse", onCollapse);
			jsonObject.put("barTitleMaxLength", barTitleMaxLength);
			jsonObject.put("barTitleLeftPadding", barTitleLeftPadding);
			jsonObject.put("barTitleRightPadding", barTitleRightPadding);
			return jsonObject.toString();
		}
		catch (JSONException ex)
		{
			// Parse errors and AppException are both rethrown as JspException, so callers handle
			// one exception type.
			throw new JspException(ex);
		}
		catch (AppException ex)
		{
			throw new JspException(ex);
		}
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * Overrides the SImpl version to pass the script up to the parent; with no parent there is
	 * nowhere to queue it, so a JspException is thrown. genJS only calls this when a parent
	 * exists.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		SImpl sImpl = getParent();
		if (sImpl != null)
		{
			sImpl.addAfterInitJS(afterInitJS);
			return;
		}
		else
		{
			throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");
		}
	}

	// getter/setter
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getContainer()
	{
		return container;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}

	public String getExitJS()
	{
		return exitJS;
	}

	public void setExitJS(String exitJS)
	{
		this.exitJS = exitJS;
	}
	
	public String getPerInfoJS()
	{
		return perInfoJS;
	}

	public void setPerInfoJS(String perInfoJS)
	{
		this.perInfoJS = perInfoJS;
	}

	public String getOnExpand()
	{
		return onExpand;
	}

	public void setOnExpand(String onExpand)
	{
		this.onExpand = onExpand;
	}

	public String getOnCollapse()
	{
		return onCollapse;
	}

	public void setOnCollapse(String onCollapse)
	{
		this.onCollapse = onCollapse;
	}

	public void setBarTitleMaxLength(int barTitleMaxLength)
	{
		this.barTitleMaxLength = barTitleMaxLength;
	}

	public void setBarTitleLeftPadding(int barTitleLeftPadding)
	{
		this.barTitleLeftPadding = barTitleLeftPadding;
	}

	public void setBarTitleRightPadding(int barTitleRightPadding)
	{
		this.barTitleRightPadding = barTitleRightPadding;
	}

	
}
