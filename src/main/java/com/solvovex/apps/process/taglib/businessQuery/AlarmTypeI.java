/*
 * Contract for list items that emit a JavaScript constructor expression.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

public interface AlarmTypeI {
	String genJS() throws JspException;
}
