/*
 * Lets select-based widgets act as form elements: the layout getters expose the inherited colspan,
 * nextTagFollowed and name, and genJS builds the client constructor call from the subclass's class
 * name.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

/**
 * 由MSelectElement派生的移动表单控件的基类：表单布局所需的列数、名称等取值，以及由客户端类名生成的JS。
 */
public abstract class MSelectWidgetElement extends MSelectElement implements MFormElementImplI {

	/**
	 * 客户端控件的JS类名，也用作出错时报告的标签名
	 */
	protected abstract String getJSClassName();

	@Override
	public String genJS() throws JspException {
		return MWidgetHTML.constructorJS(getJSClassName(), this, name);
	}

	@Override
	public int getItemColspan() {
		// At 0 or below, the form keeps the element out of its rows.
		return colspan;
	}

	@Override
	public void setItemColspan(int itemColspan) {
		this.colspan = itemColspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}
}
