/*
 * Collects the attributes of a badge group JSP element and turns them into a MUIBadgeGroupTagImpl
 * that is handed to the enclosing tag. doStartTag creates the impl and a fresh DOM id. The
 * buffered body then runs the nested badge and title tags, whose doEndTag calls reach addChild
 * here and are stored in the impl. doEndTag copies the attributes onto the impl before registering
 * it with the parent. addChild and getChildren only work between doStartTag and release, because
 * impl is null outside that span.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <pre>描述：徽章组件TAG
 * MUIBadgeGroupTag
 * </pre>
 */
public class MUIBadgeGroupTag extends BodyTagSupport implements MUISTagI
{
    private static final long serialVersionUID = 1L;
    /**
     * 最大跨度的默认值
     */
    private static final int MAX_NUM = 65534;
    /**
     * 组件NAME
     */
    private String name = null;
    /**
     * 隐藏属性
     */
    private boolean hidden = false;
    /**
     * 最大行跨度
     */
    private int maxRowSpan = MAX_NUM;
    /**
     * 最大列跨度
     */
    private int maxColSpan = MAX_NUM;
    /**
     * 更多按钮的图标ID
     */
    private String moreBtnIconId = "tag_badge_more";
    /**
     * 组件DOMID
     */
    private String domID = null;

    private MUIBadgeGroupTagImpl impl = null;

    /**
     * <pre>描述：doStartTag方法
     * doStartTag()
     *
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     * </pre>
     */
    @Override
    public int doStartTag() throws JspException
    {        
        // A new id is generated on every start, and the tag has no setter for it, so the page
        // cannot fix the group's DOM id.
        this.domID = "dw_mui_badge_group_" + StringUtil.getUUID();
        // An absent or empty name falls back to the generated DOM id.
        if (this.name == null || "".equals(this.name))
        {
            this.name = this.domID;
        }
        this.impl = new MUIBadgeGroupTagImpl();
        // Buffered body evaluation lets the nested tags run, and register through addChild, before
        // doEndTag hands the finished impl upward.
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * <pre>描述：doEndTag方法
     * doEndTag()
     *
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     * </pre>
     */
    @Override
    public int doEndTag() throws JspException
    {
        // The values copied here are the ones set through the setters below, or the defaults that
        // release restores.
        this.impl.setName(name);
        this.impl.setHidden(hidden);
        this.impl.setMaxRowSpan(maxRowSpan);
        this.impl.setMaxColSpan(maxColSpan);
        this.impl.setMoreBtnIconId(moreBtnIconId);
        this.impl.setDomID(domID);
        this.impl.setTagType(1);
        this.impl.setWidthMode(2);
        this.impl.setHeightMode(1);
        
        // The enclosing tag must implement MUISTagI or this cast fails with ClassCastException;
        // getParent returns null when there is no enclosing tag, which leads to the JspException
        // below.
        MUISTagI parent = (MUISTagI)getParent();
        if(parent != null)
        {
            parent.addChild(impl);
        }
        else
        {
            throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
        }
        // The impl has already been passed to the parent, so clearing the fields here only readies
        // this handler for its next use.
        release();
        return EVAL_PAGE;
    }
    /**
     * <pre>描述：超类中的释放方法被回调，需要重写该方法，在该方法中释放内存资源
     * release()
     *
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     * </pre>
     */
    @Override
    public void release()
    {
        super.release();

        this.name = null;
        this.hidden = false;
        this.maxRowSpan = MAX_NUM;
        this.maxColSpan = MAX_NUM;
        this.moreBtnIconId = "tag_badge_more";
        this.domID = null;
        this.impl = null;
    }

    @Override
    public void addChild(MUISImpl impl) throws JspException 
    {
        // Called from the doEndTag of nested badge and title tags; the impl keeps them in the
        // order their end tags run.
        this.impl.addChild(impl);
    }

    @Override
    public List<MUISImpl> getChildren() throws JspException 
    {
        return this.impl.getChildren();
    }
    /**
     * 为name属性添加setter方法
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * 为hidden属性添加setter方法
     */
   public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
   /**
    * 为maxRowSpan属性添加setter方法
    */
   public void setMaxRowSpan(int maxRowSpan)
    {
        this.maxRowSpan = maxRowSpan;
    }
   /**
    * 为maxColSpan属性添加setter方法
    */
   public void setMaxColSpan(int maxColSpan)
    {
        this.maxColSpan = maxColSpan;
    }

    /**
     * 为moreBtnIconId属性添加setter方法
     */
    public void setMoreBtnIconId(String moreBtnIconId)
    {
        this.moreBtnIconId = moreBtnIconId;
    }
}
