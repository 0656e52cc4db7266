/*
 * JSP body tag for a button group. doStartTag creates a UTPButtonsTagImpl and a unique domID
 * before the body, so nested tags can add children to it. doEndTag fills the impl with name, domID
 * and zero layout settings, then registers it with the enclosing tag.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UTPButtonsTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name=null;
	private String domID=null;
	private UTPButtonsTagImpl impl=null;

	@Override
	public int doStartTag() throws JspException {
		//domID唯一，生成uuid再加前缀
    	domID = "dw_utpbuttons_" + StringUtil.getUUID();
			impl=new UTPButtonsTagImpl();
		// An unset or empty name takes the domID, so both read "dw_utpbuttons_" plus the UUID.
		if(name == null || "".equalsIgnoreCase(name))
    			name = domID;
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException 
	{
			impl.setDomID(domID);
			impl.setName(name);
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setTagType(1);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
			STagI parent = (STagI)getParent();
			// Throws when there is no enclosing tag; otherwise the impl joins the parent's
			// children.
			if( parent == null )
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			else
				parent.addChild(impl);
			
			impl.attachBizSceneTagInfo(this);
			release();
			return EVAL_PAGE;

	}
	@Override
	public void release()
	{
		super.release();
		name=null;
		domID=null;
		// Dropping impl ends delegation, so addChild and getChildren work only between doStartTag
		// and doEndTag.
		impl=null;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	@Override
	public void addChild(SImpl tagImpl) throws JspException 
	{
			impl.addChild(tagImpl);
	}
	@Override
	public List<SImpl> getChildren() throws JspException 
	{
			return impl.getChildren();
	}


}
