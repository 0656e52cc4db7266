/*
 * JSP body tag for a tabula list. doStartTag makes a unique domID, uses it as the default name and
 * creates a fresh MUIListTabulaTagImpl. Nested tags evaluated in the buffered body register their
 * impls through addChild. doEndTag copies the attributes onto the impl, turns height and width
 * into size modes, runs init and hands the impl to the enclosing tag, then resets this instance.
 * addChild and getChildren reach the impl made in doStartTag, so they only work between doStartTag
 * and doEndTag.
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
public class MUIListTabulaTag extends BodyTagSupport implements MUISTagI {
    private static final long serialVersionUID = 1L;
    private String name = null;
    private String height = null;

    private String width = null;

    private String onclick = null;

    private String domID = null;

    // Created fresh in each doStartTag and set back to null by release.
    private MUIListTabulaTagImpl impl = null;

    public MUIListTabulaTag() {

    }

    public int doStartTag() throws JspException {
        //生成domID
        domID = "mui_listview_" + StringUtil.getUUID();

        // An attribute left out or set to "" falls back to the generated domID, so every list has
        // a name.
        if (name == null || "".equals(name)) {
            name = domID;
        }

        impl = new MUIListTabulaTagImpl();

        // Buffered body evaluation lets the nested column tags run and call addChild before
        // doEndTag.
        return BodyTag.EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        impl.setDomID(domID);
        impl.setName(name);
        // The impl receives the raw attribute, e.g. "120px"; the parsing below changes only this
        // field afterwards, so only fixContentHeight gets the bare number.
        impl.setHeight(height);
        impl.setWidth(width);
        impl.setOnclick(onclick);
        // Tag type 2 makes calculateListViewSImplWidth share this list's width among its visible
        // children by their width modes.
        impl.setTagType(2);

        // 高度模式：fit 为 1，未配置为 2，固定值为 0
        if ("fit".equals(height)) {
            impl.setHeightMode(1);
        } else if (height == null || "".equals(height)) {
            impl.setHeightMode(2);
        } else {
            // Drops the last two characters whenever "px" occurs, so "120px" becomes "120" and
            // parses to 120; a value such as "50%" reaches Integer.parseInt unchanged and throws
            // NumberFormatException.
            if (height.indexOf("px") > -1) {
                height = height.substring(0, height.length() - 2);
            }
            impl.setHeightMode(0);
            impl.setFixContentHeight(Integer.parseInt(height));
        }

        // Width follows the same mapping as height: "fit" gives mode 1, absent or empty gives mode
        // 2, a number gives mode 0 with fixContentWidth.
        if ("fit".equals(width)) {
            impl.setWidthMode(1);
        } else if (width == null || "".equals(width)) {
            impl.setWidthMode(2);
        } else {
            if (width.indexOf("px") > -1) {
                width = width.substring(0, width.length() - 2);
            }
            impl.setWidthMode(0);
            impl.setFixContentWidth(Integer.parseInt(width));
        }

        // Runs after the body, so every nested child has already been added when init sets their
        // display type.
        impl.init();

        MUISTagI parent = (MUISTagI) getParent();

        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        parent.addChild(impl);
        // Clears the fields so a reused tag instance starts its next use without this list's
        // attributes.
        release();

        return Tag.EVAL_PAGE;
    }


    public void release() {
        super.release();
        name = null;
        height = null;
        width = null;
        onclick = null;
        domID = null;
        impl = null;
    }

    public void addChild(MUISImpl tagImpl) throws JspException {
        impl.addChild(tagImpl);
    }

    public List<MUISImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }
}
