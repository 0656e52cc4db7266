/*
 * JSP tag handler for a progress-bar column placed inside a grid's columns tag. doStartTag creates
 * a fresh GridProgressTagImpl and normalises head and mask. Nested pop-menu tags call addPopMenu
 * while the body runs. doEndTag copies each attribute onto the impl, registers it with the
 * enclosing GridColumnsTag, and resets this handler through release, so a reused instance starts
 * from its defaults.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridProgressTag extends GridColumnElement
{
    private static final long serialVersionUID = 1L;

    private boolean hidden = false;

    private String width = "160";

    private boolean widthFixed = false;

    private String positiveColor = "red";

    private String negativeColor = "green";

    private String mask = null;

    private String onclick;

    private GridProgressTagImpl impl = null;

    public GridProgressTag()
    {

    }

    public int doStartTag() throws JspException
    {
        // A new impl is made for each use of the tag, so a column already registered on the parent
        // shares no state with later uses of this handler.
        impl = new GridProgressTagImpl();
        if (head == null)
            head = "";
        // A null or empty mask falls back to "##%". The check sits here rather than in the setter,
        // so an attribute set to an empty string also gets the default.
        if (mask == null || mask.equals("")) mask = "##%";
        // The head is resolved through LabelValueUtil only after the null check above, so that
        // call never receives null.
        head = LabelValueUtil.getLabelValue(head);
        return Tag.EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        impl.setHead(head);
        impl.setHidden(hidden);
        impl.setName(name);
        impl.setTail(tail);
        impl.setTailAlign(tailAlign);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setHeadBold(headBold);
        impl.setHeadFontColor(headFontColor);
        impl.setHeadOblique(headOblique);
        impl.setTailBold(tailBold);
        impl.setTailFontColor(tailFontColor);
        impl.setTailOblique(tailOblique);
        impl.setPositiveColor(positiveColor);
        impl.setNegativeColor(negativeColor);
        impl.setMask(mask);
        impl.setOnclick(onclick);

        // Only a direct GridColumnsTag parent is accepted. Any other parent, or none, ends in a
        // JspException.
        if (getParent() instanceof GridColumnsTag)
        {
            GridColumnsTag gt = (GridColumnsTag) getParent();
            gt.addColumn(impl);
            impl.attachBizSceneTagInfo(this);
            // release runs before super.doEndTag, so by the time the parent class finishes, the
            // fields reset there, impl included, are already back to their defaults.
            release();
            return super.doEndTag();
        }
        else
        {
            throw new JspException("名称为【" + name + "】的【gridHyperlink】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
        }
    }

    public void release()
    {
        super.release();
        width = "160";
        widthFixed = false;
        hidden = false;
        positiveColor = "red";
        negativeColor = "green";
        mask = null;
        impl = null;
    }

    /**
     * Delegates to impl, which exists only between doStartTag and release. A call outside that
     * window meets a null impl.
     */
    public void addPopMenu(GridPopMenuI popMenu)
    {
        impl.addPopMenu(popMenu);
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setPositiveColor(String positiveColor)
    {
        this.positiveColor = positiveColor;
    }

    public void setNegativeColor(String negativeColor)
    {
        this.negativeColor = negativeColor;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }
}
