/*
 * JSP body tag that builds a UTPButtonsContainerTagImpl and hands it to the enclosing tag.
 * doStartTag creates the impl and the domID before the body runs, so nested tags can add their
 * impls through addChild. doEndTag copies name, domID and layout settings into the impl, registers
 * it with the parent, then clears the fields.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UTPButtonsContainerTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	public static final int UTPBUTTONS_CONTAINER_HEIGHT=32;
	private UTPButtonsContainerTagImpl impl;	
	@BizSceneTagAttr
	private String name;
	private String domID;
	public UTPButtonsContainerTag()
	{
		domID = null;
		name = null;
	}
	@Override
	public int doStartTag()throws JspException
	{
		//domID唯一，生成uuid再加前缀
    	domID = "dw_utpbuttonscontainer_" + StringUtil.getUUID();
		impl=new UTPButtonsContainerTagImpl();
    	// An unset or empty name falls back to the domID, so the name becomes
    	// "dw_utpbuttonscontainer_" plus the UUID.
    	if(name == null || "".equals(name))
    		name = domID;
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspException
	{
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);
		
		STagI parent = (STagI)getParent();
		if( parent == null )
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		else
			parent.addChild(impl);
		
		// Runs before release() so the tag's fields still hold their values.
		impl.attachBizSceneTagInfo(this);
		// Clearing name here lets a reused handler instance fall back to its new domID instead of
		// keeping the previous name.
		release();
		return super.doEndTag();
	}
    public void release()
    {  
    	super.release();    	
    	domID = null;
    	name = null;
    }
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}
	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
