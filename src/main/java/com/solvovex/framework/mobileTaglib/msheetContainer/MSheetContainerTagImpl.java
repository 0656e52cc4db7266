/*
 * Render-side model of a sheet container. It stores name and domID from the tag and relies on
 * MImpl for layout, margins, display type and the child list. genHTML writes a styled div with
 * size, margins and optional inline-block styling; __genHTML writes a bare wrapper. Both nest each
 * child's genHTML in list order. genJS wraps a SheetContainer construction in an immediately
 * invoked function, and addAfterInitJS only relays scripts to the parent.
 */
package com.solvovex.framework.mobileTaglib.msheetContainer;

import com.solvovex.framework.mobileTaglib.MImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sheetContainer标签实现类。
 *
 */
public class MSheetContainerTagImpl extends MImpl {

    private String name; // 名称

    private String height; // 高度

    private String width; // 宽度

    private String domID; // 在浏览器中生成的对应的div控件的id

    /**
     * Returned by calculateHeight as this control's own height in pixels.
     */
    private final int MIN_HEIGHT = 40; // 生成sheetContainer标签最小高度

    /**
     * @return the height
     */
    public String getHeight() {
        return height;
    }

    /**
     * @return the width
     */
    public String getWidth() {
        return width;
    }

    public void init() throws JspException {

    }

    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" + domID + "\" " + "_frame_sheetContainer "
                + "name=\"" + name + "\"");
        sb.append(" \tstyle=\"" + "height:" + this.getContentHeight() + "px; "
                + "width:" + this.getContentWidth() + "px;"
                // 行内显示类型
                + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
                : "")
                + " margin-top:"
                + this.getMarginTop()
                + "px; margin-right:"
                + this.getMarginRight()
                + "px; margin-bottom:"
                + this.getMarginBottom()
                + "px; margin-left:" + this.getMarginLeft() + "px;" + "\" ");
        sb.append("     class=\"dw-panel \">");
        // An empty child list yields just the wrapper div.
        List<MImpl> children = this.getChildren();
        for (int i = 0; i < children.size(); i++) {
            sb.append(children.get(i).genHTML());
        }
        sb.append(" </div>");
        return sb.toString();
    }

    public String __genHTML() throws JspException {
        List<MImpl> children = this.getChildren();
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" + domID + "\" " + "name=\"" + name + "\" "
                + "class=\"dw-sheetContainer\">");
        for (int i = 0; i < children.size(); i++) {
            sb.append(children.get(i).genHTML());
        }
        sb.append(" </div>");
        return sb.toString();
    }

    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        // The function returns the new SheetContainer, so the whole string is a single expression.
        sb.append("(function(){");
        sb.append("\t \treturn\tnew SheetContainer(");
        sb.append(this.toJSON());
        sb.append("\t\t);");
        sb.append("}())");
        return sb.toString();
    }

    public String toJSON() throws JspException {
        try {
            // Adds domID and name over MImpl's JSON; unlike the menu bar, no debugMode or
            // container key is added.
            JSONObject jsonObj = new JSONObject(super.toJSON());
            jsonObj.put("domID", domID);
            jsonObj.put("name", name);
            return jsonObj.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }

    }

    /**
     * Own-size defaults: MIN_HEIGHT (40) for height and 400 for width, in pixels.
     */
    public int calculateHeight() throws JspException {
        return MIN_HEIGHT;
    }

    public int calculateWidth() throws JspException {
        return 400;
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

    public void addAfterInitJS(String afterInitJS) throws JspException {
        // 传递afterInitJS
        MImpl parent = this.getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【SheetContainerTagImpl】时，找不到父元素。");
        }
    }
}
