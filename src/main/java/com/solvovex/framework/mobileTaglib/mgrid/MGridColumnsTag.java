/*
 * Groups grid columns. doStartTag builds an MGridColumnsTagImpl from frozenToColumn and
 * widthConfig, nested column tags add themselves through addColumn while the body runs, and
 * doEndTag passes the impl to the enclosing MGridTag and resets.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class MGridColumnsTag extends BodyTagSupport
{
	private static final long		serialVersionUID	= 1L;
	private String					frozenToColumn		= null;
	private String					widthConfig			= null;
	private MGridColumnsTagImpl		impl				= null;

	@Override
	public int doStartTag() throws JspException
	{
		// Attributes are read here, so they must be set before the tag starts.
		impl = new MGridColumnsTagImpl();
		impl.setFrozenToColumn(frozenToColumn);
		impl.setWidthConfig(widthConfig);
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// The tag must sit directly inside an MGridTag, or this cast fails.
		MGridTag gt = (MGridTag) getParent();
		gt.addGridColumns(impl);
		release();
		return super.doEndTag();
	}

	public void addColumn(MGridColumnI tag)
	{
		impl.addColumn(tag);
	}

	@Override
	public void release()
	{
		super.release();
		frozenToColumn = null;
		widthConfig = null;
		impl = null;
	}

	public void setFrozenToColumn(String frozenToColumn)
	{
		this.frozenToColumn = frozenToColumn;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}
}
