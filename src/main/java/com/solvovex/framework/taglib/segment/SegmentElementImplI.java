/*
 * Contract a form element meets to be placed in a segment grid. It covers how many columns the
 * element spans, whether the next row keeps its layout, its name and value, its height for a given
 * segment width, and its full width.
 */
package com.solvovex.framework.taglib.segment;

import javax.servlet.jsp.JspException;

/**
 * 表单元素标签接口类
 * 
 */
public interface SegmentElementImplI {
	/**
	 * 获取当前表单元素在segment中占据的列数
	 * 
	 * @return
	 */
	public int getItemColspan();

	/**
	 * 设置当前表单元素在segment中占据的列数
	 */
	public void setItemColspan(int itemColspan);

	/**
	 * 判断当前表单元素标签的下一行数据是否沿用本行布局方式
	 * 
	 * @return
	 */
	public boolean getNextFollowed();

	public String getName();

	public void setValue(String value);

	public int calculateElementHeight(int segmentWidth) throws JspException;

	/**
	 * 必须计算当前element的实际占据宽度，含padding，border等特殊属性，否则会导致撑开父容器
	 * 
	 * @return
	 * @throws JspException
	 */
	public int calculateElementWidth() throws JspException;

}
