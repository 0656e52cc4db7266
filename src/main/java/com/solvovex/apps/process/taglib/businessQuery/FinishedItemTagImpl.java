/*
 * Client-side counterpart of FinishedItemTag: genJS emits "new FinishedItem(json)" from the
 * inherited style attributes, and genHTML returns an empty string.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

/**
 * 已完成事项标签的实现
 */
public class FinishedItemTagImpl extends AlarmTypeElement implements AlarmTypeI {
	private static final long serialVersionUID = 1L;

	public void init() throws JspException {
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new FinishedItem(");
		// toJSON's checked Exception is wrapped so that genJS only throws JspException.
		try {
			sb.append(this.toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}

		sb.append(")");
		return sb.toString();
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	public String toJSON() throws Exception {
		return super.toJSON();
	}

}
