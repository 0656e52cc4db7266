/*
 * Collects a button's attributes from the JSP page and turns them into a MUIButtonTagImpl placed
 * under the enclosing tag. doStartTag fills in a generated DOM id and a default name, creates the
 * impl and rejects any width other than need or fill. doEndTag copies every attribute onto the
 * impl with fixed spacing, hands it to the parent and resets the handler. Tags nested in the body
 * reach the impl through addChild and getChildren, so those calls only work between doStartTag and
 * doEndTag, while impl is set.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIButtonTag extends BodyTagSupport implements MUISTagI
{

	private static final long serialVersionUID = 1L;
	private String name = null;
	private String value = null;
	private String iconId = null;
	private String iconAlign = "left";
	private boolean disabled = false;
	private String width = "need";
	private String onclick = null;
	private String backgroundColor = null;
	private String domID = null;
	private MUIButtonTagImpl impl = null;

	public int doStartTag() throws JspException
	{

		// A new DOM id is generated on every start unless one was set through setDomID. The id is
		// also the default name when none is given.
		if (this.domID == null || "".equals(this.domID))
			this.domID = "dw_mui_button_" + StringUtil.getUUID();
		this.impl = new MUIButtonTagImpl();
		if (this.name == null || "".equals(this.name))
		{
			this.name = this.domID;
		}

		if (!this.width.equals("fill") && !this.width.equals("need"))
		{
			throw new JspException("请正确配置MUIButton属性【width】: need 或者 fill。");
		}

		// The body is evaluated so nested tags can add themselves through addChild before doEndTag
		// hands the impl on.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		this.impl.setName(this.name);
		this.impl.setValue(this.value);
		this.impl.setIconAlign(this.iconAlign);
		this.impl.setIconId(this.iconId);
		this.impl.setDisabled(this.disabled);
		this.impl.setWidth(this.width);
		this.impl.setOnclick(this.onclick);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setDomID(this.domID);
		// Margins and paddings of 5 on each side and a box height of 35 are fixed here; the impl's
		// size calculations add them around the content and genHTML subtracts them again.
		this.impl.setMarginLeft(5);
		this.impl.setMarginRight(5);
		this.impl.setPaddingLeft(5);
		this.impl.setPaddingRight(5);
		this.impl.setMarginTop(5);
		this.impl.setMarginBottom(5);
		this.impl.setBoxHeight(35);
		// getParent returns null when there is no enclosing tag; an enclosing tag that does not
		// implement MUISTagI fails on this cast with ClassCastException.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(this.impl);
		// Resetting here returns a reused handler to its defaults; the parent already holds the
		// impl, so clearing the field does not lose it.
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		this.name = null;
		this.value = null;
		this.iconId = null;
		this.iconAlign = "left";
		this.disabled = false;
		this.width = "need";
		this.onclick = null;
		this.domID = null;
		this.backgroundColor = null;
		this.impl = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setIconAlign(String iconAlign)
	{
		this.iconAlign = iconAlign;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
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
