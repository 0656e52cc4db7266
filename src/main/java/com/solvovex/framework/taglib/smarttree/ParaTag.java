/*
 * JSP tag that passes one key/value setting to an enclosing SmartTreeTag. doStartTag wraps the
 * attributes in a ParaTagImpl, adds it to the parent tree tag, resets itself and skips its body.
 * Any other placement throws.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ParaTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	/** 要传递给tree的初始化参数 */
	private String key = "";
	/** 要传递给tree的初始化参数 */
	private String value = "";

	private ParaTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		// Key and value are copied into the impl before release resets them to empty strings.
		impl = new ParaTagImpl();
		impl.setKey(key);
		impl.setValue(value);

		// A null parent, or any parent other than SmartTreeTag, ends in the JspException
		// below.
		Object pTag = this.getParent();
		if (pTag != null && pTag instanceof SmartTreeTag)
		{
			((STagI) pTag).addChild(impl);
			release();
			// The body is never evaluated.
			return SKIP_BODY;
		}
		else
		{
			throw new JspException("para标签只能作为stree标签的子标签使用，用于传递树的初始化参数!");
		}
	}

	@Override
	public void release()
	{
		super.release();
		key = "";
		value = "";
		impl = null;
	}

	/**
	 * Children are ignored because a para tag holds only its key/value pair.
	 */
	@Override
	public void addChild(SImpl impl) throws JspException
	{
		// 不允许添加子标签
	}

	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

}
