/*
 * Handles a button group in a JSP page. doStartTag gives the group a fresh DOM id and a new
 * ButtonsTagImpl. It also fills in defaults for name, colspan and level, then lets the body run so
 * nested tags add their impls to that impl through addChild. doEndTag copies the attributes onto
 * the impl and sets its size modes. It then attaches the impl to the enclosing STagI parent and
 * resets this handler with release, so the impl is what carries the group onward.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 按钮组标签
 */
public class ButtonsTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;

	/* 设计时属性 */
    @BizSceneTagAttr
    private String align = "right";

    /* 逻辑层 */
    private ButtonsTagImpl impl;

    /* 设计时属性 */
    @BizSceneTagAttr
    private int colspan = 0;
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;
    @BizSceneTagAttr
    private String name = null;
    private String domID = null;
    @BizSceneTagAttr
    private boolean hidden = false;
    /**
     * 0 means not set: doStartTag derives 1 or 2 from the parent tag. The impl then uses the value
     * for ext-theme sizing and writes it into its JSON.
     */
    private int level = 0;

    /**
     * 构造函数
     */
    public ButtonsTag() {
    }

    public int doEndTag() throws JspException {
        impl.setAlign(align);
        impl.setDomID(domID);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setColspan(colspan);
        impl.setHidden(hidden);
        impl.setLevel(level);
        
        // A hidden group gets zero size modes and zero fixed content sizes. A visible one gets
        // height mode 1 and width mode 2, and its fixed sizes are left to the impl.
        if (hidden) {
            impl.setHeightMode(0);
            impl.setFixContentHeight(0);
            
            impl.setWidthMode(0);
            impl.setFixContentWidth(0);
        } else {
            impl.setHeightMode(1);
            impl.setWidthMode(2);
        }

        /* 标记元素的类型 */
        impl.setTagType(1);

        /* 从父标签中获得逻辑层标签对象 */
        STagI parent = (STagI) getParent();

        /* 如果父标签是空，说明缺少body标签，抛出异常 */
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // The impl is handed to the parent before attachBizSceneTagInfo and release(), so the
        // parent receives it with all attributes applied even though this handler's fields are
        // reset right after.
        parent.addChild(impl);

        /* 交由BizSceneTagDesignTimeInfo设置元素对应的设计时属性到内部 */
        impl.attachBizSceneTagInfo(this);

        /* 释放资源 */
        this.release();

        // release() has already restored the attribute defaults, so a reused handler starts its
        // next tag from the initial values.
        return super.doEndTag();
    }

    /**
     * Every start makes a new UUID-based domID and a fresh impl. addChild and getChildren use that
     * impl, so they work only after this method has run.
     */
    public int doStartTag() throws JspException {
        /* 初始化配置属性 */
        this.domID = "dw_buttons_" + StringUtil.getUUID();
        this.impl = new ButtonsTagImpl();
        
        // An unnamed group takes its domID as its name, i.e. dw_buttons_ followed by the UUID.
        if(this.name == null || "".equals(this.name)){
        	this.name = this.domID;
        }

        /* 如果元素是隐藏的，设定colspan=0 */
        if (this.hidden) {
            // Forcing colspan to 0 sends a hidden group through the auto-colspan step below, so it
            // gets the same span as a group with no colspan given.
            this.colspan = 0;
        }

        /* 为动态生成的元素配置合适的colspan */
        if (this.colspan == 0) {
            // Under a FormTag the span is that form's column count. Under a CollapsibleBlockTag it
            // is the column count of the block's parent, cast to FormTag. Under any other parent
            // colspan stays 0.
            if (this.getParent() instanceof FormTag) {
                FormTag formTag = (FormTag) this.getParent();
                this.colspan = formTag.getColCount();
            } else if (this.getParent() instanceof CollapsibleBlockTag) {
                FormTag formTag = (FormTag) this.getParent()
                        .getParent();
                this.colspan = formTag.getColCount();
            }
        }

        /* 配置层级 */
        if (this.level == 0) {
            // Groups directly inside a form or a cell get level 2, all others level 1; any nonzero
            // level that was set is kept.
            if (this.getParent() instanceof FormTag || this.getParent() instanceof CellTag) {
                this.level = 2;
            } else {
                this.level = 1;
            }
        }

        // EVAL_BODY_INCLUDE evaluates the body so nested tags can register their impls through
        // addChild.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Restores the attribute defaults so the container can reuse this handler for another tag.
     * impl is not touched here, but doStartTag replaces it.
     */
    public void release() {
        super.release();

        this.align = "right";
        this.colspan = 0;
        this.nextTagFollowed = false;
        this.domID = null;
        this.name = null;
        this.hidden = false;
        this.level = 0;
    }

    /* setter/getter */
    public void setAlign(String align) {
        this.align = align;
    }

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
        // Delegates to the impl created in doStartTag; nested tags call this while the body is
        // evaluated.
        impl.addChild(tagImpl);
    }

    @Override
    public List<SImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    /**
	 * 返回参数 level 的值
	 * @return level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 设置 level
	 * @param level : level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
    
}
