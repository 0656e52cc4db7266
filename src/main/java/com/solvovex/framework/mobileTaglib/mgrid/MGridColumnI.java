/*
 * Contract every grid column meets, so MGridColumnsTagImpl can list columns and join their genJS
 * scripts.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

public interface MGridColumnI
{
	public String getHead() throws JspException;

	public int getWidth() throws JspException;

	public String getName() throws JspException;

	public boolean getRequired() throws JspException;

	public String genJS()throws JspException;
}
