/*
 * JSP tag for one text column inside a list. doStartTag makes a unique domID, uses it as the
 * default name and creates a new MUIListTextTagImpl. doEndTag checks fontSize, lineHeight and
 * textAlign, maps the first two keywords to numbers, copies every attribute and some fixed layout
 * values onto the impl, hands it to the enclosing tag and resets this instance. The defaults set
 * in the constructor are set again in release, so a reused instance starts from the same values as
 * a new one.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

@SuppressWarnings({"unused"})
public class MUIListTextTag extends BodyTagSupport implements MUISTagI {
    private static final long serialVersionUID = 1L;
    // Numbers sent as finalFontSize for the keywords small, medium and large.
    private final int SMALL_FONTSIZE = 12;
    private final int MEDIUM_FONTSIZE = 14;
    private final int LARGE_FONTSIZE = 16;

    // Numbers sent as finalLineHeight for the keywords normal and tight.
    private final int NORMAL_LIENHEIGHT = 30;
    private final int TIGHT_LINGHEIGHT = 20;

    private String name = null;

    private boolean hidden;

    private String fontSize;

    private String fontColor;

    private boolean fontBold;

    private boolean fontOblique;

    private boolean fontUnderline;

    private String textAlign;

    private String lineHeight;

    // Defaults to 1 and is passed to the impl without any check.
    private int maxRowspan;

    private String onclick;

    private String onchange;

    private String domID;

    private String labelValue;

    private String widthScale;

    private boolean required;

    private MUIListTextTagImpl impl;

    // These defaults must match the ones restored in release, or a reused instance would act
    // differently from a new one.
    public MUIListTextTag() {
        this.hidden = false;
        this.fontSize = "medium";
        this.fontColor = null;
        this.fontBold = false;
        this.fontOblique = false;
        this.fontUnderline = false;
        this.textAlign = "left";
        this.lineHeight = "normal";
        this.maxRowspan = 1;
        this.onclick = null;
        this.onchange = null;
        this.labelValue = null;
        this.widthScale = null;
        this.required = false;
        domID = null;
    }

    public int doStartTag() throws JspException {
        //生成domID
        domID = "mui_listtext_" + StringUtil.getUUID();

        // A name left out or empty becomes the generated domID.
        if (name == null || "".equals(name)) {
            name = domID;
        }

        impl = new MUIListTextTagImpl();

        return BodyTag.EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        // The keyword match ignores case, so "Large" gives 16; any other value stops the page with
        // a JspException. The raw keyword is still passed on as fontSize next to the number.
        if (fontSize.equalsIgnoreCase("small")) {
            impl.setFinalFontSize(SMALL_FONTSIZE);
        } else if (fontSize.equalsIgnoreCase("medium")) {
            impl.setFinalFontSize(MEDIUM_FONTSIZE);
        } else if (fontSize.equalsIgnoreCase("large")) {
            impl.setFinalFontSize(LARGE_FONTSIZE);
        } else {
            throw new JspException("ListText标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
        }

        // "normal" gives 30 and "tight" gives 20, case ignored; any other value throws.
        if (lineHeight.equalsIgnoreCase("normal")) {
            impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
        } else if (lineHeight.equalsIgnoreCase("tight")) {
            impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
        } else {
            throw new JspException("ListText标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
        }

        // textAlign is only checked, not converted; the impl gets the string as written, e.g.
        // "Center".
        if (!textAlign.equalsIgnoreCase("left") &&
                !textAlign.equalsIgnoreCase("right") &&
                !textAlign.equalsIgnoreCase("center")) {
            throw new JspException("ListText标签属性【textAlign】所配置的属性值只能为《left / right / center》,请检查！");
        }

        impl.setDomID(domID);
        // The name goes out in lower case, so "UserName" becomes "username".
        impl.setName(name.toLowerCase());
        impl.setLabelValue(labelValue);
        impl.setWidthScale(widthScale);
        impl.setHidden(hidden);
        impl.setRequired(required);
        impl.setOnclick(onclick);
        impl.setOnchange(onchange);
        impl.setLineHeight(lineHeight);
        impl.setMaxRowspan(maxRowspan);
        impl.setFontSize(fontSize);
        impl.setFontBold(fontBold);
        impl.setFontColor(fontColor);
        impl.setFontOblique(fontOblique);
        impl.setFontUnderline(fontUnderline);
        impl.setTextAlign(textAlign);
        // Three units of padding on each side are subtracted from this column's box when its
        // dispatch width is worked out.
        impl.setPaddingLeft(3);
        impl.setPaddingRight(3);
        // Tag type 1 with width mode 2 puts the column in the fill group under a tabula parent;
        // under a type 0 or 1 parent it takes the parent's whole dispatch width.
        impl.setTagType(1);
        impl.setWidthMode(2);
        impl.setHeightMode(1);

        MUISTagI parent = (MUISTagI) getParent();

        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        // The impl joins the tree only here, after all of its attributes are set.
        parent.addChild(impl);
        release();

        return Tag.EVAL_PAGE;
    }

    // Restores every constructor default so the next column on this instance does not inherit
    // these attributes.
    public void release() {
        super.release();
        name = null;
        domID = null;
        this.hidden = false;
        this.fontSize = "medium";
        this.fontColor = null;
        this.fontBold = false;
        this.fontOblique = false;
        this.fontUnderline = false;
        this.textAlign = "left";
        this.lineHeight = "normal";
        this.maxRowspan = 1;
        this.onclick = null;
        this.onchange = null;
        this.labelValue = null;
        this.widthScale = null;
        this.required = false;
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

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setOnchange(String onchange) { this.onchange = onchange; }

    public void setLabelValue(String labelValue) { this.labelValue = labelValue; }

    public void setWidthScale(String widthScale) { this.widthScale = widthScale; }

    public void setRequired(boolean required) { this.required = required; }

    // Delegates to the impl made in doStartTag, so nested tags must run inside this tag's body.
    public void addChild(MUISImpl impl) throws JspException {
        this.impl.addChild(impl);
    }

    public List<MUISImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

}
