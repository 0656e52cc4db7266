/*
 * Renders the extended tree menubar as an empty shell: a div with the id and name around a table
 * that has one blank header cell and an empty tbody. genJS first queues a call to the object's
 * doActionAfterInit in the parent's after-init script, then returns a new ExtTreeMenuBar
 * expression built from toJSON. toJSON adds the id, name, container and debug flag to the base
 * class's JSON. Both size calculations return 0.
 */
package com.solvovex.framework.taglib.extTreeMenubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtTreeMenuBarTagImpl extends SImpl {
    private String domID;

    private String name;

    private String container;

    @Override
    public void init() throws JspException {
    }

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-tree-menubar-ext\">");
        sb.append( "\t\t<table class=\"dw-tree-menubar-container-ext\">");
        sb.append( "  \t\t<thead><tr><th></th></tr></thead>");
        sb.append( "     \t<tbody>");
        sb.append( "\t\t\t</tbody>");
        sb.append( "\t\t</table>");
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        // This goes through addAfterInitJS below, so genJS throws JspException when getParent()
        // returns null; the client object is looked up by name, not by DOM id.
        this.addAfterInitJS("getObject(\""+name+"\").doActionAfterInit(); ");
        StringBuffer sb = new StringBuffer();
        sb.append("new ExtTreeMenuBar(" + this.toJSON() + ")");
        return sb.toString();
    }

    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    public int calculateWidth() throws JspException {
        return 0;
    }

    /**
     * Parses the base JSON and adds four keys; a null container leaves no container key, since
     * org.json's put removes a key given null. JSON and AppException failures both leave as
     * JspException.
     */
    public String toJSON() throws JspException {
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("name", name);
            jsonObject.put("container", container);
            jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
            return jsonObject.toString();
        } catch (JSONException ex) {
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

    /**
     * Keeps no script here; it passes the script up to the parent impl.
     */
    public void addAfterInitJS(String afterInitJS) throws JspException {
        SImpl parent = this.getParent();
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
