/*
 * A JSP tag that groups buttons under one aligned container. doStartTag rejects any align value
 * other than left, center or right, then creates the impl and a generated DOM id. Nested button
 * tags attach to that impl through addChild. doEndTag sets alignment, hidden and layout modes,
 * then registers the impl with the parent tag.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIButtonGroupTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	private String align = "right"; // right left center
	private boolean hidden;
	
	private String domID = null;
	private MUIButtonGroupTagImpl impl;
	
	public MUIButtonGroupTag()
	{
		this.hidden = false;
	}

	@Override
	public int doStartTag() throws JspException
	{
		domID = "dw_mui_button_group_" + StringUtil.getUUID();
		impl = new MUIButtonGroupTagImpl();
		// The check runs at start, after the container has applied the attributes. A null align
		// would throw a NullPointerException here.
		if(!(align.equals("left") || align.equals("center") || align.equals("right")))
			throw new JspException("MUIButtonGroup标签属性【align】配置错误：取值只能为right、center、left。");

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException 
	{
		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setHidden(hidden);
		// Height mode 1, width mode 2 and tag type 1 match the values a visible form uses.
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);
		
		MUISTagI parent = (MUISTagI)getParent();
		if(parent == null)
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
		// align is reset to its default of "right", ready for the next use of the tag.
		this.align = "right";
		this.hidden = false;

		this.domID = null;
	}
	
	public void setAlign(String align) 
	{
		this.align = align;
	}

	public void setHidden(boolean hidden) 
	{
		this.hidden = hidden;
	}

	@Override
	public void addChild(MUISImpl tagImpl) throws JspException 
	{		
		this.impl.addChild(tagImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException 
	{
		return this.impl.getChildren();
	}
	
}
