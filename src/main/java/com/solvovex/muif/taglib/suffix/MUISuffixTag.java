/*
 * Container tag that groups label, switch and checkbox elements. doStartTag creates a
 * MUISuffixTagImpl and an id, so nested tags can attach themselves through addChild while the body
 * runs. doEndTag sets the id and layout settings, calls init on the collected impl, and adds it to
 * the enclosing tag. Any failure there is reported through JspExceptionHandler and rethrown.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String				domID						= null;

	private MUISuffixTagImpl	impl						= null;

	@Override
	public int doStartTag() throws JspException
	{
		// The id is regenerated on every use and there is no setter, so a page cannot choose it.
		this.domID = "mui_suffix_" + StringUtil.getUUID();
		this.impl = new MUISuffixTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			this.impl.setDomID(this.domID);
			this.impl.setHeightMode(2);
			this.impl.setWidthMode(1);
			this.impl.setTagType(1);
			// init runs after the body, once all nested elements have been added and the modes are
			// set.
			this.impl.init();
			MUISTagI parent = (MUISTagI) getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(this.impl);
			this.release();
			return super.doEndTag();
		}
		catch (Exception ex)
		{
			// The handler receives the page context first; the exception, including a JspException
			// thrown above, is then wrapped in a new JspException.
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Only domID is cleared; impl stays set until the next doStartTag replaces it.
	 */
	public void release()
	{
		this.domID = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}
}
