/*
 * Turns a single badge JSP element into a MUIBadgeTagImpl carrying its name, icon id, display
 * value, onclick script, corner tip number, DOM id and disabled flag, and registers it with the
 * enclosing tag in doEndTag. Unlike the group and title tags, it keeps a DOM id supplied through
 * setDomID and generates one only when none is given; the name falls back to the DOM id. A badge
 * accepts no nested components. release, called at the end of doEndTag, restores every field to
 * its default.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <pre>描述：徽章单元组件TAG
 * MUIBadgeTag
 * </pre>
 */
public class MUIBadgeTag extends BodyTagSupport  implements MUISTagI
{

    private static final long serialVersionUID = 1L;
    /**
     * 组件NAME
     */
    private String name = null;
    /**
     * 组件图标ID
     */
    private String iconId = null;
    /**
     * 组件值
     */
    private String value=null;
    /**
     * 组件点击事件
     */
    private String onclick=null;
    /**
     * 角标样式
     */
    private int cornerTip=0;
    /**
     * 用户定制组件属性 组件DOMID
     */
    private String domID = null;
    /**
     * 设备状态-效果屏蔽,默认为 false
     */
    private boolean disabled;
    /**
     * 徽章标签的实现类实例
     */
    private MUIBadgeTagImpl impl = null;

    public MUIBadgeTag()
    {
        super();
        disabled = false;
    }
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
        // A domID left null or empty through setDomID is replaced by a fresh one.
        if (this.domID == null || "".equals(this.domID))
        {
            this.domID = "dw_mui_badge_" + StringUtil.getUUID();
        }
        // Because the DOM id is never empty at this point, every badge ends up with a non-empty
        // name.
        if (this.name == null || "".equals(this.name))
        {
            this.name = this.domID;
        }
        // A new impl per start keeps one badge's values from leaking into the next when the
        // handler is reused.
        this.impl = new MUIBadgeTagImpl();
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
        this.impl.setName(name);
        this.impl.setIconId(iconId);
        this.impl.setValue(value);
        this.impl.setOnclick(onclick);
        this.impl.setDomID(domID);
        this.impl.setCornerTip(cornerTip);
        this.impl.setDisabled(disabled);
        
        // The enclosing tag, such as MUIBadgeGroupTag, must implement MUISTagI, otherwise the cast
        // throws ClassCastException; inside a group, addChild stores this impl among the group's
        // children.
        MUISTagI parent = (MUISTagI)getParent();
        if(parent != null)
        {
            parent.addChild(impl);
        }
        else
        {
            throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
        }
        // Clears the fields, including a domID set on the page, so the next use generates a new id
        // unless setDomID is called again.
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
        this.iconId = null;        
        this.value = null;        
        this.onclick = null;  
        this.cornerTip = 0;
        this.domID = null;
        this.impl = null;
        this.disabled=false;
    }

    /**
     * Nested components are silently dropped.
     */
    @Override
    public void addChild(MUISImpl impl) throws JspException
    {

    }

    @Override
    public List<MUISImpl> getChildren() throws JspException
    {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }
    /**
     * 为DomID属性添加Setter方法
     */
    public void setDomID(String domID) {
        this.domID = domID;
    }
    /**
     * 为name属性添加setter方法
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * 为iconId属性添加setter方法
     */
    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }
    /**
     * 为value属性添加setter方法
     */
    public void setValue(String value) 
    {
        this.value = value;
    }
    /**
     * 为onclick属性添加setter方法
     */
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }
    /**
     * 为cornerTip属性添加setter方法
     */
    public void setCornerTip(int cornerTip)
    {
        this.cornerTip = cornerTip;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

}
