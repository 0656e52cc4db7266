/*
 * JSP tag for an empty cell in a segment. It creates a BlankTagImpl at start, and at end gives it
 * the colspan and registers it with the enclosing tag before resetting itself for reuse.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BlankTag extends BodyTagSupport implements STagI {
	private static	final long serialVersionUID = 1L;
	/**
	 * Defaults to one column, and release restores this default.
	 */
	@BizSceneTagAttr
	private int colspan = 1;
	private BlankTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		this.impl = new BlankTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	@Override
	public int doEndTag() throws JspException {
		impl.setColspan(this.colspan);
		// The enclosing tag must implement STagI. A missing parent is reported as a missing body
		// tag.
		STagI parent = (STagI)this.getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);
		impl.attachBizSceneTagInfo(this);
		// Resetting here returns the instance to its defaults before the container reuses it. The
		// impl reference is dropped after the parent holds it.
		this.release();
		return super.doEndTag();
	}
	@Override
	public void release() {
		this.colspan = 1;
		this.impl = null;
	}
	
	public void addChild(SImpl impl) throws JspException {
		//nothing to do.It has no child.
	}
	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public List<SImpl> getChildren() throws JspException {
		//没有孩子，返回一个空
		return null;
	}
	//属性区
	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

}
