/*
 * Defines the JSP tag for a picture button in a grid's button bar. doStartTag creates a new button
 * object and skips the body. doEndTag copies the icon, title, click handler and disabled flag onto
 * that object, adds it to the parent GridButtonsTag, records its annotated attributes and resets
 * the tag's fields for reuse.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridPicButtonTag extends BodyTagSupport
{
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
	protected String onclick = null;//按钮功能，填函数 
	@BizSceneTagAttr
    private String iconCls = null; //定义样式表
	@BizSceneTagAttr
    private String iconPath = null; //按钮图标地址
	@BizSceneTagAttr
	private String iconId;
	@BizSceneTagAttr
	protected boolean disabled = false; //是否禁用，若为true则不可点击
	@BizSceneTagAttr
	private String title;
	
    private GridPicButtonTagImpl impl = null;

	public GridPicButtonTag(){
		iconId = null;
		title=null;
	}
	
    public int doStartTag() throws JspException
    {
    	impl = new GridPicButtonTagImpl();
        // Returning 0 (SKIP_BODY) means a tag body is never evaluated.
        return 0;
    }

    public int doEndTag() throws JspException
    {
    	
        impl.setDisabled(disabled);
        impl.setIconCls(iconCls);
        impl.setIconPath(iconPath);
        impl.setOnclick(onclick);
        impl.setIconId(iconId);
        impl.setTitle(title);
        
        // The parent is cast without a check, so this tag must sit directly inside a
        // GridButtonsTag or a ClassCastException is thrown.
        GridButtonsTag gTag = (GridButtonsTag)getParent();
        gTag.addPicButton(impl);
        
        impl.attachBizSceneTagInfo(this);
        
        release();
        return super.doEndTag();
    }
    
    public void addTitleButton()
    {
    }

    public void release()
    {
        super.release();
        
        onclick = null;
        iconCls = null;
        iconPath = null;
        disabled = false;
        impl = null;
        iconId = null;
        title = null;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setIconCls(String iconCls)
    {
        this.iconCls = iconCls;
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }    
    
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Any object set here is replaced by the next doStartTag.
	 */
	public void setImpl(GridPicButtonTagImpl impl) {
		this.impl = impl;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
