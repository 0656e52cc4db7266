/*
 * Handles a grid column whose cells hold picture buttons. doStartTag creates a fresh
 * MGridButtonsTagImpl and fills in defaults. The tag body then runs, so nested elements can call
 * addPicButton on that impl. doEndTag copies every attribute onto the impl and hands it to the
 * enclosing MGridColumnsTag. release then resets the tag for reuse while the parent keeps the
 * impl.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class MGridButtonsTag extends MGridColumnElement
{
	private static final long	serialVersionUID	= 1L;
	protected String			bodyAlign			= "left";
	protected String			width				= "160";
	protected boolean			widthFixed			= false;
	private boolean				hidden				= false;
	private MGridButtonsTagImpl	impl				= null;

	@Override
	public int doStartTag() throws JspException
	{
		// A new impl on each start keeps buttons from one use out of the next, and addPicButton
		// works only between start and end, while impl is set.
		impl = new MGridButtonsTagImpl();
		if (head == null)
		{
			head = "";
		}
		if (tailAlign == null)
		{
			// A tail without its own alignment follows the body alignment.
			tailAlign = bodyAlign;
		}
		head = LabelValueUtil.getLabelValue(head);

		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		impl.setHead(head);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setAlign(bodyAlign);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setHidden(hidden);
		if (getParent() instanceof MGridColumnsTag)
		{
			MGridColumnsTag gt = (MGridColumnsTag) getParent();
			gt.addColumn(impl);
			// The parent already holds impl, so clearing this tag's reference here does not drop
			// the column.
			release();
			return super.doEndTag();
		}
		else
		{
			throw new JspException("名称为【" + name + "】的【gridButtons】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
	}

	public void addPicButton(MGridPicButtonTagImpl picButtonImpl)
	{
		impl.addPicButton(picButtonImpl);
	}

	@Override
	public void release()
	{
		super.release();
		bodyAlign = "left";
		width = "160";
		widthFixed = false;
		impl = null;
		hidden = false;
	}

	/**
	 * A second attribute name for bodyAlign; whichever setter runs last wins.
	 */
	public void setAlign(String align)
	{
		this.bodyAlign = align;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
