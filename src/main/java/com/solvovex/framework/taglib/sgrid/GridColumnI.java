/*
 * Contract that each grid column impl offers its column group: header, name, required flag, width,
 * and the JavaScript that builds the column on the page.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

/**
 *  
 * Grid 列接口
 *
 */
public interface GridColumnI
{
	public String getHead() throws JspException;

	public String getName() throws JspException;

	public boolean getRequired() throws JspException;

	public int getWidth() throws JspException;

	/**
	 * 生成该列的JavaScript代码
	 * 
	 * @return String
	 * @throws JspException
	 */
	public String genJS() throws JspException;
}
