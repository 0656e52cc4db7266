/*
 * JSP tag handler that adds a menu line to its parent. A GridTag parent takes it through
 * addPopMenu, and so does any GridColumnElement parent; any other parent throws. The impl is
 * created in doStartTag, then handed over, tagged and cleared in doEndTag.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

public class GridMenuLineTag extends GridPopMenuI
{
	private static final long serialVersionUID = 1L;

	private GridMenuLineTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		impl = new GridMenuLineTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		// GridTag is tested first; a GridColumnElement parent uses its own addPopMenu, which in
		// GridHyperlinkTag forwards to that tag's impl.
		if (getParent() instanceof GridTag)
		{
			GridTag gt = (GridTag) getParent();
			gt.addPopMenu(impl);
		}
		else if (getParent() instanceof GridColumnElement)
		{
			GridColumnElement gt = (GridColumnElement) getParent();
			gt.addPopMenu(impl);
		}
		else
		{
			throw new JspException("【gridMenuLine】标签"
					+ " 没有嵌套在【grid】和【gridTitle】以及各个实体列标签下，请检查JSP代码!");
		}
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		impl = null;
	}
}
