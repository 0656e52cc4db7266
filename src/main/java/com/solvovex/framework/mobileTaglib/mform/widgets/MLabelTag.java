/*
 * Builds a mobile-form label from a JSP custom tag. Attribute setters store values on the tag;
 * doStartTag creates an MLabelTagImpl and a DOM id, and doEndTag copies every value plus fixed
 * layout constants into that impl and hands it to the enclosing MTagI tag. release runs inside
 * doEndTag, so a reused tag instance starts each use from the defaults.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLabelTag extends BodyTagSupport implements MTagI{

	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the impl through setMarginTop, so MLabelTagImpl counts it in the height it
	 * computes for the label.
	 */
	private final int CSS_MARGIN_TOP=6;
	private String align = null;

	private String fontColor = null;

	private boolean bold = false;

	private String backgroundColor = null;

	private boolean underline = false;

	private String value = null;

	private boolean oblique = false;

	private int colspan = 0;

	private boolean 	nextTagFollowed = false;

	private boolean 	widthFixed = false;

	private int 	width = 0;

	private String 	title = null;
	
	private String 	name = null;
	
	private String domID = null;
	
	/**
	 * Exists only between doStartTag and doEndTag; once the parent holds it, release drops this
	 * reference.
	 */
	private MLabelTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		// A fresh UUID on every start gives each rendered label its own element id, even when the
		// container reuses this tag object.
		domID = "__dw_mform_label_" + StringUtil.getUUID();
		impl = new MLabelTagImpl();
		// A null value becomes a single space so the label still has text to measure and render.
		if(this.value==null)
			this.value=" ";
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// Always 2 here, whatever setColspan stored earlier.
		colspan = 2;
		impl.setColspan(colspan);
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setFontColor(fontColor);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setTitle(title);
		impl.setUnderline(underline);
		// Only the value goes through LabelValueUtil before the impl gets it; all other attributes
		// are copied unchanged.
		impl.setValue(LabelValueUtil.getLabelValue(value));
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setDomID(domID);
		impl.setHeightMode(2);
		impl.setWidthMode(2);
		impl.setTagType(1);
		impl.setMarginTop(CSS_MARGIN_TOP);
		// The enclosing tag must implement MTagI. A null parent raises the JspException, whose
		// message asks for a body tag as the page's top-level tag.
		MTagI parent = (MTagI)getParent();
		if(parent==null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Clearing state after the impl has been handed over lets the same tag object be used
		// again with no leftover attributes.
		release();

		return super.doEndTag();
	}

	/**
	 * A label takes no children, so anything added is ignored and getChildren returns null rather
	 * than an empty list.
	 */
	@Override
	public void addChild(MImpl impl) throws JspException {
		
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return null;
	}
	
	public MLabelTag()
	{
		super();
		align = null;

		fontColor = null;

		bold = false;

		backgroundColor = null;

		underline = false;

		value = null;

		oblique = false;

		nextTagFollowed = true;

		impl = null;
		
		colspan = 0;

		nextTagFollowed = false;

		widthFixed = false;

		width = 0;

		title = null;

		name = null;
		domID = null;
	}

	@Override
	public void release()
	{
		super.release();
		align = null;

		fontColor = null;

		bold = false;

		backgroundColor = null;

		underline = false;

		value = null;

		oblique = false;

		nextTagFollowed = true;

		impl = null;
		
		colspan = 0;

		nextTagFollowed = false;

		widthFixed = false;

		width = 0;

		title = null;

		name = null;
		
		domID = null;
	}
	
	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}
