/*
 * Render-side model of a menu bar. It holds the domID, name and container set by MMenuBarTag, and
 * turns them plus MImpl's layout values into an empty div and a MenuBar construction script.
 * genHTML sizes the div from getContentHeight and getContentWidth. genJS embeds toJSON, which
 * extends MImpl's JSON with this control's fields and the debug mode flag.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.plugin.DebugModeConfig;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MenuBar标签实现类。
 *
 */
public class MMenuBarTagImpl extends MImpl {
    private String domID;

    private String name;

    private String container;

    public void init() throws JspException {

    }

    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        // The div stays empty for the client MenuBar to fill; display:none is added only when
        // isHidden() is true.
        sb.append("<div id=\"" + domID + "\" " + "name=\"" + name + "\" "
                + "class=\"dw-mmenubar\" " + "style=\"" + "height:"
                + this.getContentHeight() + "px;"
                + "width:" + getContentWidth() + "px;"
                + (isHidden() ? "display:none;" : "") + "\">");
        sb.append("</div>");
        return sb.toString();
    }

    public String genJS() throws JspException {
        // The init script is queued on the parent, or without one (the tag's own output) follows
        // the script. It looks the client object up by name, so it must use the same name that
        // toJSON emits.
        String afterInitJS = "getObject(\"" + name
                + "\").doActionAfterInit(); ";
        StringBuffer sb = new StringBuffer();
        // With a parent, the returned string is a bare expression with no semicolon; without one,
        // a semicolon separates it from the appended after-init call.
        sb.append("new MenuBar(" + this.toJSON() + ")");
        if (getParent() != null)
            this.addAfterInitJS(afterInitJS);
        else
            sb.append(";" + afterInitJS);
        return sb.toString();
    }

    /**
     * Fixed intrinsic sizes: height 0 and width 200 pixels. The tag instead sets heightMode 0 with
     * an explicit content height, and widthMode 2.
     */
    public int calculateHeight() throws JspException {
        return 0;
    }

    public int calculateWidth() throws JspException {
        return 200;
    }

    public String toJSON() throws JspException {
        try {
            // Starting from MImpl's JSON keeps its layout fields; put adds this class's keys and
            // overwrites any with the same name.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("name", name);
            jsonObject.put("container", container);
            jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
            return jsonObject.toString();
        } catch (JSONException ex) {
            // Both JSON and AppException failures surface as JspException, the only checked type
            // the tag API declares here.
            throw new JspException(ex);
        } catch (AppException ex) {
            throw new JspException(ex);
        }
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void addAfterInitJS(String afterInitJS) throws JspException {
        // Relays only to the immediate parent; a null parent raises JspException, which genJS
        // avoids by checking getParent first.
        MImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

}
