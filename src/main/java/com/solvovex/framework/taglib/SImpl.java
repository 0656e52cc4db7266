/*
 * Base of a tree of render objects sized in two top-down passes. handleWidth fixes each element's
 * box and content width from what its parent offers and passes the content width to its children.
 * handleHeight then does the same for heights. Subclasses supply the HTML, script and natural
 * content size. The base adds margins, borders and padding, applies minimums, and splits leftover
 * width among default inline children and leftover height among default block children. toJSON
 * then exports the computed sizes, plus any tag attributes gathered by attachBizSceneTagInfo.
 */
package com.solvovex.framework.taglib;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面标签库的渲染基类：每个XxxTag标签生成一个SImpl子类对象，加入父标签的impl中，
 * 由最外层的Body标签统一进行宽度、高度布局计算后，生成HTML和JS。
 * 
 * 尺寸模式（heightMode/widthMode）：0 固定值（fixContentHeight/fixContentWidth），1 自适应（calculateHeight/calculateWidth），
 * 2 缺省（占满父容器分配的空间）。
 * box尺寸 = 内容尺寸 + 内边距 + 边框 + 外边距。
 */
public abstract class SImpl implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by addChild on the parent; an element that was never added keeps null.
     */
    private SImpl parent = null;

    /**
     * Kept in insertion order. Both layout passes visit children in this order, and getChildren
     * returns this list itself.
     */
    private ArrayList<SImpl> children = new ArrayList<SImpl>();

    // 标签类型：0 布局容器，1 内嵌标签，2/4/6 其他容器（grid、list、fieldset等）
    private int tagType = 0;

    // 显示方式：0 行内（水平布局中），1 块
    private int displayType = 1;

    /**
     * Only toJSON uses this. Layout here ignores it, so a hidden element still takes its share of
     * space.
     */
    private boolean hidden = false;

    /**
     * Both start at 2, so an element fills what its parent gives unless setHeightMode or
     * setWidthMode changes that. Any value outside 0 to 2 makes handleHeight or handleWidth throw.
     */
    private int heightMode = 2;
    private int widthMode = 2;

    private int fixContentHeight = 0;
    private int fixContentWidth = 0;

    /**
     * Minimums apply to the whole box, margins included, not to the content, because they are
     * compared after the extras are added.
     */
    private int minHeight = 0;
    private int minWidth = 0;

    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int marginLeft = 0;

    private int borderTop = 0;
    private int borderRight = 0;
    private int borderBottom = 0;
    private int borderLeft = 0;

    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;

    /**
     * These hold the results of the layout passes and are 0 until handleWidth and handleHeight
     * run. contentWidth and contentHeight never go below 0.
     */
    private int boxWidth = 0;
    private int boxHeight = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;

    // 业务场景还原信息
    private String bizSceneTagName = null;
    /**
     * Filled together by attachBizSceneTagInfo. toJSON writes both only when the name is set.
     */
    private JSONObject bizSceneTagAttrs = null;

    public SImpl()
    {
        super();
    }

    public abstract void init() throws JspException;

    public abstract String genHTML() throws JspException;

    public abstract String genJS() throws JspException;

    /**
     * 自适应时内容区需要的高度
     */
    public abstract int calculateHeight() throws JspException;

    /**
     * 自适应时内容区需要的宽度
     */
    public abstract int calculateWidth() throws JspException;

    /**
     * 初始化后执行的JS，一般交给父元素，由最外层元素统一管理
     */
    public abstract void addAfterInitJS(String afterInitJS) throws JspException;

    /**
     * A null child is ignored. The child's parent link is overwritten to point here.
     */
    public void addChild(SImpl child)
    {
        if (child == null)
            return;
        child.parent = this;
        children.add(child);
    }

    /**
     * Returns the live list, so changes to it change this element's children directly.
     */
    public List<SImpl> getChildren() throws JspException
    {
        return children;
    }

    public SImpl getParent()
    {
        return parent;
    }

    // 水平方向的内边距、边框、外边距之和
    private int getHorizontalExtra()
    {
        // For example, margins 5 and 5, borders 1 and 1 and padding 2 and 2 give 16.
        return marginLeft + marginRight + borderLeft + borderRight + paddingLeft + paddingRight;
    }

    // 垂直方向的内边距、边框、外边距之和
    private int getVerticalExtra()
    {
        return marginTop + marginBottom + borderTop + borderBottom + paddingTop + paddingBottom;
    }

    /**
     * 本元素需要的box高度：固定模式为固定内容高度，其他模式为计算的内容高度，再加上边距，不小于最小高度。
     */
    public int getNeedBoxHeight() throws JspException
    {
        int need;
        // Fixed content 100 with vertical extras of 16 needs 116; with minHeight 120 the result is
        // 120.
        if (heightMode == 0)
            need = fixContentHeight + getVerticalExtra();
        else
            need = calculateHeight() + getVerticalExtra();
        if (need < minHeight)
            need = minHeight;
        return need;
    }

    /**
     * 本元素需要的box宽度
     */
    public int getNeedBoxWidth() throws JspException
    {
        // Modes 1 and 2 both call calculateWidth here, so even a default-mode element reports its
        // natural width when asked for its need.
        int need;
        if (widthMode == 0)
            need = fixContentWidth + getHorizontalExtra();
        else
            need = calculateWidth() + getHorizontalExtra();
        if (need < minWidth)
            need = minWidth;
        return need;
    }

    /**
     * 根据父容器分配的宽度确定本元素的box宽度和内容宽度，并向子元素分配宽度。
     * 
     * @param availableBoxWidth 父容器可分配给本元素的宽度
     */
    public void handleWidth(int availableBoxWidth) throws JspException
    {
        // Modes 0 and 1 ignore availableBoxWidth and take their own need, which may be wider than
        // the parent offered.
        if (widthMode == 0 || widthMode == 1)
        {
            boxWidth = getNeedBoxWidth();
        }
        else if (widthMode == 2)
        {
            // Default mode takes all the offered width but never less than minWidth. An offer of
            // 300 with horizontal extras of 20 leaves a content width of 280 for the children.
            boxWidth = Math.max(availableBoxWidth, minWidth);
        }
        else
        {
            throw new JspException("标签【" + this.getClass().getName() + "】宽度类型【" + widthMode + "】，未正确初始化!");
        }
        if (boxWidth < 0)
            boxWidth = 0;
        contentWidth = Math.max(boxWidth - getHorizontalExtra(), 0);
        // Children are laid out only after this element's content width is known, so one call on
        // the root sizes the whole subtree.
        handleChildrenWidth(contentWidth);
    }

    /**
     * 向子元素分配宽度：块元素占满内容宽度；行内元素中，固定和自适应的按需，缺省的平分剩余宽度。
     */
    protected void handleChildrenWidth(int width) throws JspException
    {
        // First pass over inline children: sum the needs of fixed and adaptive ones and count the
        // default ones. Block children are not counted.
        int used = 0;
        int defaultCount = 0;
        for (SImpl child : children)
        {
            if (child.displayType == 0)
            {
                if (child.widthMode == 2)
                    defaultCount++;
                else
                    used += child.getNeedBoxWidth();
            }
        }
        // Leftover width is split evenly and the remainder dropped. Width 301, used 100 and two
        // default children give 201 / 2 = 100 each. If needs exceed the width, default children
        // get 0.
        int share = defaultCount > 0 ? Math.max(width - used, 0) / defaultCount : 0;
        for (SImpl child : children)
        {
            // Block children and fixed or adaptive inline children are all offered the full width;
            // fixed and adaptive ones ignore it and size themselves.
            if (child.displayType == 0 && child.widthMode == 2)
                child.handleWidth(share);
            else
                child.handleWidth(width);
        }
    }

    /**
     * 根据父容器分配的高度确定本元素的box高度和内容高度，并向子元素分配高度。宽度须先处理。
     * 
     * @param availableBoxHeight 父容器可分配给本元素的高度
     */
    public void handleHeight(int availableBoxHeight) throws JspException
    {
        if (heightMode == 0 || heightMode == 1)
        {
            boxHeight = getNeedBoxHeight();
        }
        else if (heightMode == 2)
        {
            // Same rules as handleWidth, using the vertical extras and minHeight.
            boxHeight = Math.max(availableBoxHeight, minHeight);
        }
        else
        {
            throw new JspException("标签【" + this.getClass().getName() + "】高度类型【" + heightMode + "】，未正确初始化!");
        }
        if (boxHeight < 0)
            boxHeight = 0;
        contentHeight = Math.max(boxHeight - getVerticalExtra(), 0);
        handleChildrenHeight(contentHeight);
    }

    /**
     * 向子元素分配高度：行内元素占满内容高度；块元素中，固定和自适应的按需，缺省的平分剩余高度。
     */
    protected void handleChildrenHeight(int height) throws JspException
    {
        int used = 0;
        int defaultCount = 0;
        for (SImpl child : children)
        {
            // Mirrors the width split with the roles swapped. Any displayType other than 0 counts
            // as block here and shares the leftover height, while inline children get the full
            // content height.
            if (child.displayType != 0)
            {
                if (child.heightMode == 2)
                    defaultCount++;
                else
                    used += child.getNeedBoxHeight();
            }
        }
        // For example, height 500, one fixed block child needing 116 and two default ones give
        // (500 - 116) / 2 = 192 each.
        int share = defaultCount > 0 ? Math.max(height - used, 0) / defaultCount : 0;
        for (SImpl child : children)
        {
            if (child.displayType != 0 && child.heightMode == 2)
                child.handleHeight(share);
            else
                child.handleHeight(height);
        }
    }

    /**
     * 收集标签中标注了@BizSceneTagAttr的属性，用于业务场景还原。
     */
    public void attachBizSceneTagInfo(Object tag)
    {
        // A null tag leaves any earlier scene info untouched.
        if (tag == null)
            return;
        try
        {
            JSONObject attrs = new JSONObject();
            Class<?> clazz = tag.getClass();
            // Walks from the tag's own class up to, but not into, Object, so inherited annotated
            // fields are included.
            while (clazz != null && clazz != Object.class)
            {
                Field[] fields = clazz.getDeclaredFields();
                for (int i = 0; i < fields.length; i++)
                {
                    Field field = fields[i];
                    // Skips fields without the annotation and names already taken, so a subclass
                    // field shadows a superclass field of the same name.
                    if (field.getAnnotation(BizSceneTagAttr.class) == null || attrs.has(field.getName()))
                        continue;
                    // This lets private fields be read. Null values are left out of the JSON.
                    field.setAccessible(true);
                    Object value = field.get(tag);
                    if (value != null)
                        attrs.put(field.getName(), value);
                }
                clazz = clazz.getSuperclass();
            }
            // The name and attributes are set only after the whole walk succeeds. On failure the
            // exception is rethrown unchecked and the old values stay.
            this.bizSceneTagName = tag.getClass().getName();
            this.bizSceneTagAttrs = attrs;
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 布局信息的JSON，交给客户端布局器
     */
    public String toJSON() throws JspException
    {
        try
        {
            JSONObject json = new JSONObject();
            // Sends both the inputs and the results of the two layout passes, so the client works
            // from the same numbers.
            json.put("tagType", tagType);
            json.put("displayType", displayType);
            json.put("hidden", hidden);
            json.put("heightMode", heightMode);
            json.put("widthMode", widthMode);
            json.put("fixContentHeight", fixContentHeight);
            json.put("fixContentWidth", fixContentWidth);
            json.put("minHeight", minHeight);
            json.put("minWidth", minWidth);
            json.put("marginTop", marginTop);
            json.put("marginRight", marginRight);
            json.put("marginBottom", marginBottom);
            json.put("marginLeft", marginLeft);
            json.put("borderTop", borderTop);
            json.put("borderRight", borderRight);
            json.put("borderBottom", borderBottom);
            json.put("borderLeft", borderLeft);
            json.put("paddingTop", paddingTop);
            json.put("paddingRight", paddingRight);
            json.put("paddingBottom", paddingBottom);
            json.put("paddingLeft", paddingLeft);
            json.put("boxWidth", boxWidth);
            json.put("boxHeight", boxHeight);
            json.put("contentWidth", contentWidth);
            json.put("contentHeight", contentHeight);
            // Scene info is present only after attachBizSceneTagInfo has run on a non-null tag.
            if (bizSceneTagName != null)
            {
                json.put("bizSceneTagName", bizSceneTagName);
                json.put("bizSceneTagAttrs", bizSceneTagAttrs);
            }
            return json.toString();
        }
        catch (JSONException e)
        {
            // JSON errors surface as JspException, the type the render methods declare.
            throw new JspException(e);
        }
    }

    public int getTagType()
    {
        return tagType;
    }

    public void setTagType(int tagType)
    {
        this.tagType = tagType;
    }

    public int getDisplayType()
    {
        return displayType;
    }

    public void setDisplayType(int displayType)
    {
        this.displayType = displayType;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public int getHeightMode()
    {
        return heightMode;
    }

    public void setHeightMode(int heightMode)
    {
        this.heightMode = heightMode;
    }

    public int getWidthMode()
    {
        return widthMode;
    }

    public void setWidthMode(int widthMode)
    {
        this.widthMode = widthMode;
    }

    public void setFixContentHeight(int fixContentHeight)
    {
        this.fixContentHeight = fixContentHeight;
    }

    public void setFixContentWidth(int fixContentWidth)
    {
        this.fixContentWidth = fixContentWidth;
    }

    public int getMinHeight()
    {
        return minHeight;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public void setMinWidth(int minWidth)
    {
        this.minWidth = minWidth;
    }

    public int getMarginTop()
    {
        return marginTop;
    }

    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }

    public int getMarginRight()
    {
        return marginRight;
    }

    public void setMarginRight(int marginRight)
    {
        this.marginRight = marginRight;
    }

    public int getMarginBottom()
    {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom)
    {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft()
    {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft)
    {
        this.marginLeft = marginLeft;
    }

    public int getBorderTop()
    {
        return borderTop;
    }

    public void setBorderTop(int borderTop)
    {
        this.borderTop = borderTop;
    }

    public int getBorderRight()
    {
        return borderRight;
    }

    public void setBorderRight(int borderRight)
    {
        this.borderRight = borderRight;
    }

    public int getBorderBottom()
    {
        return borderBottom;
    }

    public void setBorderBottom(int borderBottom)
    {
        this.borderBottom = borderBottom;
    }

    public int getBorderLeft()
    {
        return borderLeft;
    }

    public void setBorderLeft(int borderLeft)
    {
        this.borderLeft = borderLeft;
    }

    public int getPaddingTop()
    {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop)
    {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight()
    {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight)
    {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom()
    {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom)
    {
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingLeft()
    {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft)
    {
        this.paddingLeft = paddingLeft;
    }

    public int getBoxWidth()
    {
        return boxWidth;
    }

    public int getBoxHeight()
    {
        return boxHeight;
    }

    public int getContentWidth()
    {
        return contentWidth;
    }

    public int getContentHeight()
    {
        return contentHeight;
    }
}
