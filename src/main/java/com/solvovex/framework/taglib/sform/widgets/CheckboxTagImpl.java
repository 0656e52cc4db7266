package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复选框标签实现类：输出占位的HTML（标签文字和控件由客户端 SCheckbox 按JSON生成），并按表单分配的宽度计算占用高度。
 */
public class CheckboxTagImpl extends TextElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private String formWidthScale;

	private String invalideMessage;

	private String widthScale;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		String css = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? "dw-sform-checkbox-ext" : "dw-sform-checkbox";
		return "<div id=\"" + domID + "\" name=\"" + name + "\" class=\"" + css + "\""
				+ (title != null ? " title=\"" + FormUtil.escapeHTMLCharacterEntities(title) + "\"" : "") + "></div>";
	}

	public String genJS() throws JspException
	{
		try
		{
			return "new SCheckbox(" + toJSON() + ")";
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【checkbox:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("formWidthScale", formWidthScale);
			jsonObject.put("invalideMessage", invalideMessage);
			jsonObject.put("widthScale", widthScale);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public int getItemColspan()
	{
		return colspan;
	}

	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The larger of the label text and the widget, plus the cell padding (9 top, 9 bottom) and
	 * borders (1 each). The label gets a 1/colspan share of the width less 12px of padding.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		int widgetHeight = FormElement.FORM_CHECKBOX_HEIGHT;
		int labelHeight = 0;
		if (labelValue != null)
		{
			int labelContentWidth = width / Math.max(colspan, 1) - 6 - 6;
			labelHeight = FormUtil.calcTextContentHeight(required ? "*" + labelValue : labelValue, labelContentWidth);
		}
		return Math.max(widgetHeight, labelHeight) + 9 + 9 + 1 + 1;
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

}
