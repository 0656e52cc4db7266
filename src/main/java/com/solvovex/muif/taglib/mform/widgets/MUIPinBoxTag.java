/*
 * Collects the attributes of a PIN box tag while the JSP is processed and hands them to a new
 * MUIPinBoxTagImpl, which renders the widget. doStartTag creates the impl and a UUID-based DOM id,
 * and the container calls the setters. doEndTag copies every attribute onto the impl, fixes its
 * vertical margins at 3 and registers it with the enclosing MUISTagI parent. It then resets the
 * handler so a pooled instance starts clean. Nested tags reach the impl through addChild and
 * getChildren, so those calls only work while the tag is open.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIPinBoxTag extends BodyTagSupport implements MUISTagI
{
    private static final long serialVersionUID = 1L;
    private String name = null;
    /**
     * Defaults to true, and release restores it, so a tag that omits the attribute renders masked.
     */
    private boolean masked = true;
    private String backgroundColor = null;
    /**
     * Defaults to true, and release restores it after each use.
     */
    private boolean autofocus = true;
    private String onblur = null;
    private String onfocus = null;
    private String oncomplete = null;
    /**
     * Regenerated in doStartTag for every occurrence of the tag, so the value from the previous
     * use is always overwritten before doEndTag reads it.
     */
    private String domID;

    /**
     * 每个标签对应的实现
     */
    private MUIPinBoxTagImpl impl = null;

    public MUIPinBoxTag()
    {
        this.impl = null;
    }

    /**
     * The impl must exist before the body is evaluated, because nested tags call addChild and
     * getChildren on it during the body.
     */
    public int doStartTag() throws JspException
    {
        // 生成domID
        this.domID = "__dw_mui_mform_pinbox_" + StringUtil.getUUID();

        // 为了使同一信息采集页面上的不同PinBox，其各自的js变量名称不同，此处需利用UUID
        this.impl = new MUIPinBoxTagImpl();
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        // 标签解析结束时，设置impl的所有属性值(即标签的所有属性值)
        this.impl.setName(this.name);
        this.impl.setDomID(this.domID);
        this.impl.setBackgroundColor(this.backgroundColor);
        this.impl.setMasked(this.masked);
        this.impl.setOnblur(this.onblur);
        this.impl.setOnfocus(this.onfocus);
        this.impl.setOncomplete(this.oncomplete);
        this.impl.setAutofocus(this.autofocus);

        //固定窄空隙
        this.impl.setMarginTop(3);
        this.impl.setMarginBottom(3);

        // 将impl添加到其前导标签（即父标签）的子标签List中
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(this.impl);

        // 释放该标签的资源，以便它能用于后续新标签实例
        release();
        // super.doEndTag returns EVAL_PAGE, so the rest of the page keeps rendering.
        return super.doEndTag();
    }

    /**
     * Resets each attribute to the default its field initialiser gives. doEndTag calls this after
     * registering the impl, and the registered impl is unaffected because it holds its own copies
     * of the values.
     */
    public void release()
    {
        super.release();
        this.name = null;
        this.masked = true;
        this.backgroundColor = null;
        this.onblur = null;
        this.onfocus = null;
        this.oncomplete = null;
        this.autofocus = true;
        this.impl = null;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setMasked(boolean masked)
    {
        this.masked = masked;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOncomplete(String oncomplete)
    {
        this.oncomplete = oncomplete;
    }

    public void setAutofocus(boolean autofocus)
    {
        this.autofocus = autofocus;
    }

    /**
     * Children land in the impl's list, where MUIPinBoxTagImpl.genJS appends their scripts as
     * extra constructor arguments.
     */
    public void addChild(MUISImpl impl) throws JspException
    {
        this.getChildren().add(impl);
    }

    public List<MUISImpl> getChildren() throws JspException
    {
        // 该方法将在子标签init()时被调用，获取当前标签实现的所有子标签实现
        // 故无需返回当前标签的所有子标签
        return this.impl.getChildren();
    }
}
