/*
 * Holds the attributes of a select widget in a mobile form and serialises them into one JSON
 * object for client script. Setters fill the fields, and toJSON merges them over the JSON built by
 * MAdjustableColspanSimpleElement. The option list arrives as an ordered map and leaves as an
 * array of single-entry objects. release returns each field declared here to the value the
 * constructor gives it.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSelectElement extends MAdjustableColspanSimpleElement {
    protected String code;
    protected String dsCode;
    protected String prefix;
    protected String arrayCode;
    protected String onclick;
    protected String onkeydown;
    protected String onchange;
    protected String onblur;
    protected String onfocus;
    protected String ondblclick;
    protected String value;
    protected String labelValue;
    protected String invalidMessage;
    /**
     * Kept in step with the parent's hidden state by setHidden, so toJSON can emit it directly.
     */
    protected boolean hidden;
    protected boolean required;
    protected boolean readonly;
    protected String align;
    protected String fontColor;
    protected boolean bold;
    protected String backgroundColor;
    protected boolean underline;
    protected boolean oblique;
    /**
     * Maps option codes to their values. Its iteration order becomes the order of codeArray in
     * toJSON, and its keys must be Strings because toJSON casts each key.
     */
    protected LinkedHashMap codeMap;

    /**
     * Every string and the map start as null and every flag as false; release sets exactly the
     * same defaults.
     */
    public MSelectElement() {
        this.code = null;
        this.dsCode = null;
        this.prefix = null;
        this.arrayCode = null;
        this.onclick = null;
        this.onkeydown = null;
        this.onchange = null;
        this.onblur = null;
        this.onfocus = null;
        this.ondblclick = null;
        this.value = null;
        this.labelValue = null;
        this.invalidMessage = null;
        this.align = null;
        this.fontColor = null;
        this.backgroundColor = null;
        this.hidden = false;
        this.required = false;
        this.readonly = false;
        this.bold = false;
        this.underline = false;
        this.oblique = false;
        this.codeMap = null;
    }

    /**
     * Clears the fields declared in this class back to the constructor defaults, so a later use of
     * the instance does not see the previous attribute values.
     */
    @Override
    public void release() {
        this.code = null;
        this.dsCode = null;
        this.prefix = null;
        this.arrayCode = null;
        this.onclick = null;
        this.onkeydown = null;
        this.onchange = null;
        this.onblur = null;
        this.onfocus = null;
        this.ondblclick = null;
        this.value = null;
        this.labelValue = null;
        this.invalidMessage = null;
        this.align = null;
        this.fontColor = null;
        this.backgroundColor = null;
        this.hidden = false;
        this.required = false;
        this.readonly = false;
        this.bold = false;
        this.underline = false;
        this.oblique = false;
        this.codeMap = null;
    }

    @Override
    public String toJSON() throws JspException {

        JSONObject jsonObject;
        try {
            // Each map entry becomes its own one-key object: a map {"1"→"Yes","2"→"No"} gives
            // [{"1":"Yes"},{"2":"No"}]. A null map gives an empty array, so codeArray is emitted
            // in every case.
            JSONArray jCodeArray = new JSONArray();
            if (this.codeMap != null) {
                Iterator iterator = codeMap.keySet().iterator();
                while (iterator.hasNext()) {
                    // A key that is not a String throws ClassCastException here, and the
                    // JSONException handler below does not catch it.
                    String key = (String) iterator.next();
                    Object value = codeMap.get(key);
                    JSONObject jObj = new JSONObject();
                    jObj.put(key, value);
                    jCodeArray.put(jObj);
                }
            }

            // Keys put below replace same-named keys from the parent JSON. In org.json, a null
            // value removes the key, so unset string attributes are omitted, while the boolean
            // flags are always written.
            String jsonStr = super.toJSON();

            jsonObject = new JSONObject(jsonStr);
            jsonObject.put("code", this.code);
            jsonObject.put("dsCode", this.dsCode);
            jsonObject.put("prefix", this.prefix);
            jsonObject.put("arrayCode", this.arrayCode);
            jsonObject.put("onclick", this.onclick);
            jsonObject.put("onkeydown", this.onkeydown);
            jsonObject.put("onchange", this.onchange);
            jsonObject.put("onblur", this.onblur);
            jsonObject.put("onfocus", this.onfocus);
            jsonObject.put("ondblclick", this.ondblclick);
            jsonObject.put("value", this.value);
            jsonObject.put("labelValue", this.labelValue);
            jsonObject.put("align", this.align);
            jsonObject.put("fontColor", this.fontColor);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("hidden", this.hidden);
            jsonObject.put("required", this.required);
            jsonObject.put("readonly", this.readonly);
            jsonObject.put("bold", this.bold);
            jsonObject.put("underline", this.underline);
            jsonObject.put("oblique", this.oblique);
            jsonObject.put("codeArray", jCodeArray);
            jsonObject.put("invalidMessage", this.invalidMessage);

        } catch (JSONException e) {
            // The JSON failure is wrapped with its cause, so callers only handle the JSP exception
            // type.
            throw new JspException(e);
        }

        return jsonObject.toString();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDsCode(String dsCode) {
        this.dsCode = dsCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setArrayCode(String arrayCode) {
        this.arrayCode = arrayCode;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    /**
     * Passes the flag to the parent as well as storing it locally, so the inherited hidden state
     * and the emitted JSON see the same value.
     */
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        this.hidden = hidden;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setOblique(boolean oblique) {
        this.oblique = oblique;
    }

    public void setCodeMap(LinkedHashMap codeMap) {
        this.codeMap = codeMap;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }
}
