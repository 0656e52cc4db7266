/*
 * Contract for list columns to report their label text, their name and whether a value is
 * required.
 */
package com.solvovex.muif.taglib.listview;

import javax.servlet.jsp.JspException;

public interface MUIListViewColumnI {
     String getLabelValue() throws JspException;
     String getName() throws JspException;
     boolean isRequired() throws JspException;
}
