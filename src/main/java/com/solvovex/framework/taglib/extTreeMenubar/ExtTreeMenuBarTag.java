/*
 * Turns the tree menubar tag into an ExtTreeMenuBarTagImpl and hands it to the enclosing STagI
 * tag. doStartTag sets the DOM id to "menubar_" plus a UUID, uses that id as the name when none is
 * given, creates the impl and skips the body. doEndTag copies the attributes and fixed size and
 * tag-type settings onto the impl, adds it to the parent, records the business-scene attributes,
 * and then clears every field through release.
 */
package com.solvovex.framework.taglib.extTreeMenubar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 树型菜单扩展版标签，生成ExtTreeMenuBar组件。
 */
public class ExtTreeMenuBarTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;

    private String domID = null;

    @BizSceneTagAttr
    private String name;

    @BizSceneTagAttr
    private String container;

    private ExtTreeMenuBarTagImpl impl = null;

    public ExtTreeMenuBarTag() {
        this.name = null;
        this.container = null;
    }

    public int doStartTag() throws JspException {
        // A new id is made for each use of the tag, and a missing or empty name falls back to it.
        domID = "menubar_" + StringUtil.getUUID();
        if (name == null || "".equals(name)) {
            name = domID;
        }
        impl = new ExtTreeMenuBarTagImpl();
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            impl.setDomID(domID);
            impl.setName(name);
            impl.setContainer(container);
            impl.setHeightMode(1);
            impl.setTagType(1);
            impl.setWidthMode(2);

            // A parent tag that does not implement STagI throws ClassCastException here; it is
            // caught below like the missing-parent JspException, reported, and rethrown wrapped.
            STagI parent = (STagI) getParent();
            if (parent == null) {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(impl);

            impl.attachBizSceneTagInfo(this);

            // 释放资源
            release();
            return EVAL_PAGE;
        } catch (Exception e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    /**
     * Also resets name and container, so a reused handler instance does not carry them into the
     * next tag.
     */
    public void release() {
        super.release();
        domID = null;
        impl = null;

        name = null;
        container = null;
    }

    /**
     * Forwards nested impls to the current impl, so it only works between doStartTag and release.
     */
    public void addChild(SImpl impl) throws JspException {
        this.impl.addChild(impl);
    }

    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContainer(String container) {
        this.container = container;
    }

}
