/*
 * Base for grid columns whose cells hold free text; it carries the attributes a JSP author sets
 * and serialises them for the client grid. toJSON takes the parent's JSON and adds the text-column
 * keys. release restores the field defaults so a reused tag instance starts from them. Each
 * attribute field is marked BizSceneTagAttr and has a plain setter.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import org.json.JSONObject;

public class GridTextElement extends GridColumnElement
{

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the select column, body alignment has no default here. While it is null, toJSON
     * leaves the bodyAlign key out.
     */
    @BizSceneTagAttr
    protected String bodyAlign = null;

    @BizSceneTagAttr
    protected boolean required = false;

    @BizSceneTagAttr
    protected boolean hidden = false;

    @BizSceneTagAttr
    protected boolean readonly = false;

    /**
     * Width is kept as text and written to the JSON as a string, not a number.
     */
    @BizSceneTagAttr
    protected String width = "160";

    @BizSceneTagAttr
    protected boolean widthFixed = false;

    @BizSceneTagAttr
    protected String onclick = null;

    @BizSceneTagAttr
    protected String ondblclick = null;

    @BizSceneTagAttr
    protected String onkeydown = null;

    @BizSceneTagAttr
    protected String onchange = null;

    @BizSceneTagAttr
    protected String actionAfterBatchSet = null;

    @BizSceneTagAttr
    protected String onblur = null;

    @BizSceneTagAttr
    protected String onfocus = null;

    @BizSceneTagAttr
    protected String bodyFontColor = null;

    @BizSceneTagAttr
    protected boolean bodyBold = false;

    @BizSceneTagAttr
    protected boolean bodyOblique = false;

    @BizSceneTagAttr
    protected boolean batchSet = false;

    /**
     * Defaults to 0, and it is written as a number in every JSON output, 0 included.
     */
    @BizSceneTagAttr
    protected int maxLength = 0;

    public GridTextElement()
    {

    }

    /**
     * Restores each field to the value it is declared with, then lets the parent reset its own
     * state. A field added above needs a matching line here.
     */
    public void release()
    {
        bodyAlign = null;
        required = false;
        hidden = false;
        readonly = false;
        width = "160";
        widthFixed = false;
        onclick = null;
        ondblclick = null;
        onkeydown = null;
        onchange = null;
        actionAfterBatchSet = null;
        onblur = null;
        onfocus = null;
        bodyFontColor = null;
        bodyBold = false;
        bodyOblique = false;
        batchSet = false;
        maxLength = 0;
        super.release();
    }

    public String toJSON() throws Exception
    {
        // The parent's output is parsed and extended, so a key written here replaces a parent key
        // of the same name. String attributes still null are dropped by org.json, while the
        // booleans and maxLength are always present.
        String jsonStr = super.toJSON();
        JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("required", required);
        jsonObject.put("hidden", hidden);
        jsonObject.put("readonly", readonly);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("onclick", onclick);
        jsonObject.put("ondblclick", ondblclick);
        jsonObject.put("onkeydown", onkeydown);
        jsonObject.put("onchange", onchange);
        jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
        jsonObject.put("onblur", onblur);
        jsonObject.put("onfocus", onfocus);
        jsonObject.put("bodyFontColor", bodyFontColor);
        jsonObject.put("bodyBold", bodyBold);
        jsonObject.put("bodyOblique", bodyOblique);
        jsonObject.put("batchSet", batchSet);
        jsonObject.put("maxLength", maxLength);

        return jsonObject.toString();
    }

    public void setBodyFontColor(String bodyFontColor)
    {
        this.bodyFontColor = bodyFontColor;
    }

    public void setBodyBold(boolean bodyBold)
    {
        this.bodyBold = bodyBold;
    }

    public void setBodyOblique(boolean bodyOblique)
    {
        this.bodyOblique = bodyOblique;
    }

    public void setBodyAlign(String bodyAlign)
    {
        this.bodyAlign = bodyAlign;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setBatchSet(boolean batchSet)
    {
        this.batchSet = batchSet;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setActionAfterBatchSet(String actionAfterBatchSet)
    {
        this.actionAfterBatchSet = actionAfterBatchSet;
    }

}
