/*
 * Handles a layout cell in a JSP page that groups nested form elements side by side. doStartTag
 * creates a CellTagImpl and picks up the data source name of the enclosing form. The body then
 * adds child impls through addChild. doEndTag looks up the data source, hands it and the
 * attributes to the impl, attaches the impl to the parent STagI and resets this handler.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 单元格布局标签
 */
public class CellTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;

    /* 逻辑层 */
    private CellTagImpl impl;
    /* 设计时属性 */
    @BizSceneTagAttr
    private String dataSource;
    @BizSceneTagAttr
    private int colspan = 0;
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;
    @BizSceneTagAttr
    private String name = null;
    private String domID = null;

    /**
     * 构造函数
     */
    public CellTag() {
        this.impl = null;

        this.dataSource = null;
        this.colspan = 0;
        this.nextTagFollowed = false;
    }

    public int doEndTag() throws JspException {
        impl.setColspan(colspan);
        impl.setDomID(domID);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);

        // With no data source name, the impl keeps the empty DataStore it was built with.
        if (dataSource != null && !"".equals(dataSource)) {
            DataStore vds = null;
            // findAttribute searches page, request, session and application scope in that order. A
            // missing attribute, or one that is not a DataStore, sets the impl's data to null,
            // which makes it skip filling values.
            Object o = this.pageContext.findAttribute(dataSource);
            if (o instanceof DataStore) {
                vds = (DataStore) o;
            }
            impl.setData(vds);
        }

        /* 从父标签中获得逻辑层标签对象 */
        STagI parent = (STagI) getParent();

        /* 如果父标签是空，说明缺少body标签，抛出异常 */
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        // The enclosing tag must implement STagI, and it receives the impl before release() drops
        // this handler's reference to it.
        parent.addChild(impl);

        /* 交由BizSceneTagDesignTimeInfo设置元素对应的设计时属性到内部 */
        impl.attachBizSceneTagInfo(this);

        /* 释放资源 */
        this.release();

        return super.doEndTag();
    }

    public int doStartTag() throws JspException {
        /* 初始化配置属性 */
        if (this.domID == null || "".equals(this.domID)) {
            // An id given as an attribute is kept; otherwise a UUID-based one is made.
            this.domID = "__dw_sform_cell_" + StringUtil.getUUID();
        }
        this.impl = new CellTagImpl();

        /* 为动态生成的元素配置合适的colspan */
        if (this.colspan == 0) {
            // A cell spans 1 column unless a colspan is given.
            this.colspan = 1;
        }

        /* 查找当前表单标签中的数据源 */
        FormTag formTag = null;
        // The form is looked for only as parent or grandparent. When found, its data source name
        // replaces any dataSource value set earlier.
        if (this.getParent() instanceof FormTag) {
            formTag = (FormTag) this.getParent();
        } else {
            if (this.getParent().getParent() instanceof FormTag) {
                formTag = (FormTag) this.getParent().getParent();
            }
        }
        if (formTag != null) {
            this.dataSource = formTag.getDataSource();
        }

        return EVAL_BODY_INCLUDE;
    }

    /**
     * Clears the per-tag fields so the container can reuse this handler. Because impl is dropped,
     * addChild cannot be used again until the next doStartTag.
     */
    public void release() {
        super.release();

        this.name = null;
        this.domID = null;
        this.impl = null;

        this.dataSource = null;
    }

    /* setter/getter */
    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setName(String name) {
        this.name = name;
    }

	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		// Nested tags add their impls here while the body is evaluated; impl exists only between
		// doStartTag and release.
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
