/*
 * Holds the attributes of a select widget and serialises them to a JSON string. toJSON starts from
 * the JSON produced by AdjustableColspanSimpleElement and adds this widget's attributes on top. It
 * also turns codeMap into an ordered array of one-entry objects. release resets the fields
 * declared here to their defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * select——下拉选择框控件
 */
public class SelectElement extends AdjustableColspanSimpleElement {
    protected String code = null;
    protected String dsCode = null;
    protected String prefix = null;
    protected String arrayCode = null;
    protected String onclick = null;
    protected String onkeydown = null;
    protected String onchange = null;
    protected String onblur = null;
    protected String onfocus = null;
    protected String ondblclick = null;
    protected String value = null;
    protected String labelValue = null;
    protected boolean hidden = false;
    protected boolean required = false;
    protected boolean readonly = false;
    protected String align = null;
    protected String fontColor = null;
    protected boolean bold = false;
    protected String backgroundColor = null;
    protected boolean underline = false;
    protected boolean oblique = false;
    /**
     * Maps option value to display text, iterated in insertion order; toJSON reads the keys as
     * Strings, so a key of another type fails there with ClassCastException.
     */
    protected LinkedHashMap codeMap = null;

    public SelectElement() {
    }

    /**
     * Clears only the fields declared in this class; inherited state is left as it is.
     */
    public void release() {
        code = null;
        dsCode = null;
        prefix = null;
        arrayCode = null;
        onclick = null;
        onkeydown = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        ondblclick = null;
        value = null;
        labelValue = null;
        align = null;
        fontColor = null;
        backgroundColor = null;
        hidden = false;
        required = false;
        readonly = false;
        bold = false;
        underline = false;
        oblique = false;
        codeMap = null;
    }

    public String toJSON() throws JspException {
        try {
            // Each option becomes its own single-key object so the order survives in JSON; for
            // example, {1=Yes, 2=No} gives [{"1":"Yes"},{"2":"No"}]. A null codeMap gives an empty
            // array.
            JSONArray jCodeArray = new JSONArray();
            if (codeMap != null) {
                Iterator<String> iterator = codeMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // This local value shadows the field, which is why the field is written as
                    // this.value below.
                    Object value = codeMap.get(key);
                    JSONObject jObj = new JSONObject();
                    jObj.put(key, value);
                    jCodeArray.put(jObj);
                }
            }
            // Parsing the superclass output means the puts below replace any key of the same name
            // it already set.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // org.json removes the key when put is given a null value, so unset string attributes
            // are absent from the output rather than written as null.
            jsonObject.put("code", code);
            jsonObject.put("dsCode", dsCode);
            jsonObject.put("prefix", prefix);
            jsonObject.put("arrayCode", arrayCode);
            jsonObject.put("onclick", onclick);
            jsonObject.put("onkeydown", onkeydown);
            jsonObject.put("onchange", onchange);
            jsonObject.put("onblur", onblur);
            jsonObject.put("onfocus", onfocus);
            jsonObject.put("ondblclick", ondblclick);
            jsonObject.put("value", this.value);
            jsonObject.put("labelValue", labelValue);
            jsonObject.put("align", align);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("backgroundColor", backgroundColor);
            jsonObject.put("hidden", hidden);
            jsonObject.put("required", required);
            jsonObject.put("readonly", readonly);
            jsonObject.put("bold", bold);
            jsonObject.put("underline", underline);
            jsonObject.put("oblique", oblique);
            jsonObject.put("codeArray", jCodeArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            // JSON errors are rethrown as JspException with the original exception as the cause.
            throw new JspException(e);
        }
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

    public void setHidden(boolean hidden) {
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

}
