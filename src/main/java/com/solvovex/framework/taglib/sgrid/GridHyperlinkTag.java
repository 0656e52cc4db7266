/*
 * JSP tag handler for a hyperlink grid column. doStartTag creates a new GridHyperlinkTagImpl and
 * fills defaults for head and tailAlign before the body runs, so nested pop-up menu tags can reach
 * the impl through addPopMenu. doEndTag copies every attribute, inherited and own, into that impl
 * and adds it to the enclosing GridColumnsTag. It then resets this handler through release. The
 * tag must have a GridColumnsTag as its parent, otherwise doEndTag throws.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridHyperlinkTag extends GridColumnElement
{

	private static final long serialVersionUID = 1L;

	/**
	 * These defaults match the values release restores, so a reused handler starts each use with
	 * width 160 and no href, color or value.
	 */
	public GridHyperlinkTag()
	{
		width = "160";
		widthFixed = false;
		hidden = false;
		href = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		value = null;
		impl = null;
	}

	@BizSceneTagAttr
	private String bodyAlign = "left";

	@BizSceneTagAttr
	private boolean hidden;

	@BizSceneTagAttr
	private String width;

	@BizSceneTagAttr
	private boolean widthFixed;

	@BizSceneTagAttr
	private String href = null;

	@BizSceneTagAttr
	private String bodyFontColor;

	@BizSceneTagAttr
	private boolean bodyBold;

	@BizSceneTagAttr
	private boolean bodyOblique;

	@BizSceneTagAttr
	private String value;

	GridHyperlinkTagImpl impl;

	public int doStartTag() throws JspException
	{
		// The impl must exist before the body is evaluated, because nested menu tags add to it
		// through addPopMenu; addPopMenu therefore only works between doStartTag and doEndTag.
		impl = new GridHyperlinkTagImpl();
		if (head == null)
		{
			head = "";
		}

		// With no tail alignment given, the footer follows the body, e.g. bodyAlign "left" gives
		// tailAlign "left".
		if (tailAlign == null)
			tailAlign = bodyAlign;

		// The null check above runs first, so the label lookup receives an empty string instead of
		// null.
		head = LabelValueUtil.getLabelValue(head);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setHref(href);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setBodyAlign(bodyAlign);
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);

		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);

		impl.setValue(value);
		// Only a direct GridColumnsTag parent is accepted, and a missing parent falls through to
		// the exception; release comes after the impl is added and tagged because it nulls impl.
		if (getParent() instanceof GridColumnsTag)
		{
			GridColumnsTag gt = (GridColumnsTag) getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
			release();
			return super.doEndTag();
		}
		throw new JspException("名称为【" + name
				+ "】的【gridHyperlink】标签"
				+ " 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
	}

	public void release()
	{
		super.release();
		bodyAlign = "left";
		href = null;
		width = "160";
		widthFixed = false;
		hidden = false;
		href = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		value = null;
		impl = null;
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	/**
	 * setAlign and setBodyAlign write the same field, so whichever the container calls last
	 * decides the body alignment.
	 */
	public void setAlign(String align)
	{
		this.bodyAlign = align;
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

	public void setHref(String href)
	{
		this.href = href;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	public void setBodyFontColor(String bodyFontColor)
	{
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold)
	{
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique)
	{
		this.bodyOblique = bodyOblique;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

}
