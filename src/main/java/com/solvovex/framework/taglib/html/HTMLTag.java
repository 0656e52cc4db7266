/*
 * Wraps arbitrary markup in a sized HTMLTagImpl. The body is buffered, and at the end tag its text
 * becomes the impl's inner HTML. The height attribute chooses the height mode and the width mode
 * is always 2. The impl is then added to the enclosing STagI tag, and release clears all fields.
 */
package com.solvovex.framework.taglib.html;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/*
 * 浏览器内复杂元素标签
 */
public class HTMLTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String name = null;

    @BizSceneTagAttr
    private String height = null;

    private String domID = null;

    private HTMLTagImpl impl = null;

    public HTMLTag() {

    }

    public int doStartTag() throws JspException {
        domID = "dw_diy_" + StringUtil.getUUID();
        if (name == null || "".equals(name)) {
            name = domID;
        }
        impl = new HTMLTagImpl();
        // Buffering lets doEndTag read the body as a string instead of writing it straight to the
        // page.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        impl.setName(name);
        impl.setDomID(domID);
        impl.setHeight(height);
        // A tag with an empty body gets no body content from the container, so this is null in
        // that case.
        if(getBodyContent()!=null)
        {
            impl.setInnerHTML(getBodyContent().getString());;
        }
        impl.setTagType(1);

        // "fit" and empty heights share mode 2; anything else is a fixed height: "120px" loses its
        // last two characters and becomes 120, "80" parses directly, and text such as "auto"
        // throws NumberFormatException.
        if ("fit".equals(height)) {
            impl.setHeightMode(2);
        } else if (height == null || "".equals(height)) {
            impl.setHeightMode(2);
        } else {
            if (height.indexOf("px") > -1) {
                height = height.substring(0, height.length() - 2);// 去除后面的px
            }
            impl.setHeightMode(0);
            impl.setFixContentHeight(Integer.parseInt(height));
        }
        impl.setWidthMode(2);

        STagI parent = (STagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);

        impl.attachBizSceneTagInfo(this);

        // 释放资源
        release();
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        this.name = null;
        this.height = null;
        this.domID = null;
        this.impl = null;
    }

    public void addChild(SImpl tagImpl) throws JspException {

    }

    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Writes to the impl directly, so it only takes effect after doStartTag, and body content set
     * in doEndTag replaces it.
     */
    public void setInnerHTML(String innerHTML) {
        this.impl.setInnerHTML(innerHTML);
    }
}
