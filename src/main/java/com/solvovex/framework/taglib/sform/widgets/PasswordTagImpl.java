/*
 * Renders a password box as a placeholder div with class dw-sform-password and a "new
 * SPassword(json)" call. The JSON is the TextElement JSON plus width scale, validation message and
 * maximum length. The height is the constant FORM_PASSWORD_HEIGHT through calculateLabeledHeight,
 * so the cell only grows when the label wraps.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码输入框标签实现类：输出占位的HTML（标签文字和控件由客户端 SPassword 按JSON生成），并按表单分配的宽度计算占用高度。
 */
public class PasswordTagImpl extends TextElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private String formWidthScale;

	private String invalideMessage;

	private int maxLength;

	private String widthScale;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		return genPlaceholderHTML("dw-sform-password");
	}

	public String genJS() throws JspException
	{
		return genConstructorJS("SPassword", "password");
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("formWidthScale", formWidthScale);
			jsonObject.put("invalideMessage", invalideMessage);
			// An unset maxLength is sent as 0, because the int field is always written, unlike
			// null strings.
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("widthScale", widthScale);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 标签文字与控件中较高者加上单元格边距和边框，见calculateLabeledHeight。
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		// The label gets width / colspan less 12px to wrap in. A required label is measured with a
		// leading asterisk.
		return calculateLabeledHeight(isHidden(), FormElement.FORM_PASSWORD_HEIGHT, labelValue, required, width);
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

}
