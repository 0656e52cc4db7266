/*
 * Grid tag for use inside an LOV body. On start it forces read-only, single selection and LOV
 * mode, and makes a row click call the parent's returnAction unless the parent shows LOV buttons.
 * On end it searches the ancestors for the MLovBodyTag and hands it the grid name, data source and
 * impl before the normal grid end.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class MLovTableTag extends MGridTag {
    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag(
    ) throws JspException {
        // The direct parent must be an MLovBodyTag, or the cast throws ClassCastException.
        MLovBodyTag p = (MLovBodyTag) this.getParent();
        this.setReadonly(true);
        this.setSelectionMode("single");
        if (!p.isHaveLovButtons()) {
            this.setOnClickRow(p.getReturnAction());
        }
        this.setLov(true);
        return super.doStartTag();
    }

    @Override
    public int doEndTag(
    ) throws JspException {
        try {
            Tag parent = this.getParent();
            // Unlike doStartTag, this searches every ancestor and stops at the nearest
            // MLovBodyTag.
            while (parent != null) {
                if (parent instanceof MLovBodyTag) {
                    ((MLovBodyTag) parent).setDataWindowName(this.getName());
                    ((MLovBodyTag) parent).setDataWindowDataSource(this.genDataSource());
                    ((MLovBodyTag) parent).setLovImpl(this.getImpl());
                    break;
                }
                parent = parent.getParent();
            }
            return super.doEndTag();
        } catch (Exception ex) {
            throw new JspException(ex);
        }
    }
}
