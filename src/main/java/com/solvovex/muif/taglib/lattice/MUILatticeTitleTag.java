/*
 * Adds a title entry to the enclosing tag, such as a lattice group, which renders titles above its
 * grid and counts each one as 40 pixels of height. doStartTag generates an id, defaults the name
 * to it, and creates a MUILatticeTitleTagImpl. doEndTag copies the name, icon, value and
 * background color into it and attaches it to the parent.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILatticeTitleTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	/**
	 * Default icon id, restored by release so that a reused handler without the attribute still
	 * gets it.
	 */
	private String iconId = "tag_lattice_title";

	private String value = null;

	private String backgroundColor = null;

	private String domID = null;

	private MUILatticeTitleTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		this.domID = "mui_lattice_title_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name))
		{// 未指定name时使用domID
			this.name = domID;
		}
		this.impl = new MUILatticeTitleTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		this.impl.setName(this.name);
		this.impl.setIconId(this.iconId);
		this.impl.setValue(this.value);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setDomID(domID);

		// The cast fails with ClassCastException if the enclosing tag does not implement MUISTagI;
		// a null parent means there is no enclosing tag at all.
		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);

		release();

		return BodyTagSupport.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		name = null;
		iconId = "tag_lattice_title";
		value = null;
		backgroundColor = null;
		domID = null;
		impl = null;
	}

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

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
}
