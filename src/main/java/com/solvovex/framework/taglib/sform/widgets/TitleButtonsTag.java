/*
 * A JSP body tag that creates a TitleButtonsTagImpl in doStartTag and lets nested tags add
 * children to it while its body runs. In doEndTag it configures that impl and hands it to the
 * enclosing STagI parent. The impl exists only between the start and end tags: addChild and
 * getChildren delegate to it, and release clears it.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class TitleButtonsTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
	private String name = null;

	private String domID = null;

	private TitleButtonsTagImpl impl = null;

	@Override
    public int doStartTag() throws JspException
	{
		// Each tag use gets a unique id, and a blank name falls back to that id.
		this.domID = "dw_titlebuttons_" + StringUtil.getUUID();
		
		this.impl = new TitleButtonsTagImpl();
		
		if(this.name==null || "".equalsIgnoreCase(name)){
            this.name=this.domID;
        }

		// The body is evaluated so that nested tags can call addChild on the impl created above.
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	@Override
    public int doEndTag() throws JspException
	{
		this.impl.setDomID(this.domID);
		this.impl.setName(this.name);
        this.impl.setHeightMode(0);
        this.impl.setFixContentHeight(0);
        this.impl.setTagType(1);
        this.impl.setWidthMode(0);
        this.impl.setFixContentWidth(0);

		// The enclosing tag must implement STagI, and a missing parent is rejected with an
		// exception.
		STagI parent = (STagI) getParent();
		if (parent == null)
		{
			throw new JspException(
					"JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);
		
		this.impl.attachBizSceneTagInfo(this);
		
		// Clears the state after the impl is handed off, so a reused tag instance starts fresh.
		this.release();
		return TagSupport.EVAL_PAGE;
	}

	@Override
    public void release()
	{
		super.release();
		this.name = null;
		this.domID = null;
		this.impl = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void addChild(SImpl tagImpl) throws JspException
	{
		this.impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException{
		return this.impl.getChildren();
	}
}
