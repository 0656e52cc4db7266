/*
 * Carries one key/value setting for a tree. Its genHTML output is "key:value". It produces no
 * script, has zero size, and forwards after-init scripts to its parent impl.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

public class ParaTagImpl extends SImpl
{
	private String key;
	private String value;

	public ParaTagImpl()
	{

	}

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		// Example: key "rootId" with value "0" gives "rootId:0". A key that was never set prints
		// as "null".
		return this.key + ":" + this.value;
	}

	@Override
	public String genJS() throws JspException
	{
		return null;
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// With no parent impl, the script cannot be forwarded, so this throws.
		SImpl parent = getParent();
		if (parent != null)
		{
			parent.addAfterInitJS(afterInitJS);
		}
		else
		{
			throw new JspException("解析【ParaTagImpl】时，找不到父元素。");
		}
	}

}
