/*
 * Describes one grid cell and attaches it to the enclosing tag, such as a lattice group.
 * Attributes are held on the handler until doEndTag copies them, with the generated DOM id, into a
 * MUILatticeTagImpl created in doStartTag. release then restores their defaults.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILatticeTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String iconId = null;

	private String value = null;

	/**
	 * Onclick text is stored as given and forwarded in the JSON; it is not rendered into the HTML.
	 */
	private String onclick = null;

	/**
	 * Integer corner tip value, 0 by default and again after each release.
	 */
	private int cornerTip = 0;

	private String domID = null;

	private MUILatticeTagImpl impl = null;

	private boolean disabled = false;

	@Override
	public int doStartTag() throws JspException
	{
		this.domID = "mui_lattice_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name))
		{// 未指定name时使用domID
			this.name = domID;
		}
		this.impl = new MUILatticeTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		this.impl.setName(this.name);
		this.impl.setIconId(this.iconId);
		this.impl.setValue(this.value);
		this.impl.setCornerTip(this.cornerTip);
		this.impl.setOnclick(this.onclick);
		this.impl.setDomID(domID);
		this.impl.setDisabled(this.disabled);

		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// A group parent adds this impl to its own, where it becomes one grid cell.
		parent.addChild(this.impl);

		release();

		return BodyTagSupport.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		name = null;
		iconId = null;
		value = null;
		onclick = null;
		cornerTip = 0;
		domID = null;
		impl = null;
		disabled = false;
	}

	/**
	 * Nested tags add to the impl created in doStartTag; calling this outside a use of the tag
	 * finds impl null.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setCornerTip(int cornerTip)
	{
		this.cornerTip = cornerTip;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}
}
