/*
 * Holds one text column of a list and emits it as client script. genJS wraps toJSON in a
 * MUIListText constructor call. toJSON first derives the label and value width shares from
 * widthScale, then adds the font, line, event and label settings on top of the parent's JSON. No
 * child script is emitted, both size methods return 0, and the label, name and required getters
 * fulfil MUIListViewColumnI.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class MUIListTextTagImpl extends MUIListViewSImpl implements MUIListViewColumnI {

    private String domID;

    private String fontSize;

    private String fontColor;

    private boolean fontBold;

    private boolean fontOblique;

    private boolean fontUnderline;

    private String textAlign;

    private String lineHeight;

    private int maxRowspan;

    // Numeric size chosen by the tag from the fontSize keyword (12, 14 or 16), while fontSize
    // keeps the keyword itself.
    private int finalFontSize;

    // Numeric line height chosen by the tag from the lineHeight keyword, 30 or 20.
    private int finalLineHeight;

    private String onclick;

    private String onchange;

    private String labelValue;

    private String widthScale;

    private boolean required;

    // Worked out from widthScale on every toJSON call; nothing else sets them.
    private String labelWithScale;

    private String valueWidthScale;

    public MUIListTextTagImpl() {
    }

    public void init() throws JspException {
    }

    public String genHTML() throws JspException {
        return "";
    }

    // Yields "(function(){\t\treturn new MUIListText(" + json + "\t\t);}())"; unlike the tabula
    // impl, no child script is appended.
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("\t\treturn new MUIListText(");
        sb.append(toJSON());

        sb.append("\t\t);");
        sb.append("}())");

        return sb.toString();
    }

    public String toJSON() throws JspException {
        try {
            // Runs first so the two derived shares match the current widthScale before they are
            // put.
            calWidthScale();
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            jsonObject.put("lineHeight", lineHeight);
            jsonObject.put("maxRowspan", maxRowspan);
            jsonObject.put("onclick", onclick);
            jsonObject.put("fontBold", fontBold);
            jsonObject.put("fontOblique", fontOblique);
            jsonObject.put("fontSize", fontSize);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("fontUnderline", fontUnderline);
            jsonObject.put("finalFontSize", finalFontSize);
            jsonObject.put("finalLineHeight", finalLineHeight);
            jsonObject.put("textAlign", textAlign);
            jsonObject.put("onchange", onchange);
            jsonObject.put("labelValue", labelValue);
            jsonObject.put("widthScale", widthScale);
            jsonObject.put("labelWithScale", labelWithScale);
            jsonObject.put("valueWidthScale", valueWidthScale);
            jsonObject.put("required", required);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    private void calWidthScale() {
        // With no widthScale, the label gets 30% and the value 70%.
        if (widthScale == null || widthScale.equals("")) {
            labelWithScale = "30%";
            valueWidthScale = "70%";
        } else {
            // Parses the text before '%': "40%" gives 40.0, so the value share is "60.0%" and the
            // label share stays "40%"; "25.5%" gives "74.5%". A widthScale without '%' makes
            // indexOf return -1 and substring throw StringIndexOutOfBoundsException, and a
            // non-numeric prefix makes parseFloat throw NumberFormatException.
            float valueScale = 100 - Float.parseFloat(widthScale.substring(0, widthScale.indexOf("%")));
            labelWithScale = widthScale;
            valueWidthScale = Float.toString(valueScale) + "%";
        }
    }

    public int calculateHeight() throws JspException {
        return 0;
    }

    public int calculateWidth() throws JspException {
        return 0;
    }


    // Script to run after init goes to the parent; with no parent a JspException is raised.
    public void addAfterInitJS(String afterInitJS) throws JspException {
        MUISImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
        }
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

    public void setLineHeight(String lineHeight) {
        this.lineHeight = lineHeight;
    }

    public String getLineHeight() {
        return lineHeight;
    }

    public void setMaxRowspan(int maxRowspan) {
        this.maxRowspan = maxRowspan;
    }

    public int getMaxRowspan() {
        return maxRowspan;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontOblique(boolean fontOblique) {
        this.fontOblique = fontOblique;
    }

    public boolean isFontOblique() {
        return fontOblique;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public boolean isFontUnderline() {
        return fontUnderline;
    }

    public void setFinalFontSize(int finalFontSize) {
        this.finalFontSize = finalFontSize;
    }

    public int getFinalFontSize() {
        return finalFontSize;
    }

    public void setFinalLineHeight(int finalLineHeight) {
        this.finalLineHeight = finalLineHeight;
    }

    public int getFinalLineHeight() {
        return finalLineHeight;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public String getLabelValue() { return this.labelValue; }

    public void setWidthScale(String widthScale) { this.widthScale = widthScale; }

    public String getWidthScale() { return this.widthScale; }

    public void setOnchange(String onchange) { this.onchange = onchange; }

    public String getOnchange() { return onchange; }

    public void setRequired(boolean required) { this.required = required; }

    public boolean isRequired()  { return required;}


}
