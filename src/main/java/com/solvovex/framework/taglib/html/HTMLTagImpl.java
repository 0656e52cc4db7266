/*
 * Renders a div that holds custom markup, sized from the content width and height computed by the
 * base class, with scrolling for overflow. When getDisplayType() returns 0 the div also gets
 * inline-block styling so it sits in line with its siblings. genJS returns a new Diy expression
 * whose config is the base JSON plus the id, height and name. calculateHeight returns 0 and
 * calculateWidth returns 200.
 */
package com.solvovex.framework.taglib.html;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 浏览器内复杂元素标签
 */
@SuppressWarnings("serial")
public class HTMLTagImpl extends SImpl {

    private String name;

    private String height;

    private String domID;

    private String innerHTML;

    @Override
    public void init() throws JspException {

    }

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        // Both sizes are written as pixels from the base class's content size, not from the height
        // string.
        sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" style=\"position:relative;width:"
                + this.getContentWidth() + "px; height:"+this.getContentHeight()+"px;"
                + (getDisplayType() == 0
                        ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
                        : "")
                + "overflow:auto;\">");
        // Null and empty inner HTML both give an empty div; any other text is inserted unchanged.
        if(innerHTML!=null&&!"".equals(innerHTML))
        {
            sb.append(innerHTML);
        }
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("new Diy(" + this.toJSON() + ")");
        return sb.toString();
    }

    public String toJSON() throws JspException {
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            // height is the attribute as the tag received it, for example "120px" or "fit",
            // because HTMLTag sets it before stripping the unit.
            jsonObject.put("height", height);
            jsonObject.put("name", name);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 200;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getInnerHTML() {
        return innerHTML;
    }

    public void setInnerHTML(String innerHTML) {
        this.innerHTML = innerHTML;
    }

    /**
     * Keeps no script of its own; it forwards to the parent and throws JspException when there is
     * none.
     */
    public void addAfterInitJS(String afterInitJS) throws JspException {
        SImpl parent = this.getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【HTMLTagImpl】时，找不到父元素。");
        }
    }
}
