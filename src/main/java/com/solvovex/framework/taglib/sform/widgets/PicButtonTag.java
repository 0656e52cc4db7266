/*
 * Turns a picture-button JSP tag into a PicButtonTagImpl attached to the enclosing STagI.
 * doStartTag creates a UUID-based DOM id and impl, and uses the id as the name when none is given.
 * doEndTag first checks the functionId permission of the session user; if it is denied, nothing is
 * added and the page simply continues. Otherwise it copies the attributes into the impl and adds
 * the impl to the parent. Any exception on that path goes through JspExceptionHandler and is
 * rethrown wrapped in a JspException.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 图片按钮标签
 * 
 */
public class PicButtonTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    /**
     * 是否禁用
     */
    @BizSceneTagAttr
    private boolean disabled;

    /**
     * 标签上点击事件执行函数
     */
    @BizSceneTagAttr
    private String onclick;

    /**
     * 标签标题
     */
    @BizSceneTagAttr
    private String title;
    
    /**
     * 权限检查调用的标识符
     */
    @BizSceneTagAttr
	private String functionId;

    /**
     * 按钮宽度
     */
    @BizSceneTagAttr
    private int width;

    /**
     * 标签名称
     */
    @BizSceneTagAttr
    private String name = null;

    /**
     * 标签DOM ID
     */
    private String domID = null;

    /**
     * 图片按钮标签实现类
     */
    private PicButtonTagImpl impl = null;
    
    /**
     * 图标
     */
    @BizSceneTagAttr
    private String iconId = null;

    public PicButtonTag()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        // The UUID suffix keeps each button's DOM id unique on the page.
        domID = "dw_picButton_" + StringUtil.getUUID();
        impl = new PicButtonTagImpl();        
        // A missing or empty name falls back to the DOM id, so the rendered name attribute is
        // never blank.
        if (name == null || "".equals(name))
        {
            name = domID;
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
    	try
    	{
			//先判断权限
			if (functionId != null && !"".equals(functionId))
			{
				// The permission check runs only when functionId is non-empty. The user comes from
				// the request's session, and a null user would raise a NullPointerException at
				// hasFunction, which is handled by the catch below.
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				if (user.hasFunction(functionId) == false)
				{
					// The normal path resets the tag only after the try, so the denied path must
					// release here. It returns EVAL_PAGE directly, skipping super.doEndTag and
					// attachBizSceneTagInfo.
					release();
					return EVAL_PAGE;
				}
			}
			     	
	    	impl.setDisabled(disabled);        
	        impl.setDomID(domID);
	        impl.setName(name);
	        impl.setOnclick(onclick);
	        impl.setTitle(title);
	        impl.setWidth(width);
	        impl.setIconId(iconId);
	
	        STagI parent = (STagI) getParent();
	        // This JspException is also caught below, so it reaches the page handler and is then
	        // wrapped in a second JspException.
	        if (parent == null)
	        {
	            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
	        }
	
	        parent.addChild(impl);
	    }
		catch (Exception e)
		{
			// The handler is given the page context and the exception first; the exception is then
			// always rethrown, so the tag never succeeds silently.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}

        // Reached only when the button was added to its parent. The tag is passed while its fields
        // still hold this occurrence's values, and release() follows.
        impl.attachBizSceneTagInfo(this);
        release();

        return super.doEndTag();
    }

    /**
     * Restores the fields to their defaults, so the next occurrence handled by this instance
     * starts clean.
     */
    public void release()
    {
        super.release();
        impl = null;
        disabled = false;
        onclick = null;
        title = null;
        functionId = null;
        width = 0;
        name = null;
        domID = null;
        iconId = null;
    }

    /**
     * A picture button has no child elements: addChild ignores its argument and getChildren
     * returns null.
     */
    public void addChild(SImpl impl) throws JspException
    {
    }

    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    /**
     * @param disabled the disabled to set
     */
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * @param onclick the onclick to set
     */
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

    /**
     * @param width the width to set
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * @param domID the domID to set
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
	 * @param iconId the iconId to set
	 */
	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}
    
}
