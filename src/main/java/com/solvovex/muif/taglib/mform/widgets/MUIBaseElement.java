/*
 * Adds label, value and display flags to a form entity element, and measures how tall its label
 * must be. toJSON builds on the parent's JSON string and adds this class's fields to it. The
 * height helpers lay out the label text with a greedy wrap. They first work at font size 14 and
 * drop to 12 when the text wraps. The width available for the label comes from labelWidthScale and
 * the parent's dispatch width minus this element's margins.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.mform.MUIFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBaseElement extends MUIFormEntityElement 
{
	protected String labelValue = null;

	protected String value = null;

	protected boolean border = true;

	protected boolean hidden = false;

	protected boolean required = false;

	protected boolean readonly = false;
	
	protected String backgroundColor = null;

	protected String labelWidthScale;
	protected String valueWidthScale;
	
	public void release() 
	{
		super.release();
		this.labelValue = null;
		this.value = null;
		this.border = true;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.backgroundColor = null;
	}
	
	public String toJSON() throws JspException
	{
		try 
		{
			// The parent's JSON is parsed and extended, so keys set here replace any parent keys
			// with the same name.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("border", border);
			jsonObject.put("hidden", hidden);
			jsonObject.put("required", required);
			jsonObject.put("readonly", readonly);
			jsonObject.put("backgroundColor", backgroundColor);
			return jsonObject.toString();
		} catch (JSONException e) 
		{
			throw new JspException(e);
		}
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public String getValue() {
		return value;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isRequired() {
		return required;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isBorder() {
		return border;
	}
	
	public void setLabelWidthScale(String width)
	{
		this.labelWidthScale = width;
	}
	
	public String getLabelWidthScale()
	{
		return this.labelWidthScale;
	}
	
	public void setValueWidthScale(String width)
	{
		this.valueWidthScale = width;
	}
	
	public String getValueWidthScale()
	{
		return this.valueWidthScale;
	}
	
	/**
	 * 计算标签最终高度
	 * @throws AppException 
	 */
	public int calculLabelHieght() throws AppException
	{
		// Measure at 14 first. If the label wraps onto more than one line, measure again at 12,
		// since the smaller font may need fewer lines.
		int labelLineCount = calculLabelLineCount(14);
		
		int labelFontSize = labelLineCount > 1 ? 12 : 14;
		labelLineCount = calculLabelLineCount(labelFontSize);
		
		// Each line is 22 units high. For example, a label needing 3 lines at 14 and 2 at 12 gives
		// 44. An empty label gives 0.
		return labelLineCount * 22;
	}
	
	/**
	 * 计算标签最终字体大小
	 * @throws AppException 
	 */
	public int calculLabelFontSize() throws AppException
	{
		int labelLineCount = calculLabelLineCount(14);
		
		return  labelLineCount > 1 ? 12 : 14;
	}
	
	/**
	 * 计算标签最终行数
	 * @param fontSize 字体大小
	 * @throws AppException 
	 */
	private int calculLabelLineCount(int fontSize) throws AppException
	{
		// An empty label, or no positive width to lay it out in, counts as zero lines.
		if(labelValue == null || "".equals(labelValue))
			return 0;
		
		int labelDispatchWidth = calculLabelDispatchWidth();
		if(labelDispatchWidth <= 0)
			return 0;
		
		char[] labeAray = labelValue.toCharArray();

		int width = 0;
		int lineCount = 0;
		for (int i = 0; i < labeAray.length; i++)
		{
			// A Chinese character is fontSize wide and any other character is fontSize/2+1 wide,
			// which is 8 at size 14 and 7 at size 12.
			width = width + (MUIFormUtil.isChineseCharacter(labeAray[i]) ? fontSize : (fontSize/2 + 1)); // 中文宽度（字体大小）
			// If a character overflows the line, it starts a new line. For example, "abcd" at size
			// 14 in width 30 runs 8, 16, 24, then 32 overflows, so a new line starts at width 8.
			if (width > labelDispatchWidth)
			{
				width = 0;
				width = width + (MUIFormUtil.isChineseCharacter(labeAray[i]) ? fontSize : (fontSize/2 + 1)); // 中文宽度（字体大小）
				lineCount = lineCount + 1;
			}
		}
		
		// The last, partly filled line counts too, so the "abcd" example gives 2 lines.
		if (width > 0)
		{
			lineCount += 1;
		}
		
		return lineCount;
	}
	
	/**
	 * 计算标签允许的分配宽度
	 * @throws AppException 
	 */
	private int calculLabelDispatchWidth() throws AppException
	{
		float labelWidthScaleFloat = 0;
		try 
		{			
			// "30%" gives 0.3. A null value, or one without "%", throws inside the try and is
			// reported as an AppException.
			labelWidthScaleFloat = (Float.parseFloat(labelWidthScale.substring(0, labelWidthScale.indexOf("%"))) / 100);
		} catch (Exception e) 
		{
			throw new AppException("组件【name="+ getName() +"】属性labelWidth配置只能为 '整数%' 的形式，请检查！");
		}
		// The result is (parent width - margins) * scale + 1, truncated, minus 19. For example, a
		// width of 400, margins of 3 and 3, and 30% give (394 * 0.3 + 1) = 119, minus 19 = 100.
		return (int) ((getParent().getDispatchWidth() - getMarginLeft() - getMarginRight()) * labelWidthScaleFloat + 1) -3 -12 -4;
	}

}
