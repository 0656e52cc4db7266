/*
 * Turns a JSP switch tag into a MUISwitchTagImpl and hands it to the enclosing tag. doStartTag
 * settles the DOM id and name, resolves the label text and creates a fresh impl before the body
 * runs, so nested tags can register through addChild. doEndTag copies every attribute onto the
 * impl, adds it to the parent tag, then resets this instance to its defaults.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISwitchTag extends BodyTagSupport implements MUISTagI
{
    private static final long serialVersionUID = 1L;

    private String name = null; // 控件name

    private boolean value = false; // 开关状态

    private String labelValue = null; // 标题文字

    private boolean hidden = false; // 是否隐藏控件

    private String backgroundColor = null; // 控件背景色

    private boolean readonly = false; // 是否只读

    private String onchange = null; // onChange事件JS脚本

    private String invalidMessage = null; // 编辑框的非法提示信息

    private boolean border = true; // 是否有底线

    private String domID = null; // 生产HTML的DOMID

    /**
     * Rebuilt in every doStartTag and dropped by release, so it is non-null only while the tag is
     * open; the parent keeps its own reference after doEndTag.
     */
    private MUISwitchTagImpl impl = null; // 具体动作父类

    /**
     * 标签开始
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        // 随机一个MUISFormElemetnTag的domID
        if (domID == null || "".equals(domID))
            domID = "__dw_mui_mform_switch" + StringUtil.getUUID();
        // Must exist before the body is evaluated, because nested tags call addChild, which
        // forwards straight to this object.
        impl = new MUISwitchTagImpl();

        // By now domID is non-empty, given or generated from a UUID, so an unset or empty name
        // still ends up as a usable value.
        if (name == null || name.equals(""))
        {
            name = domID;
        }

        // 取得资源文件中的LabelValue
        labelValue = LabelValueUtil.getLabelValue(labelValue);
        // Runs the body directly into the output, so child tags run and add themselves here before
        // doEndTag.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * 标签结束
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        // Attributes are copied only at the end, so the impl always gets the final set values.
        impl.setName(name);
        impl.setValue(value);
        impl.setLabelValue(labelValue);
        impl.setHidden(hidden);
        impl.setBackgroundColor(backgroundColor);
        impl.setReadonly(readonly);
        impl.setOnchange(onchange);
        impl.setInvalidMessage(invalidMessage);
        impl.setBorder(border);
        impl.setDomID(domID);

        // The border flag becomes a bottom border width of 1 or 0, which calculateElementHeight
        // adds to the element height.
        if (border)
            impl.setBorderBottom(1);
        else
            impl.setBorderBottom(0);

        // Fixed row height; calculateElementHeight takes the larger of this and the label height.
        impl.setBoxHeight(40);

        // The enclosing tag must implement MUISTagI; a missing parent raises a JspException asking
        // for the body tag as the top-level tag.
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null)
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        parent.addChild(impl);

        // 释放标签
        release();
        // release above restores defaults so a reused tag instance does not carry attributes into
        // its next use.
        return super.doEndTag();
    }

    /**
     * 释放资源
     * 
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release()
    {
        super.release();
        // field
        name = null; // 控件name
        // Each reset value matches its field initializer, including border back to true.
        value = false; // 开关状态
        labelValue = null; // 标题文字
        hidden = false; // 是否隐藏控件
        backgroundColor = null; // 控件背景色
        readonly = false; // 是否只读
        onchange = null; // onChange事件JS脚本
        invalidMessage = null; // 编辑框的非法提示信息
        border = true; // 是否有底线
        domID = null; // 生产HTML的DOMID
        impl = null; // 具体动作父类
    }

    /**
     * Works only between doStartTag and doEndTag, while impl is set.
     */
    public void addChild(MUISImpl impl) throws JspException
    {
        this.impl.addChild(impl);
    }

    public List<MUISImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setBorder(boolean border)
    {
        this.border = border;
    }
}
