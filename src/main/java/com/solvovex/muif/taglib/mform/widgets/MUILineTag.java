/*
 * Tag handler for a horizontal divider line in a form. doStartTag gives each use a fresh generated
 * id and name and a new MUILineTagImpl. doEndTag fixes that element's box height at 1 and attaches
 * it to the enclosing tag. addChild and getChildren delegate to the element, so they only work
 * between the two calls.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILineTag extends BodyTagSupport implements MUISTagI{

	private static final long serialVersionUID = 1L;
	
	private String domID = null;
	private String name;
	private MUILineTagImpl impl = null;
	
	public int doStartTag() throws JspException {
		domID = "__dw_mui_mform_line_" + StringUtil.getUUID();
		name = domID;
		impl = new MUILineTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException {
		impl.setDomID(this.domID);
		impl.setName(this.name);
		impl.setBoxHeight(1);
		
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		
		// Clearing the handler state after the element is handed to the parent lets the container
		// reuse this handler. The next doStartTag sets up new values.
		release();
		return super.doEndTag();
	}
	
	public void release() {
		super.release();
		domID = null;
		impl=null;
	}

	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
}
