package com.solvovex.muif.taglib.mform;

import javax.servlet.jsp.JspException;

/**
 * 描述：MUIForm表单元素的接口，表单中的输入框、下拉框、按钮组等元素实现类都要实现该接口，
 * 表单据此取元素名称、按表单宽度比例设置标签与值的宽度、计算元素高度并生成HTML与JS。
 */
public interface MUIFormElementImplI
{
	public void init() throws JspException;

	public String genHTML() throws JspException;

	public String genJS() throws JspException;

	public String toJSON() throws JspException;

	/**
	 * get the element name
	 */
	public String getName();

	/**
	 * set the value of the element
	 */
	public void setValue(String value);

	/**
	 * 根据表单分配给元素的宽度计算元素实际占用的高度（像素），隐藏时为0。
	 * @param width 表单分配宽度
	 */
	public int calculateElementHeight(int width) throws JspException;

	public void setLabelWidthScale(String width);

	public String getLabelWidthScale();

	public void setValueWidthScale(String width);

	public String getValueWidthScale();
}
