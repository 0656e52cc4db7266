/*
 * JSP body tag for a list panel container. doStartTag creates the impl and a DOM id, nested column
 * tags register through addChild while the body is evaluated, and doEndTag converts the height and
 * width attributes into layout modes before attaching the impl to the enclosing tag. release
 * clears every field including the impl, so addChild and getChildren work only between the start
 * and end tags.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIListPanelTag extends BodyTagSupport implements MUISTagI {
    private static final long serialVersionUID = 1L;
    private String name = null;
    private String height = null;
    private String width = null;
    private String onclick = null;

    private String domID = null;
    private MUIListPanelTagImpl impl = null;

    @Override
    public int doStartTag() throws JspException {
        domID = "mui_listview_" + StringUtil.getUUID();
        //如果name没有指定，则等于domID
        if (name == null || "".equals(name))
            name = domID;
        impl = new MUIListPanelTagImpl();

        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        impl.setDomID(domID);
        impl.setName(name);
        // The raw attribute strings, such as "200px", go to the impl before the unit is stripped
        // below.
        impl.setHeight(height);
        impl.setWidth(width);
        impl.setOnclick(onclick);

        impl.setTagType(0);

        //设置高度
        if ("fit".equals(height)) {
            //如果是fit，设置成fit
            impl.setHeightMode(1);
        } else if ((height == null) || ("".equals(height))) {
            //没设置高度，按照默认处理
            impl.setHeightMode(2);
        } else {
            // The last two characters are dropped whenever "px" appears anywhere, and parseInt
            // then needs an integer, so "50%" throws NumberFormatException.
            if (height.indexOf("px") > -1) {
                //去掉px
                height = height.substring(0, height.length() - 2);
            }

            //设置成固定
            impl.setHeightMode(0);
            impl.setFixContentHeight(Integer.parseInt(height));
        }
        //设置宽度
        if ("fit".equals(width)) {
            //如果是fit，设置成fit
            impl.setWidthMode(1);
        } else if ((width == null) || ("".equals(width))) {
            //没设置宽度，按照默认处理
            impl.setWidthMode(2);
        } else {
            // Same rules as height: "fit" gives mode 1, empty gives mode 2, and "120px" or "120"
            // gives a fixed width of 120 in mode 0.
            if (width.indexOf("px") > -1) {
                //去掉px
                width = width.substring(0, width.length() - 2);
            }
            //设置成固定
            impl.setWidthMode(0);
            impl.setFixContentWidth(Integer.parseInt(width));
        }

        // The parent must implement MUISTagI, or the cast throws ClassCastException.
        MUISTagI parent = (MUISTagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);

        // The parent now holds the impl, so this handler drops its reference along with the
        // attributes.
        release();

        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        name = null;
        height = null;
        width = null;
        onclick = null;

        domID = null;
        impl = null;
    }

    @Override
    public void addChild(MUISImpl tagImpl) throws JspException {
        impl.addChild(tagImpl);
    }

    @Override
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
