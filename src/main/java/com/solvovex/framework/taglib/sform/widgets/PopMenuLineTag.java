/*
 * JSP tag for a separator line inside a button's pop-up menu: on start it creates a
 * PopMenuLineTagImpl, registers it with the enclosing ButtonTag and attaches this tag's info,
 * failing if the parent is anything else.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 分隔线的标签类
 * 
 */
public class PopMenuLineTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	@Override
	public int doEndTag() throws JspException {
		super.release();
		return EVAL_PAGE;
	}

	@Override
	public int doStartTag() throws JspException {
		PopMenuLineTagImpl popMenuLineTagImpl = new PopMenuLineTagImpl();
		STagI p = this.getParent() instanceof STagI ? (STagI) this.getParent() : null;
		// The ButtonTag check also rejects a null parent, so p is not null past this point.
		if (p == null || !(this.getParent() instanceof ButtonTag)) {
			throw new JspException("popMenuLine标签只能作为button标签的子标签使用!");
		}
		p.addChild(popMenuLineTagImpl);
		popMenuLineTagImpl.attachBizSceneTagInfo(this);
		// 0 is SKIP_BODY, so any body content is not evaluated.
		return 0;
	}

	@Override
	public void addChild(SImpl child) throws JspException {
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

}
