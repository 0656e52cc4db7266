/*
 * Adds a horizontal divider component to the enclosing tag. The tag has no attributes: doStartTag
 * generates a DOM id and creates a MUIHLineTagImpl, and doEndTag sets its id and layout modes and
 * attaches it to the parent.
 */
package com.solvovex.muif.taglib.hline;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIHLineTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String domID = null;

	private MUIHLineTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		this.domID = "dw_mui_hline_" + StringUtil.getUUID();
		this.impl = new MUIHLineTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		this.impl.setDomID(this.domID);
		this.impl.setTagType(1);
		this.impl.setWidthMode(2);
		this.impl.setHeightMode(1);

		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);

		release();

		return BodyTagSupport.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		this.domID = null;
		this.impl = null;
	}

	/**
	 * Nested tags are discarded, and getChildren returns null, so callers must check for null
	 * before iterating.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{

	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return null;
	}
}
