/*
 * Turns a collapsible-block title JSP tag into a CollapsibleBlockTitleTagImpl. doStartTag gives it
 * a unique DOM id, defaults the name to that id and resolves the title text. Nested tags add their
 * impls to it during the body, and doEndTag copies the styling attributes and hands the impl to
 * the enclosing tag.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 可伸缩层上的标题标签。
 */
public class CollapsibleBlockTitleTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	public int doStartTag() throws JspException
	{
		domID = "__dw_sform_formTitle_"
			+ StringUtil.getUUID();
		
		// A missing or empty name takes the generated DOM id, so the rendered name attribute is
		// never empty.
		if (this.name == null || "".equals(this.name)) this.name = this.domID;
		
		impl = new CollapsibleBlockTitleTagImpl();
		
		// The title text is converted here, once, before doEndTag copies it onto the impl.
		value = LabelValueUtil.getLabelValue(value);
		
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		/*********设置Impl属性*********/
		impl.setAlign(this.align);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setName(this.name);
		impl.setOblique(this.oblique);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		
		/*********附加业务场景标签信息*********/
		impl.attachBizSceneTagInfo(this);
		
		/*********将impl加入父标签*********/
		STagI sTagParent = (STagI) getParent();
		
		if (sTagParent == null) 
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		
		// When the parent is a CollapsibleBlockTag, this impl must be the first child it collects,
		// or that block's doEndTag throws.
		sTagParent.addChild(impl);

		release();
		
		return super.doEndTag();
	}
	
	public void release() 
	{
        super.release();
        name = null;
        domID = null;
		// Restores the field defaults: left alignment and bold text, with the other styles off or
		// null.
		align = "left";
		fontColor = null;
		bold = true;
		backgroundColor = null;
		underline = false;
		value = null;
		oblique = false;
        impl = null;
    }
	
	/**
	 * Tags nested inside the title are added to the impl, which renders them inside its
	 * button-group div.
	 */
	public void addChild(SImpl impl) throws JspException
	{
	    this.impl.addChild(impl);
	}
	
	public List<SImpl> getChildren() throws JspException
	{
	    return this.impl.getChildren();
	}
	
	public void setAlign(String align)
	{
	    this.align = align;
	}
	
	public void setFontColor(String fontColor)
	{
	    this.fontColor = fontColor;
	}
	
	public void setBold(boolean bold)
	{
	    this.bold = bold;
	}
	
	public void setBackgroundColor(String backgroundColor)
	{
	    this.backgroundColor = backgroundColor;
	}
	
	public void setUnderline(boolean underline)
	{
	    this.underline = underline;
	}
	
	public void setValue(String value)
	{
	    this.value = value;
	}
	
	public void setOblique(boolean oblique)
	{
	    this.oblique = oblique;
	}
	
	public void setDomID(String domID)
    {
        this.domID = domID;
    }
	
	public void setName(String name)
    {
        this.name = name;
    }
	
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;
	@BizSceneTagAttr
	private String align = "left";
	@BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private boolean bold = true;
	@BizSceneTagAttr
	private String backgroundColor = null;
	@BizSceneTagAttr
	private boolean underline = false;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private boolean oblique = false;	

	private CollapsibleBlockTitleTagImpl impl = null;
}
