/*
 * Contract for tags that collect MImpl children and return them.
 */
package com.solvovex.framework.mobileTaglib;

import java.util.List;

import javax.servlet.jsp.JspException;

public interface MTagI {
	void addChild(MImpl child) throws JspException;
	List<MImpl>  getChildren() throws JspException;
}
