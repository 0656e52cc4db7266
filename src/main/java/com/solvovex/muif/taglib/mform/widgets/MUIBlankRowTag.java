/*
 * A JSP tag for an empty spacer row in a form. doStartTag creates a MUIBlankRowTagImpl and a
 * generated DOM id. doEndTag copies the background color and height into that impl, adds it to the
 * enclosing tag and clears the handler's state. The children that addChild and getChildren handle
 * are stored on the impl, so they exist only between start and end.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIBlankRowTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	private String backgroundColor = null;
	private int height = 0;

	private String domID = null;
	private MUIBlankRowTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		domID = "__dw_mui_mform_blankrow_" + StringUtil.getUUID();
		impl = new MUIBlankRowTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setBackgroundColor(backgroundColor);
		impl.setHeight(height);
		impl.setDomID(domID);
		
		// The box height is the configured height, which is 0 when none is set.
		// calculateElementHeight in the impl reads this value.
		impl.setBoxHeight(height);
		
		// If the enclosing tag does not implement MUISTagI, the cast fails with a
		// ClassCastException. This method does not catch it.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		this.backgroundColor = null;
		this.height = 0;
		this.domID = null;
		this.impl = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
