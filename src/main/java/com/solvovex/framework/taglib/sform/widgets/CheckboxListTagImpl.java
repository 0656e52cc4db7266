/*
 * Renders a checkbox list as an empty placeholder div plus a "new SCheckboxList(json)" call, both
 * built by helpers in AdjustableColspanSimpleElement. toJSON adds the list's own options to the
 * SelectElement JSON. calculateElementHeight works out how many rows the items in codeMap need at
 * countPerRow per row, turns that into a widget height, and passes it to calculateLabeledHeight,
 * which also weighs the label.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复选框列表标签实现类：输出占位的HTML（标签文字和控件由客户端 SCheckboxList 按JSON生成），并按表单分配的宽度计算占用高度。
 */
public class CheckboxListTagImpl extends SelectElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private int countPerRow;

	private String formWidthScale;

	private String invalideMessage;

	private boolean showSelectAll;

	private String widthScale;

	/**
	 * Nothing to prepare here: every value comes in through the setters.
	 */
	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		return genPlaceholderHTML("dw-sform-checkboxlist");
	}

	public String genJS() throws JspException
	{
		return genConstructorJS("SCheckboxList", "checkboxlist");
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("countPerRow", countPerRow);
			jsonObject.put("formWidthScale", formWidthScale);
			jsonObject.put("invalideMessage", invalideMessage);
			jsonObject.put("showSelectAll", showSelectAll);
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
		// A missing code map counts as zero items, which still yields one row below.
		int itemCount = codeMap == null ? 0 : codeMap.size();
		// A countPerRow of zero or less falls back to one item per row, which also keeps the
		// division below from dividing by zero.
		int perRow = countPerRow > 0 ? countPerRow : 1;
		// Ceiling division with a floor of one row. For example, 7 items at 3 per row give (7+2)/3
		// = 3 rows, and 0 items give 0, which is raised to 1.
		int rows = Math.max((itemCount + perRow - 1) / perRow, 1);
		int widgetHeight = rows * FormElement.FORM_CHECKBOXLIST_HEIGHT_PERROW;
		return calculateLabeledHeight(hidden, widgetHeight, labelValue, required, width);
	}

	public void setCountPerRow(int countPerRow)
	{
		this.countPerRow = countPerRow;
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setShowSelectAll(boolean showSelectAll)
	{
		this.showSelectAll = showSelectAll;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

}
