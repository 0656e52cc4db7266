/*
 * JSP tag that builds a fixed-height, full-width menu bar control. doStartTag makes a unique DOM
 * id, uses it as the name when none is given, creates a fresh MMenuBarTagImpl and skips the body.
 * doEndTag configures that impl and either hands it to an enclosing MTagI tag, or, at top level,
 * prints the HTML followed by a deferred script holding the init JS. release then clears every
 * field so a reused handler starts without values from this use.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * menuBar标签。用于生成一个menuBar控件。
 *
 */
public class MMenuBarTag extends BodyTagSupport implements MTagI {
    private static final long serialVersionUID = 1L;
    private String domID = null; // 在浏览器中生成的对应的menuBar控件的id

    private String name; // 名称

    private String container;
    private MMenuBarTagImpl impl = null; // 类个体实现
    /**
     * Pixel content height passed to the impl together with heightMode 0, so every menu bar gets
     * the same fixed height.
     */
    private static final int MENU_BAR_HEIGHT = 54;

    public MMenuBarTag() {
        this.name = null;
        this.container = null;
    }

    public int doStartTag() throws JspException {
        // A UUID suffix keeps ids distinct when several menu bars appear on one page.
        domID = "mmenubar_" + StringUtil.getUUID();
        if (name == null || "".equals(name)) {
            name = domID;
        }
        this.impl = new MMenuBarTagImpl();
        // SKIP_BODY means any content between the tags is never evaluated.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            /*
             * 设置基本属性
             */
            impl.setDomID(domID);
            impl.setName(name);
            impl.setContainer(container);
            // 固定内容高度
            impl.setHeightMode(0);
            impl.setFixContentHeight(MENU_BAR_HEIGHT);
            impl.setBorderTop(1);
            impl.setTagType(1);
            // 宽度填充父容器
            impl.setWidthMode(2);
            // An enclosing tag that does not implement MTagI makes this cast throw
            // ClassCastException, which the catch below reports.
            MTagI parent = (MTagI) getParent();
            if (parent != null) {
                parent.addChild(impl);
            } else {
                /*
                 * 如果本tag就是顶级tag，则输出HTML和初始化js
                 */
                this.pageContext.getOut().println(impl.genHTML());
                this.pageContext.getOut().println(
                        "<script type=\"text/javascript\" defer=\"defer\">");
                this.pageContext.getOut().println(impl.genJS());
                this.pageContext.getOut().println("</script>");
            }
            // Nulls impl too, so addChild is only usable between doStartTag and this point.
            this.release();
        } catch (Exception ex) {
            // The error is first reported through the page context, then rethrown wrapped as
            // JspException so the page still fails.
            JspExceptionHandler.HandleJspException(pageContext, ex);
            throw new JspException(ex);
        }
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        this.domID = null;
        this.impl = null;
        this.name = null;
        this.container = null;
    }

    public List<MImpl> getChildren() throws JspException {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * Valid only while impl is set, from doStartTag until release in doEndTag.
     */
    public void addChild(MImpl impl) throws JspException {
        this.impl.addChild(impl);
    }
}
