/*
 * Describes one image column of a list view as a JSON configuration that page script turns into a
 * MUIListImage object, and writes no HTML. genJS wraps the output of toJSON in an immediately
 * invoked function. toJSON layers the image settings over the base class's JSON, so the setters
 * must be called before either method. Script that must run after initialisation is passed up to
 * the parent element.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListImageTagImpl extends MUIListViewSImpl implements MUIListViewColumnI {
    private String height;
    private String width;
    private String type;
    private String onclick;
    private String radius;
    private String defaultValue;
    private String cornerTipName;
    private String domID;

    @Override
    public void init() throws JspException {
    }

    @Override
    public String genHTML() throws JspException {
        // Nothing is written here; the markup is left to the client-side object built from genJS.
        return "";
    }

    @Override
    public String genJS() throws JspException {

        // For width "40" the result reads (function(){ return new
        // MUIListImage({...,"width":"40",...}); }()), an expression that a containing panel can
        // pass as a constructor argument.
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("		return new MUIListImage(");
        sb.append(toJSON());
        sb.append("		);");
        sb.append("}())");

        return sb.toString();
    }

    @Override
    public String toJSON() throws JspException {
        try {
            // Starts from the keys produced by the base class and then adds or overwrites the
            // image settings on top of them.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("radius", radius);
            jsonObject.put("type", type);
            jsonObject.put("onclick", onclick);
            jsonObject.put("defaultValue", defaultValue);
            jsonObject.put("cornerTipName", cornerTipName);
            return jsonObject.toString();
        } catch (JSONException ex) {
            // JSON failures are rethrown as JspException so the tag machinery reports them like
            // any other page error.
            throw new JspException(ex);
        }

    }

    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        // Width must be a plain integer string such as "40"; "40px" or a null width makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(width);
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // After-init script bubbles up the parent chain; with no parent it has nowhere to go, so
        // the call fails instead of dropping the script.
        MUISImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return width;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getRadius() {
        return radius;
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setCornerTipName(String cornerTipName) {
        this.cornerTipName = cornerTipName;
    }

    public String getCornerTipName() {
        return cornerTipName;
    }

    @Override
    public String getLabelValue() throws JspException{
        // An image column carries no label and is never required, so these return null and false.
        return null;
    }

    @Override
    public boolean isRequired() throws JspException{
        return false;
    }
}
