/*
 * Holds the resolved settings of one numeric list column and serialises them for a client-side
 * MUIListNumber object; no HTML is produced. The tag class fills the fields through setters,
 * including the pixel values finalFontSize and finalLineHeight that it derives from the keywords.
 * toJSON first derives the label and value width split from widthScale, then layers every setting
 * over the base class's JSON, and genJS wraps that JSON in a constructor call. After-init script
 * is forwarded to the parent.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListNumberTagImpl extends MUIListViewSImpl implements MUIListViewColumnI {

    // 页面初始化所需属性: dom id
    private String domID;

    // 字体设置
    private String fontSize;
    private String fontColor;
    private boolean fontBold;
    private boolean fontOblique;
    private boolean fontUnderline;

    // 对齐方式
    private String align;

    //行高
    private String lineHeight;

    //最大行高
    private int maxRowspan;

    //字号和行高的实际值
    private int finalFontSize;
    private int finalLineHeight;

    //单击事件
    private String onclick;
    private String onchange;

    //列信息
    private String labelValue;
    private String widthScale;
    private boolean required;

    private String mask;
    private boolean zeroDisplayAs0;

    //辅助
    private String labelWithScale;
    private String valueWidthScale;

    @Override
    public void init() throws JspException {
    }

    @Override
    public String genHTML() throws JspException {
        return "";
    }

    @Override
    public String genJS() throws JspException {
        // The result reads (function(){ return new MUIListNumber({...}); }()), an expression a
        // panel can use as a constructor argument.
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("		return new MUIListNumber(");
        sb.append(toJSON());
        sb.append("		);");
        sb.append("}())");

        return sb.toString();
    }

    @Override
    public String toJSON() throws JspException {
        try {
            //计算出label和value行宽
            calWidthScale();

            // 构建json字符串的逻辑代码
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

            jsonObject.put("align", align);
            jsonObject.put("onchange", onchange);

            jsonObject.put("labelValue", labelValue);
            jsonObject.put("widthScale", widthScale);
            jsonObject.put("required", required);

            jsonObject.put("mask", mask);
            jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);

            jsonObject.put("labelWithScale", labelWithScale);
            jsonObject.put("valueWidthScale", valueWidthScale);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    /**
     * Expects widthScale as a percentage: the text before the first "%" is parsed, so "40%" gives
     * label "40%" and value 100 - 40 = 60.0, written "60.0%". Without "%" indexOf returns -1 and
     * substring throws StringIndexOutOfBoundsException, and a non-numeric prefix throws
     * NumberFormatException; neither is a JSONException, so both leave toJSON unwrapped.
     */
    private void calWidthScale() {
        if (widthScale != null && !widthScale.equals("")) {
            int index = widthScale.indexOf("%");
            String scale = widthScale.substring(0, index);
            float valueScale = 100 - Float.parseFloat(scale);

            labelWithScale = widthScale;
            valueWidthScale = Float.toString(valueScale) + "%";
        } else {
            // With no widthScale, or an empty one, the label takes 30% and the value the remaining
            // 70%.
            labelWithScale = "30%";
            valueWidthScale = "70%";
        }
    }

    @Override
    public int calculateHeight() throws JspException {
        // Both sizes report 0 for this column.
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // After-init script bubbles up the parent chain; with no parent the call fails instead of
        // dropping the script.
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

    public void setAlign(String align) {
        this.align = align;
    }

    public String getAlign() {
        return align;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    @Override
    public String getLabelValue() {
        return labelValue;
    }

    public void setWidthScale(String widthScale) {
        this.widthScale = widthScale;
    }

    public String getWidthScale() {
        return widthScale;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnchange() {
        return onchange;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    //校验以及postData的时候会根据这个校验是否非空
    @Override
    public boolean isRequired() {
        return required;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getMask() {
        return mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
        this.zeroDisplayAs0 = zeroDisplayAs0;
    }

    public boolean isZeroDisplayAs0() {
        return zeroDisplayAs0;
    }
}
