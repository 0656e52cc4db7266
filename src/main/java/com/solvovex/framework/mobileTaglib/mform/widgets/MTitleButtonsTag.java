/*
 * JSP tag for a group of title buttons. doStartTag makes a fresh MTitleButtonsTagImpl and a
 * UUID-based id, and nested button tags add to that impl through addChild while the body is
 * evaluated. doEndTag sets fixed layout values, hands the impl to the enclosing MTagI and resets
 * this instance.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class MTitleButtonsTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String domID = null;
	private MTitleButtonsTagImpl impl = null;

	public int doStartTag() throws JspException {
		this.domID = "dw_mtitlebuttons_" + StringUtil.getUUID();
		this.impl = new MTitleButtonsTagImpl();
		// An empty or null name falls back to the generated id, e.g. 'dw_mtitlebuttons_' plus the
		// UUID.
		if (name == null || "".equalsIgnoreCase(name)) {
			name = domID;
		}
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setName(name);
		// Height and width modes and fixed sizes are all 0 and the tag type is 1; none of these
		// come from page attributes.
		impl.setHeightMode(0);
		impl.setFixContentHeight(0);
		impl.setTagType(1);
		// widgets无宽高设置属性
		impl.setWidthMode(0);
		impl.setFixContentWidth(0);

		MTagI parent = (MTagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Clears name, domID and impl after the parent holds the impl, so a reused instance starts
		// empty.
		release();
		return TagSupport.EVAL_PAGE;
	}

	public void release() {
		super.release();
		// 重置全部标签属性
		this.name = null;
		this.domID = null;
		this.impl = null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addChild(MImpl tagImpl) throws JspException {
		// Valid only between doStartTag and doEndTag, while impl exists.
		impl.addChild(tagImpl);
	}

	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

}
