/*
 * JSP tag handler for an icon grid column. doStartTag creates a GridIconTagImpl, fills defaults
 * (empty head and name, tail left, body centered) and resolves the head label. doEndTag copies the
 * attributes into the impl, adds it to the enclosing GridColumnsTag and calls release, which
 * restores the field initializers so the handler can be reused.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridIconTag extends GridColumnElement
{
	private static final long serialVersionUID = 1L;

	/**
	 * Left null so doStartTag can tell that no alignment was set and apply "center".
	 */
	@BizSceneTagAttr
	private String bodyAlign=null;

	@BizSceneTagAttr
	private boolean hidden=false;

	@BizSceneTagAttr
	private String width="50";

	@BizSceneTagAttr
	private boolean widthFixed=false;

	@BizSceneTagAttr
	private String onclick=null;

	private GridIconTagImpl impl;

	public int doStartTag() throws JspException
	{
		impl = new GridIconTagImpl();

		if (head == null)
			head = "";
		if (this.tailAlign == null)
			this.tailAlign = "left";
		if (this.bodyAlign == null)
			this.bodyAlign = "center";
		// name defaults to an empty string, so the impl never receives null for it.
		if (this.name == null)
			this.name = "";

		head = LabelValueUtil.getLabelValue(head);

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setName(name);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setBodyAlign(bodyAlign);
		impl.setHidden(hidden);

		impl.setOnclick(onclick);

		impl.setHead(head);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);

		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);

		// Only a GridColumnsTag parent is accepted; any other parent, or none, leads to the
		// exception below.
		if (getParent() instanceof GridColumnsTag)
		{
			GridColumnsTag gt = (GridColumnsTag) getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
			this.release();
			return super.doEndTag();
		}
		throw new JspException("名称为【" + name
				+ "】的【gridIcon】标签"
				+ " 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
	}

	/**
	 * Restores the field initializer values; bodyAlign goes back to null so the next doStartTag
	 * applies the center default again.
	 */
	public void release()
	{
		super.release();
		this.bodyAlign=null;
		this.hidden=false;
		this.width="50";
		this.widthFixed=false;
		this.onclick=null;
		this.impl=null;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}
}
