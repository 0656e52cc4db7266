/*
 * Renders a fieldset container from the values FieldSetTag copies in: a bordered outer block with
 * a title bar, optional link text and an expand button, and an inner content area holding the
 * children's output. genHTML and genJS both walk getChildren in order. The first joins each
 * child's markup; the second passes each child's script as an extra argument to a client-side
 * FieldSet constructor, after this object's JSON. The height methods add up what the children need
 * plus a fixed allowance for title and borders. When expandable and collapsed are both true, the
 * markup and both height methods leave the children's height out.
 */
package com.solvovex.framework.taglib.FieldSet;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fieldset布局标签是具有外边框被标题修饰的容器
 */
public class FieldSetTagImpl extends SImpl
{
    private String name;
    /*
     * 以下属性不对外公开
     */
    private String domID;

    private String labelValue;

    private boolean expandable;

    private int minHeight;

    /**
     * Chooses the title markup in genHTML: 1 draws the top-level title, 2 the nested one, and any
     * other value leaves out the title bar.
     */
    private int level;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private boolean hasTag;

    private String href;

    private String hrefJS;

    private boolean collapsed;
    /*
     * 以下属性不对外公开，结束
     */

    public FieldSetTagImpl()
    {
        super();
    }

    public void init() throws JspException
    {

    }

    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<div id=\"" + domID + "\" " + STagConstants.PANEL_DOM_IDENTIFIER + " name=\"" + name + "\" layoutpanel ");

        // Only expandable and collapsed together shrink the outer block to 40px. Collapsed alone,
        // on a non-expandable fieldset, renders at the full content height.
        if (expandable && collapsed)
        {

            // For display type 0, inline-block rules are added. isHidden then appends display:none
            // after them, and as the later declaration in the same style it overrides them.
            sb.append(
                    " \tstyle=\" width:" + getContentWidth() + "px; " + "height:40px; " + "margin-top:" + getMarginTop()
                            + "px; " + "margin-right:" + getMarginRight() + "px; " + "margin-bottom:" + getMarginBottom()
                            + "px; " + "margin-left:" + getMarginLeft() + "px;" + (getDisplayType() == 0 ?
                            "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" :
                            "") + (isHidden() ? "display:none" : "") + "\" ");

        }
        else
        {

            sb.append(
                    " \tstyle=\" width:" + getContentWidth() + "px; " + "height:" + getContentHeight() + "px; " + "margin-top:"
                            + getMarginTop() + "px; " + "margin-right:" + getMarginRight() + "px; " + "margin-bottom:" + getMarginBottom()
                            + "px; " + "margin-left:" + getMarginLeft() + "px;" + (getDisplayType() == 0 ?
                            "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" :
                            "") + (isHidden() ? "display:none" : "") + "\" ");

        }

        sb.append("     class=\"dw-fieldSet\">");

        if (level == 2)
        {
            sb.append("<div class='dw-fieldSet-title '>");
            sb.append("<div class='dw-fieldSet-title-rectangle-child '></div>");

            sb.append("<div id='dw-fieldSet-label-" + domID + "' class='dw-fieldSet-title-childLabel '>" + labelValue + "</div>");

            // The link text is shown only when href is non-empty. It is written as plain text, not
            // as an anchor, and hrefJS reaches the client only through toJSON.
            if (href != null && !"".equals(href))
            {
                sb.append("<div id='dw-fieldSet-href-" + domID + "' class='dw-fieldSet-title-childHref'>" + href + "</div>");
            }
            // 展开收缩按钮以及提示文本
            if (expandable)
            {
                // Collapsed shows the down arrow titled expand, and expanded shows the up arrow
                // titled collapse. The id ends in domID, which ties the button to this fieldset.
                if (collapsed)
                {
                    sb.append(
                            "<div class='dw-fieldSet-btn dw-fielSet-btn-downarrow' id='dw-fieldSet-btn-" + domID + "' title='展开'></div>");
                }
                else
                {
                    sb.append("<div class='dw-fieldSet-btn dw-fielSet-btn-uparrow' id='dw-fieldSet-btn-" + domID + "' title='收缩'></div>");
                }
            }
            sb.append("</div>");
        }
        else if (level == 1)
        {
            sb.append("<div class='dw-fieldSet-title '>");
            sb.append("<div class='dw-fieldSet-title-rectangle '></div>");

            sb.append("<div id='dw-fieldSet-label-" + domID + "' class='dw-fieldSet-title-label '>" + labelValue + "</div>");
            if (href != null && !"".equals(href))
            {
                sb.append("<div id='dw-fieldSet-href-" + domID + "' class='dw-fieldSet-title-href'>" + href + "</div>");
            }
            // 展开收缩按钮以及提示文本
            if (expandable)
            {
                if (collapsed)
                {
                    sb.append(
                            "<div class='dw-fieldSet-btn dw-fielSet-btn-downarrow' id='dw-fieldSet-btn-" + domID + "' title='展开'></div>");
                }
                else
                {
                    sb.append("<div class='dw-fieldSet-btn dw-fielSet-btn-uparrow' id='dw-fieldSet-btn-" + domID + "' title='收缩'></div>");
                }
            }
            sb.append("</div>");

        }
        // The inner area is 40px shorter than the content height; for example, a content height of
        // 200 gives 160px. When collapsed it is 0px, leaving only the outer block's 40px.
        if (expandable && collapsed)
        {
            sb.append("<div class='dw-fieldSet-content' style='width:100%;height:0px;overflow:auto;' id='dw-fieldSet-content-" + domID
                                + "'>");
        }
        else
        {
            sb.append("<div class='dw-fieldSet-content' style='width:100%;height:" + (getContentHeight() - 40)
                                + "px;overflow:auto;' id='dw-fieldSet-content-" + domID + "'>");
        }
        /*
             * 生成内容元素HTML
             */
        List<SImpl> children = getChildren();
        // Children are rendered in the order they were added, and null or empty output is skipped.
        for (int i = 0; i < children.size(); i++)
        {
            SImpl tagImpl = children.get(i);
            String html = tagImpl.genHTML();
            if (html != null && !"".equals(html))
            {
                sb.append(html);
            }
        }

        // Closes the content area first, then the outer block.
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException
    {
        try
        {

            StringBuffer sb = new StringBuffer();
            // Builds an immediately invoked function; for example, two children A and B give
            // (function(){ return new FieldSet({...},A,B); }()) as one expression.
            sb.append("(function(){");
            sb.append("\t\treturn new FieldSet(");
            sb.append(this.toJSON());

            for (int i = 0; i < getChildren().size(); i++)
            {

                SImpl tag = getChildren().get(i);
                String tagJS = tag.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
            }
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        }
        catch (Exception ex)
        {
            // Any failure, including one from a child's genJS, is rethrown as JspException.
            throw new JspException(ex);
        }
    }

    public String toJSON() throws JspException
    {
        try
        {
            // Starts from SImpl's JSON and puts these four keys on it; put replaces any key of the
            // same name already there.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("name", name);
            jsonObject.put("hrefJS", hrefJS);
            jsonObject.put("collapsed", collapsed);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    public int caculateNeedBoxHeight() throws JspException
    {
        int height = 0;

        // Expandable and collapsed together add no child height, so the result is 42.
        if (expandable && collapsed)
        {

        }
        else
        {
            for (int i = 0; i < getChildren().size(); i++)
            {
                SImpl curTag = getChildren().get(i);
                int curTagHeightMode = curTag.getHeightMode();
                // Mode 0 and mode 1 children count their needed box height, mode 2 children count
                // only their minimum height, and any other mode is an error. Example: a mode-1
                // child needing 100 and a mode-2 child with minimum 60 give 100 + 60 + 42 = 202.
                switch (curTagHeightMode)
                {
                    case 0:
                    case 1:
                        height += curTag.getNeedBoxHeight();
                        break;
                    case 2:
                        height += curTag.getMinHeight();
                        break;
                    default:
                        throw new JspException("标签【" + curTag.getClass().getName() + "】标签高度类型【" + curTagHeightMode + "】，未正确初始化!");
                }
            }

        }
        // 加上标题以及内部容器的边框
        height += 42;

        return height;
    }

    /**
     * Unlike caculateNeedBoxHeight, this adds every child's needed box height whatever its height
     * mode, and a null child list counts as empty.
     */
    public int calculateHeight() throws JspException
    {
        int sumNeedHeight = 0;
        // 收缩状态时不计算子元素高度，只保留标题及边框的高度
        if (expandable && collapsed)
        {

        }
        else
        {
            if (this.getChildren() != null && this.getChildren().size() > 0)
            {
                SImpl childImpl = null;
                for (int i = 0; i < this.getChildren().size(); i++)
                {
                    childImpl = this.getChildren().get(i);
                    int needBoxHeight = childImpl.getNeedBoxHeight();
                    sumNeedHeight += needBoxHeight;
                }
            }

        }
        // 加上标题以及内部容器的边框
        sumNeedHeight += 42;
        return sumNeedHeight;
    }

    public int calculateWidth() throws JspException
    {
        // Returns a fixed value whatever the children are.
        return 10;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDomID()
    {
        return domID;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // After-init script is forwarded up to the parent. A fieldset with no parent set throws
        // instead of keeping the script.
        SImpl parent = this.getParent();
        if (parent != null)
        {
            parent.addAfterInitJS(afterInitJS);
        }
        else
        {
            throw new JspException("解析【FieldSetTagImpl】时，找不到父元素。");
        }
    }

    public String getLabelValue()
    {
        return labelValue;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }

    public int getMinHeight()
    {
        return minHeight;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    public boolean isHasTag()
    {
        return hasTag;
    }

    public void setHasTag(boolean hasTag)
    {
        this.hasTag = hasTag;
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
