/*
 * JSP tag that adds a line-break element to its parent tag's child list and renders nothing
 * itself.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class NextLineTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	private NextLineTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		impl = new NextLineTagImpl();
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		this.impl.attachBizSceneTagInfo(this);
		this.release();
		return SKIP_BODY;
	}

	@Override
	public void release() {
		super.release();
		impl = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

}
