/*
 * Turns a badge title JSP element into a MUIBadgeTitleTagImpl with its name, icon id, title text,
 * background color and a generated DOM id, and registers it with the enclosing tag in doEndTag.
 * Inside a badge group, each such child is rendered above the badges and adds 40 px to the group's
 * height. Nested tags are forwarded to the impl through addChild, which only works between
 * doStartTag and release.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <pre>描述：徽章标题组件TAG
 * MUIBadgeTitleTag
 * </pre>
 */
public class MUIBadgeTitleTag extends BodyTagSupport implements MUISTagI
{

    private static final long serialVersionUID = 1L;
    /**
     * 组件NAME
     */
    private String name = null;
    /**
     * 组件标题栏图标ID
     */
    private String iconId = "tag_lattice_title";
    /**
     * 组件显示值-标题名称
     */
    private String value = null;
    /**
     * 组件DOMID
     */
    private String domID = null;
    /**
     * 徽章组件的颜色属性，其中背景色依赖该属性
     */
    private String backgroundColor = null;

    /**
     * 徽章标题标签的实现类实例
     */
    private MUIBadgeTitleTagImpl impl = null;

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
        // A new DOM id is generated on every start; the tag has no setter for it.
        this.domID = "dw_mui_badge_title_" + StringUtil.getUUID();
        if (this.name == null || name.equals(""))
        {
            name = this.domID;
        }
        // The impl is created before the body runs so nested tags can add themselves through
        // addChild.
        this.impl = new MUIBadgeTitleTagImpl();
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
        this.impl.setBackgroundColor(backgroundColor);
        this.impl.setDomID(domID);
        // The enclosing tag must implement MUISTagI, otherwise the cast throws ClassCastException;
        // with no enclosing tag the JspException below is thrown.
        MUISTagI parent = (MUISTagI) getParent();
        if (parent != null)
        {
            parent.addChild(this.impl);
        }
        else
        {
            throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
        }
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
        // Resets to the default icon id rather than null, so a reused handler without an iconId
        // attribute still has one.
        this.iconId = "tag_lattice_title";
        this.value = null;
        this.backgroundColor = null;
        this.domID = null;
        this.impl = null;
    }

    @Override
    public void addChild(MUISImpl impl) throws JspException
    {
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
     * 为backgroundColor属性添加setter方法
     */
    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

}
