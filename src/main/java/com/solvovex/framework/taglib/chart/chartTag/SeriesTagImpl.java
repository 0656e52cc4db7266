/*
 * Holds a series' column name, title and bar width as a plain value object for the component that
 * receives it. It renders nothing itself: it returns null HTML and JS and zero sizes, and init
 * does nothing.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 
 * 图形的数据系列TAG
 * SeriesTagImpl.java
 * 
 */

public class SeriesTagImpl extends SImpl{
	/**
	 * All three fields stay null until set; SeriesTag always sets them, passing "" for an
	 * attribute that was not given.
	 */
	private String dsColumnName = null;
	
	private String title = null;
	
	private String barWidth = null;
	
	@Override
	public String genHTML() throws JspException {
		return null;
	}

	@Override
	public String genJS() throws JspException {
		return null;
	}

	@Override
	public void addAfterInitJS(String script) throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {

		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	public String getDsColumnName() {
		return dsColumnName;
	}

	public void setDsColumnName(String dsColumnName) {
		this.dsColumnName = dsColumnName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBarWidth() {

		return barWidth;
	}

	public void setBarWidth(String barWidth) {
		this.barWidth = barWidth;
	}

	@Override
	public void init() throws JspException {
	}


}
