/*
 * A JSP body tag that gathers nested tags into a button-group model and, when it ends, gives that
 * model fixed layout values and adds it to the enclosing tag. Each start creates a new model and
 * DOM id, and nested tags reach the model through addChild, so they must run between doStartTag
 * and doEndTag.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 按钮放置区域：收集其中的按钮（MButtonTag），作为一个按钮组加入父标签，占满一行。
 * @see MUTPButtonsTagImpl
 */
public class MButtonsTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private String align = "center";//按钮组对齐方式
	private MUTPButtonsTagImpl impl;
	private String name = null;
	private String domID = null;

	public int doStartTag() throws JspException
	{
		domID = "dw_mbuttons_" + StringUtil.getUUID();
		impl = new MUTPButtonsTagImpl();
		// A name left unset or empty falls back to the generated id.
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setColspan(2);
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);

		// The enclosing tag must implement MTagI; with no enclosing tag at all, the page is
		// rejected.
		MTagI parent = (MTagI) this.getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Resets align, name and domID so a reused tag instance starts from the defaults.
		this.release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		align = "center";
		domID = null;
		name = null;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void addChild(MImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
