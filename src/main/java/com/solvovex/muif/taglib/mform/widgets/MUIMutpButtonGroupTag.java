/*
 * JSP tag for mbuttons, which lines up nested buttons in one row. Its lifecycle matches the
 * container tag. doStartTag fixes the domID, falls back to it for the name, and creates a
 * MUIMutpButtonGroupTagImpl for nested buttons to register with. doEndTag copies align, name,
 * hidden and domID, and sets the layout modes from hidden the same way. It then sets tag type 1,
 * adds the impl to the enclosing MUISTagI, and calls release.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 自定义标签：mbuttons
 * 该标签是mbutton的容器，将多个mbutton放在一行；参数align控制这些按钮的对齐方式
 */

public class MUIMutpButtonGroupTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed unchanged to the impl, where it becomes the CSS text-align value and a JSON field;
	 * release restores "center".
	 */
	private String align="center";                     //工具条分布
	
	private MUIMutpButtonGroupTagImpl impl;
	
	private String name = null; //标签名称
	private String domID = null; //标签DOM ID，前缀加UUID
	private boolean hidden=false;//默认显示
	
	public MUIMutpButtonGroupTag(){
		
	}

	@Override
	public int doEndTag() throws JspException
	{
		impl.setAlign(align);
		impl.setName(name);

		impl.setHidden(hidden);
		impl.setDomID(domID);

		if (hidden)
		{
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);

			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		} 
		else
		{
			impl.setHeightMode(1);
			impl.setWidthMode(2);
		}
		
		//容器标签设置为普通标签
		impl.setTagType(1);

		// A null parent means no enclosing tag and raises the error; a parent not implementing
		// MUISTagI fails at this cast.
		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		parent.addChild(impl);

		// Resets align, domID, name and hidden before returning, so the next use starts from
		// "center", a new id and a visible state.
		release();

		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException
	{
		// A new domID is generated on every start tag unless one was given. A missing or empty name falls back to it.
		if (domID == null || "".equals(domID))
			domID = "dw_mutpbuttons_" + StringUtil.getUUID();

		impl = new MUIMutpButtonGroupTagImpl();
		
		if (name == null || "".equals(name))
		{
			//如果没有设置name，则取domID作为名称
			name = domID;
		}
		
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public void release()
	{
		super.release();
		align="center";
		domID = null;
		name = null;
		hidden = false;
	}
	
	public void setAlign(String align)
    {
        this.align = align;
    }

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * Nested button tags reach the impl through this method; it needs doStartTag to have created
	 * impl.
	 */
	@Override
	public void addChild(MUISImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
