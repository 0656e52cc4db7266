/*
 * Collects lattice and title tags into a grid group component. doStartTag creates the
 * MUILatticeGroupTagImpl first, so nested tags, whose doEndTag runs before this tag's, can add
 * themselves to it through addChild. doEndTag then sets the name, hidden flag, id and layout
 * modes, and attaches the group to the enclosing tag.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILatticeGroupTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private boolean hidden = false;

	private String domID = null;

	private MUILatticeGroupTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		this.domID = "mui_lattice_group_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name))
		{// 未指定name时使用domID
			this.name = domID;
		}
		this.impl = new MUILatticeGroupTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		this.impl.setName(this.name);
		this.impl.setHidden(this.hidden);
		this.impl.setDomID(this.domID);
		this.impl.setTagType(1);
		this.impl.setWidthMode(2);
		this.impl.setHeightMode(1);

		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);

		// Clears the attributes, resetting hidden to false, so the handler can be reused.
		release();

		return BodyTagSupport.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		name = null;
		hidden = false;
		domID = null;
		impl = null;
	}

	public void addChild(MUISImpl impl) throws JspException
	{
		// Only valid between doStartTag and release, while impl is non-null.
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

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
