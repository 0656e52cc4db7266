/*
 * JSP tag for one pop-up menu entry under a button: its three attributes are set by the container,
 * copied into a new PopMenuTagImpl at the start tag, and the impl is added to the enclosing
 * ButtonTag. doEndTag then calls release, which clears the attributes so a reused handler starts
 * empty.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PopMenuTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String popValue;

	@BizSceneTagAttr
	private String href = null;

	@BizSceneTagAttr
	private String iconId;

	public PopMenuTag() {
		popValue = null;
		iconId = null;
	}

	@Override
	public int doEndTag() throws JspException {
		release();
		return EVAL_PAGE;
	}

	@Override
	public int doStartTag() throws JspException {
		// The attributes are copied before the parent check, so the impl is built even when the
		// tag is then rejected.
		PopMenuTagImpl popMenuTagImpl = new PopMenuTagImpl();
		popMenuTagImpl.setHref(href);
		popMenuTagImpl.setIconId(iconId);
		popMenuTagImpl.setPopValue(popValue);
		STagI p = this.getParent() instanceof STagI ? (STagI) this.getParent() : null;

		if (p == null || !(p instanceof ButtonTag)) {
			// The message includes the parent's toString, or null when there is no parent.
			throw new JspException("popMenu只能作为button的子标签使用，现在它的父标签是【" + this.getParent() + "】!");
		}
		p.addChild(popMenuTagImpl);
		popMenuTagImpl.attachBizSceneTagInfo(this);
		// 0 is SKIP_BODY, so the body is not evaluated.
		return 0;
	}

	@Override
	public void release() {
		super.release();
		href = null;
		popValue = null;
		iconId = null;
	}

	public void setPopValue(String popValue) {
		this.popValue = popValue;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	@Override
	public void addChild(SImpl child) throws JspException {
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

}
