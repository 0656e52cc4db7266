/*
 * JSP tag for a lane container. On start it creates a fresh domID, which also serves as the
 * default name, and a new impl. Nested tags then add their impls through addChild, which delegates
 * to that impl. On end it copies the attributes, turns height and width into fixed or automatic
 * size modes, and attaches the impl to an enclosing MTagI. Without such a parent it writes
 * full-size HTML and a deferred script itself. release then resets all state for the next use.
 */
package com.solvovex.framework.mobileTaglib.mlaneContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLaneContainerTag extends BodyTagSupport implements MTagI {
    private static final long serialVersionUID = 1L;
    private String name = null;        //LaneContainer的名字
    private String height = null;        //LaneContainer的高度
    private String width = null;        //LaneContainer的宽度
    private String domID = null;        //LaneContainer的domID
    private boolean showLaneSwitcher = false;    //LaneContainer是否显示分栏切换控件
    private MLaneContainerTagImpl impl = null;


    @Override
    public int doStartTag(
    ) throws JspException {
        // A new UUID-based id is generated on every use, so the id never carries over between
        // uses.
        domID = "dw_lanecontainer_" + StringUtil.getUUID();
        if (name == null || "".equals(name)) {
            name = domID;
        }
        impl = new MLaneContainerTagImpl();
        // The body is included so nested tags run while impl exists and can register children.
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doAfterBody(
    ) throws JspException {
        // The body is processed only once.
        return SKIP_BODY;
    }

    @Override
    public int doEndTag(
    ) throws JspException {
        try {
            impl.setName(name);
            impl.setHeight(height);
            impl.setWidth(width);
            impl.setDomID(domID);
            impl.setShowLaneSwitcher(showLaneSwitcher);
            //start====  高度和宽度设置   =====
            if (height != null && !"".equals(height)) {
                // Drops the last two characters whenever "px" occurs: "300px" gives fixed mode 0
                // with 300. A value that is not an integer, such as "50%", makes parseInt throw,
                // which is caught below.
                if (height.indexOf("px") > -1) {
                    height = height.substring(0, height.length() - 2);
                }
                impl.setHeightMode(0);
                impl.setFixContentHeight(Integer.parseInt(height));
            } else {
                // Without a height, mode 2 is used instead of a fixed size.
                impl.setHeightMode(2);
            }

            if (width != null && !"".equals(width)) {
                if (width.indexOf("px") > -1) {
                    width = width.substring(0, width.length() - 2);
                }
                impl.setWidthMode(0);
                impl.setFixContentWidth(Integer.parseInt(width));
            } else {
                impl.setWidthMode(2);
            }

            //end====  高度和宽度设置   =====
            impl.setTagType(1);
            // Any parent that is not an MTagI fails the cast and is reported through the catch
            // block.
            MTagI parent = (MTagI) getParent();
            if (parent != null) {
                parent.addChild(impl);
            } else {
                // At top level the 100% variant __genHTML is used in place of the content-sized
                // genHTML.
                pageContext.getOut().println(impl.__genHTML());
                pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
                pageContext.getOut().println(impl.genJS());
                pageContext.getOut().println("</script>");
            }
            // Clears the fields so a reused instance starts again from its defaults.
            release();
            return super.doEndTag();
        } catch (Exception e) {
            // The handler receives pageContext first; the exception is rethrown afterwards.
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    @Override
    public void release() {
        super.release();
        name = null;
        height = null;
        width = null;
        domID = null;
        showLaneSwitcher = false;
        impl = null;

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


    public void setShowLaneSwitcher(boolean showLaneSwitcher) {
        this.showLaneSwitcher = showLaneSwitcher;
    }

    @Override
    public void addChild(MImpl impl) throws JspException {
        // Needs doStartTag to have run, since impl is null before it and again after release.
        this.impl.addChild(impl);
    }


    @Override
    public List<MImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

}
