/*
 * Renders a lane container as an empty div. genHTML sizes it from the content size and adds
 * inline-block styling for display type 0; __genHTML is a 100%-size variant used at top level.
 * genJS wraps toJSON in a LaneContainer constructor call, and after-init scripts are passed up to
 * the parent impl.
 */
package com.solvovex.framework.mobileTaglib.mlaneContainer;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MLaneContainerTagImpl extends MImpl {
    private String name;
    private String height;
    private String width;
    private String domID;
    private boolean showLaneSwitcher;
    /**
     * The fixed value that calculateHeight reports.
     */
    private final int MIN_HEIGHT = 40;

    public String getHeight() {
        return this.height;
    }

    public String getWidth() {
        return this.width;
    }

    @Override
    public void init() throws JspException {

    }

    @Override
    public String genHTML(
    ) throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" + domID + "\"  name=\"" + name + "\"");
        // Display type 0 adds inline-block with the star, zoom and backslash-zero variants that
        // older Internet Explorer reads.
        sb.append(" \tstyle=\"height:" + getContentHeight() + "px; width:" + getContentWidth() + "px;"
                        + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
                        + "\" "
        );
        sb.append("     class=\"dw-lanecontainer\">");
        sb.append(" </div>");
        return sb.toString();
    }

    public String __genHTML(
    ) throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" + domID + "\" name=\"" + name + "\"");
        sb.append(" \tstyle=\"height:100%;width:100%;\"");
        sb.append("     class=\"dw-lanecontainer\">");
        sb.append(" </div>");
        return sb.toString();
    }

    @Override
    public String genJS(
    ) throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        // Only this object's JSON is passed; no child scripts are added to the constructor call.
        sb.append("\t \treturn\tnew " + "LaneContainer" + "(");
        sb.append(toJSON());
        sb.append("\t\t);");
        sb.append("}())");
        return sb.toString();
    }

    @Override
    public String toJSON(
    ) throws JspException {
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("name", name);
            jsonObject.put("showLaneSwitcher", showLaneSwitcher);
            // Always 4 here; put replaces any tagType that super.toJSON wrote, whatever value the
            // tag set through setTagType.
            jsonObject.put("tagType", 4);
            return jsonObject.toString();
        } catch (Exception ex) {
            throw new JspException(ex);
        }
    }


    @Override
    public int calculateHeight(
    ) throws JspException {
        return MIN_HEIGHT;
    }

    @Override
    public int calculateWidth(
    ) throws JspException {
        return 10;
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

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public boolean isShowLaneSwitcher(
    ) {
        return showLaneSwitcher;
    }

    public void setShowLaneSwitcher(boolean showLaneSwitcher) {
        this.showLaneSwitcher = showLaneSwitcher;
    }

    @Override
    public void addAfterInitJS(
            String afterInitJS) throws JspException {
        // Scripts travel up to the nearest parent that keeps them; a container with no parent
        // throws.
        MImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【LaneContainerTagImpl】时，找不到父元素。");
        }
    }
}
