/*
 * Produces the markup and script for a picture button. genHTML writes an anchor whose class and
 * content depend on the current theme. genJS wraps toJSON's output, which is the parent
 * AbstractButton's JSON plus disabled and iconId, in a "new SPicButton(...)" expression. The
 * layout methods return 0 or false and the setters for value and colspan do nothing, so the button
 * contributes no grid columns or height.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormNames;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片按钮标签实现类
 * 
 */
public class PicButtonTagImpl extends AbstractButton implements FormElementImplI
{
	/**
	 * 图标
	 */
	private String iconId;

	public void init() throws JspException
	{

	}

	/**
	 * 获取标签元素HTML
	 */
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// Three branches: in the "default" theme, FormNames.showPicButtonText decides whether the
		// title is shown as styled link text or the anchor stays empty; "ext" uses the
		// dw-picButton-ext class with an empty anchor; any other theme returns an empty string.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			if (FormNames.showPicButtonText)
			{
				sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-picButton\" name=\"" + name + "\" href=\"###\" ");
				sb.append(" style=\"background-position-x:left !important;color:#87B4E3;line-height:30px;padding-left:24px;margin-left: 20px;width:auto;\"");
				if (disabled)
				{
					sb.append(" disabled ");
				}
				if (title != null && !"".equals(title))
				{
					sb.append(" title=\"" + title + "\"");
				}
				// A null title becomes empty link text, and an empty title likewise yields no
				// text.
				sb.append(">" + (title != null ? title : "") + "</a>");
			}
			else
			{
				sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-picButton\" name=\"" + name + "\" href=\"###\" ");
				if (disabled)
				{
					sb.append(" disabled ");
				}
				if (title != null && !"".equals(title))
				{
					sb.append(" title=\"" + title + "\"");
				}
				sb.append("></a>");
			}
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-picButton-ext\" name=\"" + name + "\" href=\"###\" ");
			if (disabled)
			{
				sb.append(" disabled ");
			}
			if (title != null && !"".equals(title))
			{
				sb.append(" title=\"" + title + "\"");
			}
			sb.append("></a>");
		}
		return sb.toString();
	}

	/**
	 * 获取标签控制用JS代码
	 */
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// The resulting expression is the constructor call with the JSON literal as its
			// argument, for example new SPicButton({"disabled":false,...}).
			sb.append("new SPicButton(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure while building the JSON, including a JspException from toJSON, is
			// rewrapped here with the message below.
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	/**
	 * 获取标签元素属性数据JSON数据
	 */
	public String toJSON() throws JspException
	{
		try
		{
			// The parent's JSON string is parsed back into an object, so the two button fields are
			// added alongside, and can replace, the keys the parent already wrote.
			JSONObject jsonObject = new JSONObject(super.toJSON());
	        jsonObject.put("disabled", disabled);
	        jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * The button occupies no grid columns; setItemColspan below ignores its argument, so this
	 * stays 0.
	 */
	public int getItemColspan()
	{
		return 0;
	}

	public void setValue(String value)
	{
		return;
	}

	public boolean getNextFollowed()
	{
		return false;
	}

	public void setItemColspan(int colspan)
	{
	}

	/**
	 * The height is 0 for any width, so the button adds nothing to the computed layout height.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * @return the iconId
	 */
	public String getIconId()
	{
		return iconId;
	}

	/**
	 * @param iconId
	 *            the iconId to set
	 */
	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

}
