/*
 * Is the JSP tag handler for a fieldset container: it turns the page's attributes into a
 * FieldSetTagImpl and hangs that object under the enclosing tag's implementation. doStartTag works
 * out the nesting level from the ancestors, creates the impl and a generated DOM id, and lets the
 * body run. Nested tags can therefore pass their own implementations in through addChild while the
 * impl exists. doEndTag copies the attributes onto the impl, adds it to the parent, and then calls
 * release, which drops the impl and resets the fields. addChild and getChildren therefore work
 * only between those two calls.
 */
package com.solvovex.framework.taglib.FieldSet;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.tab.TabTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class FieldSetTag extends BodyTagSupport implements STagI
{

    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String name;

    @BizSceneTagAttr
    private int marginTop;

    @BizSceneTagAttr
    private int marginRight;

    @BizSceneTagAttr
    private int marginBottom;

    @BizSceneTagAttr
    private int marginLeft;

    private String domID;

    private FieldSetTagImpl impl = null;

    @BizSceneTagAttr
    private boolean hidden;

    @BizSceneTagAttr
    private String labelValue;

    @BizSceneTagAttr
    private boolean expandable;

    @BizSceneTagAttr
    private int level;

    @BizSceneTagAttr
    private int minHeight;

    @BizSceneTagAttr
    private String href;

    @BizSceneTagAttr
    private String hrefJS;

    @BizSceneTagAttr
    private boolean collapsed;

    /**
     * These defaults must match the ones release() restores, since a reused handler starts from
     * whatever release left.
     */
    public FieldSetTag()
    {
        super();
        name = null;
        marginTop = 10;
        marginRight = 10;
        marginBottom = 10;
        marginLeft = 10;
        domID = null;
        hidden = false;
        labelValue = "";
        expandable = true;
        level = 1;
        minHeight = 62;
        href = null;
        hrefJS = null;
        collapsed = false;

    }

    public int doStartTag() throws JspException
    {
        // The level comes from the nearest FieldSet, Panel or Body ancestor. Other tags in between
        // are skipped. It is worked out here, because an enclosing FieldSet has already started
        // while its own end has not run yet.
        int parentLevel = 0;
        Tag pTag = this.getParent();
        for (; pTag != null; pTag = pTag.getParent())
        {
            if (pTag instanceof FieldSetTag)
            {
                parentLevel = ((FieldSetTag) pTag).getLevel();
                break;
            }
            else if (pTag instanceof PanelTag)
            {
                parentLevel = ((PanelTag) pTag).getLevel();
                break;
            }
            else if (pTag instanceof BodyTag)
            {
                parentLevel = ((BodyTag) pTag).getLevel();
                break;
            }

        }

        // The walk restarts from the direct parent. When a level was found above, pTag stays at
        // that direct parent and the TabTag search below is skipped.
        pTag = this.getParent();

        if (parentLevel == 0)
        {
            // 如果其父容器等级是0，则需要查看祖先控件中是否有标签页
            for (; pTag != null; pTag = pTag.getParent())
            {
                if (pTag instanceof TabTag)
                {
                    // Example: a FieldSet inside a TabTag whose nearest Body reports level 0 gets
                    // parentLevel 1, so it becomes level 2 and is drawn as a nested fieldset.
                    parentLevel = 1;
                    break;
                }
            }

        }

        // Example: a fieldset under a level-0 body becomes level 1, one inside it becomes level 2,
        // and a third fieldset inside that one sees parentLevel 2 and fails here.
        if (parentLevel == 2)
        {
            throw new JspException("FieldSet标签最多只能嵌套两层");
        }
        level = parentLevel + 1;

        // pTag is a TabTag in two cases: the search above broke on one, or a level was found and
        // the direct parent is a tab. Either way the side margins become zero. If the search ran
        // to the end, pTag is null and this test fails.
        if (pTag instanceof TabTag)
        {
            marginLeft = 0;
            marginRight = 0;
        }

        try
        {
            impl = new FieldSetTagImpl();
            // A fresh UUID on every start keeps DOM ids distinct on the page. A missing or empty
            // name falls back to that id, so the rendered name attribute is never empty.
            domID = "dw_fieldSet_" + StringUtil.getUUID();
            if (name == null || "".equals(name))
            {
                name = domID;
            }
            impl.setBorderLeft(1);
            impl.setBorderRight(1);
            impl.setBorderTop(1);
            impl.setBorderBottom(1);
            impl.setMinHeight(minHeight);

            // The body is included directly, which runs nested tags while impl exists so their end
            // tags can reach this tag's addChild.
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(this.pageContext, e);
            // The handler sees the error first, and the exception is then rethrown wrapped so the
            // page still fails.
            throw new JspException(e);
        }
    }

    public int doAfterBody() throws JspException
    {
        // The body is evaluated once, with no repeat pass.
        return Tag.SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        impl.setName(name);
        impl.setDomID(domID);
        impl.setMarginBottom(marginBottom);
        impl.setMarginLeft(marginLeft);
        impl.setMarginRight(marginRight);
        impl.setMarginTop(marginTop);
        impl.setHidden(hidden);
        impl.setExpandable(expandable);
        impl.setLabelValue(labelValue);

        impl.setHasTag(true);
        impl.setHref(href);
        impl.setHrefJS(hrefJS);
        impl.setCollapsed(collapsed);

        // A hidden fieldset gets mode 0 with a fixed height and width of zero. Otherwise the
        // height and width mode codes 1 and 2 are passed on for SImpl to use.
        if (hidden == true)
        {
            impl.setHeightMode(0);
            impl.setFixContentHeight(0);
            impl.setWidthMode(0);
            impl.setFixContentWidth(0);
        }
        else
        {
            impl.setHeightMode(1);
            impl.setWidthMode(2);
        }

        impl.setTagType(6);
        // The cast comes before the null test. A null parent passes the cast and is reported by
        // the message below, while a parent that does not implement STagI raises
        // ClassCastException instead.
        STagI parent = (STagI) this.getParent();

        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        // The level was worked out in doStartTag.
        impl.setLevel(level);

        parent.addChild(impl);

        // Runs before release(), so this tag still holds the page's attribute values when it is
        // handed over.
        impl.attachBizSceneTagInfo(this);

        // Clears all state, including impl, so the instance carries nothing into its next use.
        this.release();
        return Tag.EVAL_PAGE;
    }

    public void release()
    {
        super.release();
        impl = null;
        name = null;
        marginTop = 10;
        marginRight = 10;
        marginBottom = 10;
        marginLeft = 10;
        domID = null;
        hidden = false;
        labelValue = "";
        expandable = true;
        minHeight = 62;
        level = 1;
        href = null;
        hrefJS = null;
        collapsed = false;
    }

    /**
     * Delegates to impl, so it throws NullPointerException if called before doStartTag or after
     * doEndTag has released it.
     */
    public void addChild(SImpl tagImpl) throws JspException
    {
        impl.addChild(tagImpl);

    }

    public List<SImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }

    public void setMarginRight(int marginRight)
    {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom)
    {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft)
    {
        this.marginLeft = marginLeft;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getMinHeight()
    {
        return minHeight;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public String getHrefJS()
    {
        return hrefJS;
    }

    public void setHrefJS(String hrefJS)
    {
        this.hrefJS = hrefJS;
    }

    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

}
