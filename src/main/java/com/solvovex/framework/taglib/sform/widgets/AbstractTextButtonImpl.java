/*
 * Renders a text button as an HTML button followed by its children's HTML, and as a "new <JS
 * class>(json, child, ...)" call, with subclasses supplying the CSS class and the JS class name.
 * Inside a FormTagImpl grid, its zero colspan gives it a full-width line of its own, and its zero
 * height adds nothing to that line.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字按钮（button、smallerButton）实现类的共同部分，子类只给出样式名和客户端JS类名。
 * 子元素为弹出菜单（popMenu、popMenuLine）。
 */
public abstract class AbstractTextButtonImpl extends AbstractButton implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	// 按钮上显示的文字
	private String value;

	// 权限检查调用的标识符
	private String functionId;

	public void init() throws JspException
	{

	}

	/**
	 * 按钮的样式名
	 */
	protected abstract String getCssClass();

	/**
	 * 客户端按钮对象的JS类名
	 */
	protected abstract String getJSClassName();

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<button type=\"button\" id=\"" + domID + "\" class=\"" + getCssClass() + "\" name=\"" + name + "\"");
		// A width of 0 or less writes no style, leaving the button at its natural size.
		if (width > 0)
		{
			sb.append(" style=\"width:" + width + "px;\"");
		}
		if (disabled)
		{
			sb.append(" disabled ");
		}
		if (title != null && !"".equals(title))
		{
			sb.append(" title=\"" + FormUtil.escapeHTMLCharacterEntities(title) + "\"");
		}
		// The label is escaped, and a null value gives an empty button; child menu markup is
		// appended after the closing tag, outside the button.
		sb.append(">" + FormUtil.escapeHTMLCharacterEntities(value == null ? "" : value) + "</button>");
		for (int i = 0; i < getChildren().size(); i++)
		{
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html))
			{
				sb.append(html);
			}
		}
		return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new " + getJSClassName() + "(");
			sb.append(this.toJSON());
			// Child JS objects follow the button JSON as further constructor arguments; null or
			// empty ones are skipped so no empty argument appears.
			for (int i = 0; i < getChildren().size(); i++)
			{
				String js = getChildren().get(i).genJS();
				if (js != null && !"".equals(js))
				{
					sb.append("," + js);
				}
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【button:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("functionId", functionId);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * Like a picture button, a button takes no form column of its own and no height.
	 */
	public int getItemColspan()
	{
		return 0;
	}

	/**
	 * Ignores the value, so the colspan stays 0 whatever the tag passes.
	 */
	public void setItemColspan(int colspan)
	{
	}

	public boolean getNextFollowed()
	{
		return false;
	}

	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	public String getName()
	{
		return this.name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getFunctionId()
	{
		return functionId;
	}

	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}
}
