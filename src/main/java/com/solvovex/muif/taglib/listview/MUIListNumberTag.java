/*
 * JSP body tag for a numeric list column: it collects attribute values through setters, checks and
 * converts them, and hands a filled MUIListNumberTagImpl to its enclosing tag. doStartTag creates
 * the impl and a DOM id, and nested tags then add children through addChild while the body is
 * evaluated. doEndTag validates fontSize, lineHeight and align, copies every value into the impl,
 * attaches it to the parent and calls release so a reused handler starts again from the defaults.
 * addChild and getChildren rely on the impl created in doStartTag and throw NullPointerException
 * if called before it.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIListNumberTag extends BodyTagSupport implements MUISTagI {
    /**
     * Pixel font sizes that doEndTag picks for the small, medium and large fontSize keywords.
     */
    private final int SMALL_FONTSIZE = 12;
    private final int MEDIUM_FONTSIZE = 14;
    private final int LARGE_FONTSIZE = 16;
    /**
     * Pixel line heights that doEndTag picks for the normal and tight lineHeight keywords.
     */
    private final int NORMAL_LIENHEIGHT = 30;
    private final int TIGHT_LINGHEIGHT = 20;
    private static final long serialVersionUID = 1L;
    private String name = null;
    private boolean hidden;

    private String fontSize;
    private String fontColor;
    private boolean fontBold;
    private boolean fontOblique;
    private boolean fontUnderline;
    private String align;
    private String lineHeight;
    private int maxRowspan;

    private String onclick;
    private String onchange;
    private String labelValue;
    private String widthScale;
    private boolean required;

    private String mask;
    private boolean zeroDisplayAs0;

    private String domID = null;
    private MUIListNumberTagImpl impl = null;

    /**
     * These defaults mirror the values restored in release; changing one without the other makes a
     * reused handler behave differently from a fresh one.
     */
    public MUIListNumberTag() {
        super();
        // 是否隐藏
        hidden = false;
        // 字体设置
        fontSize = "medium";
        fontColor = null;
        fontBold = false;
        fontOblique = false;
        fontUnderline = false;
        // 对齐方式
        align = "left";

        //行高
        lineHeight = "normal";

        //最大行高
        maxRowspan = 1;

        //单击事件
        onclick = null;
        onchange = null;

        //列信息
        labelValue = null;
        widthScale = null;
        required = false;

        //0是否显示成0
        zeroDisplayAs0 = true;

        //后台格式化
        mask = "###,###.00";
    }

    @Override
    public int doStartTag() throws JspException {

        // A new id suffix is taken from StringUtil.getUUID on every start tag, and the same id
        // becomes the name when none was given.
        domID = "mui_listtext_" + StringUtil.getUUID();
        //如果name没有指定，则等于DOMId
        if (name == null || "".equals(name))
            name = domID;
        //创建对应的impl
        impl = new MUIListNumberTagImpl();

        // EVAL_BODY_BUFFERED lets nested tags run and register through addChild before doEndTag
        // copies the attributes.
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        //如果字号大小不是三个可选值之一，则报错
        if (fontSize.equalsIgnoreCase("small")) {
            impl.setFinalFontSize(SMALL_FONTSIZE);
        } else if (fontSize.equalsIgnoreCase("medium")) {
            impl.setFinalFontSize(MEDIUM_FONTSIZE);
        } else if (fontSize.equalsIgnoreCase("large")) {
            impl.setFinalFontSize(LARGE_FONTSIZE);
        } else {
            throw new JspException("ListText标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
        }

        //行高
        if (lineHeight.equalsIgnoreCase("normal")) {
            impl.setFinalLineHeight(NORMAL_LIENHEIGHT);//常规行高
        } else if (lineHeight.equalsIgnoreCase("tight")) {
            impl.setFinalLineHeight(TIGHT_LINGHEIGHT);//较小行高
        } else {
            throw new JspException("ListText标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
        }

        // The empty branch means align is only checked here; the keyword itself is passed to the
        // impl unchanged further down.
        if (align.equalsIgnoreCase("left") || align.equalsIgnoreCase("right") || (align.equalsIgnoreCase("center"))) {
        } else {
            throw new JspException("ListText标签属性【textAlign】所配置的属性值只能为《left / right / center》,请检查！");
        }

        impl.setDomID(domID);
        // The name is lowercased, so "Amount" and "amount" yield the same column name, as does a
        // generated id.
        impl.setName(name.toLowerCase());

        impl.setLabelValue(labelValue);
        impl.setWidthScale(widthScale);
        impl.setHidden(hidden);
        impl.setRequired(required);

        impl.setOnclick(onclick);
        impl.setOnchange(onchange);

        //行高
        impl.setLineHeight(lineHeight);
        impl.setMaxRowspan(maxRowspan);

        //字体、字号、加粗、下划线等设置
        impl.setFontSize(fontSize);
        impl.setFontBold(fontBold);
        impl.setFontColor(fontColor);
        impl.setFontOblique(fontOblique);
        impl.setFontUnderline(fontUnderline);

        //对齐方式
        impl.setAlign(align);

        impl.setMask(mask);
        impl.setZeroDisplayAs0(zeroDisplayAs0);

        //默认的一些在范式里都设置成这样
        impl.setPaddingLeft(3);
        impl.setPaddingRight(3);
        impl.setTagType(1);
        impl.setWidthMode(2);
        impl.setHeightMode(1);

        // The parent must implement MUISTagI; a parent of another type fails the cast with
        // ClassCastException before the null check is reached.
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);

        // The impl keeps the values already copied into it, while this handler is reset to default
        // attributes for its next use.
        release();

        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        name = null;
        domID = null;

        hidden = false;

        // 字体设置
        fontSize = "medium";
        fontColor = null;
        fontBold = false;
        fontOblique = false;
        fontUnderline = false;

        // 对齐方式
        align = "left";

        //行高
        lineHeight = "normal";

        //最大行高
        maxRowspan = 1;

        //单击事件
        onclick = null;
        onchange = null;

        //列信息
        labelValue = null;
        widthScale = null;
        required = false;

        //0是否显示成0
        zeroDisplayAs0 = true;

        //后台格式化
        mask = "###,###.00";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLineHeight(String lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setMaxRowspan(int maxRowspan) {
        this.maxRowspan = maxRowspan;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontOblique(boolean fontOblique) {
        this.fontOblique = fontOblique;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public void setWidthScale(String widthScale) {
        this.widthScale = widthScale;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
        this.zeroDisplayAs0 = zeroDisplayAs0;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public void addChild(MUISImpl impl) throws JspException {
        // Nested tags call this while this tag's body is evaluated, so their impls become children
        // of this column's impl.
        this.impl.addChild(impl);
    }

    @Override
    public List<MUISImpl> getChildren() throws JspException {
        return impl.getChildren();
    }
}
