/*
 * Implements a JSP tag that records a data column name, a title and a bar width. At its end tag it
 * passes them to the enclosing tag as a SeriesTagImpl. The body is skipped, no children are
 * accepted, and release resets the attributes to empty strings after each use.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 
 * 图形的数据系列TAG
 * SeriesTag.java
 * 
 */

public class SeriesTag extends BodyTagSupport implements STagI{

	private static final long serialVersionUID = 1L;
	
	private String dsColumnName;
	
	private String title;
	
	private String barWidth;
	
	/**
	 * 构造函数
	 */
	public SeriesTag(){
		this.dsColumnName = "";
		this.title = "";
		this.barWidth = "";
	}

    /**
     * doStartTag.
     * 系列标签doStartTag为空
     */
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

    /**
     * doEndTag.
     *
     * @throws JspException JspException
     */
	@Override
	public int doEndTag() throws JspException {
		SeriesTagImpl seriesImpl = new SeriesTagImpl();
		
		seriesImpl.setDsColumnName(this.dsColumnName);
		seriesImpl.setTitle(this.title);
		seriesImpl.setBarWidth(this.barWidth);
		
		// Unlike PieTag there is no catch here, so the JspException for a missing parent and any
		// ClassCastException from the cast reach the caller directly.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(seriesImpl);
		release();
		return EVAL_PAGE;		
	}
	
	/**
	 * 释放所有属性
	 * 
	 */
	@Override
	public void release() {
		super.release();
		this.dsColumnName = "";
		this.title = "";
		this.barWidth = "";
	}

	/**
	 * 添加子标签
	 * 
	 */
	@Override
	public void addChild(SImpl child) throws JspException {

	}

	/**
	 * 获得所有的子类
	 * 
	 */
	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setDsColumnName(String dsColumnName) {
		this.dsColumnName = dsColumnName;
		
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBarWidth(String barWidth) {
		
		this.barWidth = barWidth;
	}
	

}
