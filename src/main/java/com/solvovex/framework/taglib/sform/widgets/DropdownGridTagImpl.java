/*
 * Renders a dropdown grid as a placeholder div and a "new SDropdownGrid(json)" call. The JSON is
 * the TextElement JSON plus the grid's data name, fill mapping, searchable and visible column
 * lists, width configuration and after-fill script; all of these are strings passed through
 * without being parsed here. The height uses the fixed FORM_DROPDOWN_HEIGHT through
 * calculateLabeledHeight, so only a label that wraps past that height makes the cell taller.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉表格标签实现类：输出占位的HTML（标签文字和控件由客户端 SDropdownGrid 按JSON生成），并按表单分配的宽度计算占用高度。
 */
public class DropdownGridTagImpl extends TextElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private String ddgridDataName;

	private String fillMapping;

	private String invalideMessage;

	/**
	 * Script text that is only stored and written into the JSON; this class never runs it.
	 */
	private String jsAfterFill;

	private String patentId;

	private String searchableColNames;

	private String visiableColNames;

	private String widthConfig;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		return genPlaceholderHTML("dw-sform-dropdowngrid");
	}

	public String genJS() throws JspException
	{
		return genConstructorJS("SDropdownGrid", "dropdowngrid");
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			// Each JSON key matches its field name exactly, including its spelling, so renaming a
			// field or key changes what the client receives.
			jsonObject.put("ddgridDataName", ddgridDataName);
			jsonObject.put("fillMapping", fillMapping);
			jsonObject.put("invalideMessage", invalideMessage);
			jsonObject.put("jsAfterFill", jsAfterFill);
			jsonObject.put("patentId", patentId);
			jsonObject.put("searchableColNames", searchableColNames);
			jsonObject.put("visiableColNames", visiableColNames);
			jsonObject.put("widthConfig", widthConfig);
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
		// The label share is the given width divided by colspan, less 12px. A required label is
		// measured with a leading asterisk.
		return calculateLabeledHeight(isHidden(), FormElement.FORM_DROPDOWN_HEIGHT, labelValue, required, width);
	}

	public void setDdgridDataName(String ddgridDataName)
	{
		this.ddgridDataName = ddgridDataName;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setPatentId(String patentId)
	{
		this.patentId = patentId;
	}

	public void setSearchableColNames(String searchableColNames)
	{
		this.searchableColNames = searchableColNames;
	}

	public void setVisiableColNames(String visiableColNames)
	{
		this.visiableColNames = visiableColNames;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}

}
