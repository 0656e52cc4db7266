/*
 * Turns a picture-label JSP tag into a PicLabelTagImpl attached to the enclosing STagI. doStartTag
 * creates a UUID-based DOM id and impl, and uses the id as the name when none is given. doEndTag
 * skips the element when the session user lacks the functionId permission. Otherwise it copies the
 * attributes, including functionId and a colspan that defaults to 1, into the impl and adds the
 * impl to the parent. Exceptions go through JspExceptionHandler and are rethrown wrapped, and
 * release() restores the defaults afterwards.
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
 * 图片标签
 * 
 */
public class PicLabelTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	/**
	 * 元素名称
	 */
	@BizSceneTagAttr
	private String name = null;

	/**
	 * 元素显示的文本值
	 */
	@BizSceneTagAttr
	private String value = null;
	
	/**
	 * 标签标题
	 */
	@BizSceneTagAttr
	private String title = null;

	/**
	 * 标签上点击事件执行函数
	 */
	@BizSceneTagAttr
	private String onclick = null;

	/**
	 * 权限检查调用的标识符
	 */
	@BizSceneTagAttr
	private String functionId = null;

	/**
	 * 图标
	 */
	@BizSceneTagAttr
	private String iconId = null;
	
	/**
	 * 所占列数
	 */
	@BizSceneTagAttr
	private int colspan = 1;
	
    /**
     * 标签DOM ID
     */
    private String domID = null;
    
    /**
     * 图片标签实现类
     */
    private PicLabelTagImpl impl = null;	
    
	public PicLabelTag()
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
		// The id uses the same "dw_picButton_" prefix as PicButtonTag; the UUID suffix is what
		// keeps the ids distinct.
		domID = "dw_picButton_" + StringUtil.getUUID();        
        impl = new PicLabelTagImpl();
        // A missing or empty name falls back to the DOM id.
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
	            // The permission check runs only for a non-empty functionId. A null user from the
	            // session would throw a NullPointerException at hasFunction, which the catch below
	            // handles.
	            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
	            CurrentUser user = SessionUtil.getUser(request);
	            if (user.hasFunction(functionId) == false)
	            {
	                // The denied path skips the release after the try, so it resets here. It
	                // returns EVAL_PAGE without adding the label or calling super.doEndTag.
	                release();
	                return EVAL_PAGE;
	            }
	        }
			     	
	    	impl.setName(name);
	    	impl.setValue(value);        
	        impl.setTitle(title);
	        // Unlike the picture button, the label also hands its functionId to the impl.
	        impl.setFunctionId(functionId);
	        impl.setOnclick(onclick);
	        impl.setColspan(colspan);
	        impl.setIconId(iconId);
	        impl.setDomID(domID);
	
	        STagI parent = (STagI) getParent();
	        if (parent == null)
	        {
	            // Caught by the block below like any other exception, then reported and rethrown
	            // wrapped.
	            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
	        }
	
	        parent.addChild(impl);
		}
		catch (Exception e)
		{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}

		// Reached only when the label was added to its parent. The tag is passed before release()
		// clears its values.
		impl.attachBizSceneTagInfo(this);
		release();

		return super.doEndTag();
	}

	/**
	 * colspan goes back to 1 rather than 0, matching its declared default, so a later occurrence
	 * without the attribute still spans one column.
	 */
	public void release()
	{
		super.release();
		name = null;
		value = null;
		title = null;
		onclick = null;
		functionId = null;
		iconId = null;
        domID = null;
        impl = null;
        colspan = 1;        
	}

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param onclick the onclick to set
     */
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    /**
     * @param functionId the functionId to set
     */
    public void setFunctionId(String functionId)
    {
        this.functionId = functionId;
    }

    /**
     * @return the iconId
     */
    public String getIconId()
    {
		return iconId;
    }

	/**
	 * @param iconId the iconId to set
	 */
	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	/**
	 * @param domID the domID to set
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * @param impl the impl to set
	 */
	public void setImpl(PicLabelTagImpl impl)
	{
		// doStartTag always replaces impl with a new instance, so an impl set before the tag
		// starts is discarded.
		this.impl = impl;
	}

	/**
	 * @param colspan the colspan to set
	 */
	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	/**
	 * A picture label has no child elements: getChildren returns null and addChild ignores its
	 * argument.
	 */
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}	

	/*
	 * (non-Javadoc)
	 * @see com.solvovex.framework.taglib.STagI#addChild(com.solvovex.framework.taglib.SImpl)
	 */
	public void addChild(SImpl impl) throws JspException
	{		
	}
	
}
