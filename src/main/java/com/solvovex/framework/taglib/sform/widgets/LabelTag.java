/*
 * JSP tag handler that collects a label's attributes and, when the tag closes, builds a
 * LabelTagImpl from them. doStartTag creates the impl, a fresh DOM id and a default value.
 * doEndTag copies every attribute onto the impl, adds fixed layout modes and theme-dependent
 * spacing, and hands the impl to the enclosing STagI tag. It then resets its own fields, so the
 * handler can be used for another label.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LabelTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;
    /**
     * Top margin applied only in the default theme; the ext theme sets its own margins and padding
     * in doEndTag.
     */
    private final int CSS_MARGIN_TOP = 12;
    @BizSceneTagAttr
    private String  align= null;
    @BizSceneTagAttr
    private String  fontColor = null;
    @BizSceneTagAttr
    private boolean  bold = false;
    @BizSceneTagAttr
    private String  backgroundColor = null;
    @BizSceneTagAttr
    private boolean  underline = false;
    @BizSceneTagAttr
    private String  value = null;
    @BizSceneTagAttr
    private boolean  oblique = false;
    @BizSceneTagAttr
    private int colspan;
    @BizSceneTagAttr
    private boolean nextTagFollowed=true;
    @BizSceneTagAttr
    private boolean widthFixed;
    @BizSceneTagAttr
    private int width;
    @BizSceneTagAttr
    private String title;
    @BizSceneTagAttr
    private String name;
    /**
     * A fresh id is generated in every doStartTag, so a value given through setDomID is
     * overwritten before it is used.
     */
    private String domID = null;
    /**
     * Created in doStartTag and filled in doEndTag; release clears the reference after it has been
     * handed to the parent.
     */
    private LabelTagImpl impl = null;

    public LabelTag() {
        colspan = 0;
        nextTagFollowed=false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
        domID = null;
    }

    public int doStartTag() throws JspException {
        // The UUID suffix keeps ids distinct when one page holds several labels.
        domID = "__dw_sform_label_" + StringUtil.getUUID();
        impl = new LabelTagImpl();
        // An unset value becomes a single space; LabelValueUtil resolves it later in doEndTag.
        if (value==null){
            value=" ";
        }
        // Body content goes straight to the output; nested widgets are not collected, because
        // addChild discards them.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        // 0 is the unset default from the constructor and release, so an omitted colspan spans one
        // column; negative values pass through unchanged.
        if (colspan==0){
            colspan=1;
        }
        impl.setColspan(colspan);
        impl.setAlign(align);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setFontColor(fontColor);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setOblique(oblique);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(LabelValueUtil.getLabelValue(value));
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setDomID(domID);

        // These layout modes and the tag type are the same for every label; only the spacing below
        // depends on the theme.
        impl.setHeightMode(2);
        impl.setWidthMode(2);
        impl.setTagType(1);
        // Themes other than default and ext leave margins and padding as LabelTagImpl starts them.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
            impl.setMarginTop(CSS_MARGIN_TOP);
        } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            impl.setMarginBottom(5);
            impl.setMarginTop(5);
            impl.setPaddingLeft(10);
            impl.setPaddingRight(10);
        }
        impl.attachBizSceneTagInfo(this);
        // A label outside any enclosing tag is rejected with the explicit message below, not
        // passed on.
        STagI parent = (STagI) this.getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);
        // Runs only after the impl has been handed off, because it nulls impl and returns every
        // attribute to its default, so the next label handled by this instance starts clean.
        release();
        return super.doEndTag();
    }

    public void release() {
        super.release();
        align = null;
        fontColor = null;
        bold = false;
        backgroundColor = null;
        underline = false;
        value = null;
        oblique = false;
        nextTagFollowed=true;
        impl = null;
        colspan = 0;
        nextTagFollowed=false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
        domID = null;
    }

    /**
     * Labels accept no nested widgets, so whatever is added is dropped.
     */
    public void addChild(SImpl impl) throws JspException {
        // nothing.
    }

    /**
     * Callers must treat null as meaning no children.
     */
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOblique(boolean oblique) {
        this.oblique = oblique;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setName(String name) {
        this.name = name;
    }

}
