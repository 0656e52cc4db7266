/*
 * Model element for a pop-up menu separator, with zero size, a fixed text form and a script that
 * builds an SPopMenuLine.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

public class PopMenuLineTagImpl extends SImpl {

	public PopMenuLineTagImpl() {

	}

	@Override
	public void init() throws JspException {
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public String genHTML() throws JspException {
		// A fixed entry ending in ';', the same terminator PopMenuTagImpl.genHTML uses for its
		// menu entries.
		return "splitLine;";
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// The immediately invoked function makes the output a single expression yielding the
			// SPopMenuLine built from toJSON.
			sb.append("(function(){");
			sb.append("		return new SPopMenuLine(");
			sb.append(this.toJSON());
			sb.append("		);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		return super.toJSON();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Script queued here is handed to the parent; with no parent this fails.
		SImpl p = this.getParent();
		if (p != null) {
			p.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【PopMenuLineTagImpl】时，找不到父元素。");
		}

	}

}
