/*
 * JSP tag for a sheet container that holds child controls. doStartTag creates the DOM id and impl,
 * resolves the four margins from the shared margin value, and rejects negative results. While the
 * body runs, nested tags such as MMenuBarTag register their impls through addChild. doEndTag
 * copies all settings into the impl and turns height and width into fixed or fill-parent modes. It
 * then hands the impl to an enclosing MTagI or, at top level, prints __genHTML and a deferred
 * script with genJS. release restores every field's default.
 */
package com.solvovex.framework.mobileTaglib.msheetContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * sheetContainer标签。用于生成一个sheetContainer控件。
 *
 */
public class MSheetContainerTag extends BodyTagSupport implements MTagI {
    private static final long serialVersionUID = 1L;
    private String name = null; // 名称

    private String height = null; // 高度

    private String width = null; // 宽度

    private String domID = null; // 在浏览器中生成的对应的div控件的id

    private MSheetContainerTagImpl impl = null;

    /**
     * -1 marks "not set": each side falls back to margin, and to 0 when margin is unset too.
     */
    private int margin = -1;

    private int marginTop = -1;

    private int marginRight = -1;

    private int marginBottom = -1;

    private int marginLeft = -1;

    private int minHeight = 0;

    public int doStartTag() throws JspException {
        domID = "dw_sheetcontainer_" + StringUtil.getUUID();
        if (name == null || "".equals(name)) {
            name = domID;
        }

        impl = new MSheetContainerTagImpl(); // 类个体实现

        // Example: margin=8, marginTop=2 gives top 2 and right, bottom and left 8; with neither
        // set, all four sides are 0.
        if (marginTop == -1) {
            if (margin == -1) {
                marginTop = 0;
            } else {
                marginTop = margin;
            }
        }
        if (marginRight == -1) {
            if (margin == -1) {
                marginRight = 0;
            } else {
                marginRight = margin;
            }
        }
        if (marginBottom == -1) {
            if (margin == -1) {
                marginBottom = 0;
            } else {
                marginBottom = margin;
            }
        }
        if (marginLeft == -1) {
            if (margin == -1) {
                marginLeft = 0;
            } else {
                marginLeft = margin;
            }
        }

        // Only a negative value other than -1 can reach here, e.g. marginLeft=-5, or margin=-3
        // with a side left unset; -1 itself always means unset.
        if (marginLeft < 0 || marginTop < 0 || marginRight < 0
                || marginBottom < 0) {
            throw new JspException("对名为【" + this.name + "】的标签【"
                    + this.getClass().getName() + "】指定的外边距属性不能为负值，"
                    + "请检查标签属性是否配置正确!");
        }
        // The body is evaluated once so nested tags run and call addChild. doAfterBody's SKIP_BODY
        // stops repetition, and the buffered body text is never written out.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            /*
             * 设置基本属性
             */
            impl.setName(name);
            impl.setHeight(height);
            impl.setWidth(width);
            impl.setDomID(domID);
            impl.setMarginBottom(marginBottom);
            impl.setMarginLeft(marginLeft);
            impl.setMarginRight(marginRight);
            impl.setMarginTop(marginTop);
            impl.setMinHeight(minHeight);
            // 设置高度模式
            if (height != null && !"".equals(height)) { // 不为空，高度为固定内容高度
                // Example: "120px" becomes "120", giving heightMode 0 and content height 120. A
                // non-numeric value makes parseInt throw NumberFormatException, which the catch
                // below reports.
                if (height.indexOf("px") > -1) {
                    // 去掉末尾的px,以免转为数值报错
                    height = height.substring(0, height.length() - 2);
                }
                impl.setHeightMode(0);
                impl.setFixContentHeight(Integer.parseInt(height));
            } else {
                // 为空，高度为填充父容器高度
                impl.setHeightMode(2);
            }
            // 设置宽度模式
            if (width != null && !"".equals(width)) {
                if (width.indexOf("px") > -1) {
                    // 去掉末尾的px,以免转为数值报错
                    width = width.substring(0, width.length() - 2);
                }
                impl.setWidthMode(0);
                // Example: width "300" is parsed as is, giving widthMode 0 and fixed content width
                // 300.
                impl.setFixContentWidth(Integer.parseInt(width));
            } else {
                impl.setWidthMode(2);
            }

            impl.setTagType(4);
            MTagI parent = (MTagI) getParent();
            if (parent != null) {
                parent.addChild(impl);
            } else {
                /*
                 * 如果本tag就是顶级tag，则输出HTML和初始化js
                 */
                this.pageContext.getOut().println(impl.__genHTML());
                this.pageContext.getOut().println(
                        "<script type=\"text/javascript\" defer=\"defer\">");
                this.pageContext.getOut().println(impl.genJS());
                this.pageContext.getOut().println("</script>");
            }
            this.release();
        } catch (Exception ex) {
            JspExceptionHandler.HandleJspException(pageContext, ex);
            throw new JspException(ex);
        }
        return EVAL_PAGE;
    }

    /**
     * Restores the same sentinels as the field initializers, so the margin fallback in the next
     * doStartTag behaves as on first use.
     */
    public void release() {
        super.release();
        name = null;
        height = null;
        width = null;
        domID = null;
        impl = null;
        margin = -1;
        marginTop = -1;
        marginRight = -1;
        marginBottom = -1;
        marginLeft = -1;
        minHeight = 0;
    }

    /**
     * Called by nested tags during the body; impl exists from doStartTag until release in
     * doEndTag.
     */
    public void addChild(MImpl tagImpl) throws JspException {
        impl.addChild(tagImpl);
    }

    public List<MImpl> getChildren() throws JspException {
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

    /**
     * Any impl set here is replaced when doStartTag creates a new one.
     */
    public void setImpl(MSheetContainerTagImpl impl) {
        this.impl = impl;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    /**
     * @param margin
     *            设置外边距
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * 设置最小高度值（以像素为单位）
     *
     * @param minHeight
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

}
