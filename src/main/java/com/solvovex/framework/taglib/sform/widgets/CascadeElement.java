/*
 * Base for select elements that cascade from another element. It holds the name of the element it
 * depends on, a data source name and a nested code map, and adds all three to the JSON produced by
 * SelectElement. release clears them so reuse starts empty.
 */
package com.solvovex.framework.taglib.sform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有需要有级联功能的表单元素逻辑层标签，继承此类。
 * 此类中添加了相关属性和其对应的setter，以及JSON数据的生成。
 */
public class CascadeElement extends SelectElement {

    /* 设计时属性 */
    protected String cascadeDependOnTagName = null;

    /* 设计时属性 */
    protected String cascadeDataSource = null;

    /**
     * Outer keys map to inner LinkedHashMaps of String code to String value. toJSON casts both
     * levels, so other types fail with ClassCastException, which is not caught as a JSONException.
     */
    protected LinkedHashMap cascadeCodeMap = null;

    @Override
    public void release() {
        cascadeDependOnTagName = null;
        cascadeDataSource = null;
        cascadeCodeMap = null;
    }

    @Override
    public String toJSON() throws JspException {
        try {
            /* cascadeCodeMap */
            JSONObject jCascadeCode = new JSONObject();

            // Each inner map becomes an array of one-entry objects so the map order survives, e.g.
            // {A: {1: x, 2: y}} gives {A: [{1: x}, {2: y}]}. A null inner map gives an empty
            // array, and a null outer map an empty object.
            if (cascadeCodeMap != null) {
                Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();

                while (cascadeKeys.hasNext()) {
                    String curCascadeKey = (String) cascadeKeys
                            .next();
                    LinkedHashMap curCascadeCode = (LinkedHashMap) cascadeCodeMap
                            .get(curCascadeKey);

                    JSONArray jSubCodeArray = new JSONArray();

                    if (curCascadeCode != null) {
                        Iterator<?> varKeys = curCascadeCode.keySet()
                                .iterator();

                        while (varKeys.hasNext()) {
                            JSONObject jObj = new JSONObject();

                            String varKey = (String) varKeys.next();
                            String varValue = (String) curCascadeCode
                                    .get(varKey);

                            jObj.put(varKey, varValue);
                            jSubCodeArray.put(jObj);
                        }
                    }

                    jCascadeCode.put(curCascadeKey, jSubCodeArray);
                }
            }

            // The three cascade keys are added to the inherited JSON. With org.json, putting a
            // null value leaves the key out, so an unset depend-on name or data source does not
            // appear.
            JSONObject jsonObject = new JSONObject(super.toJSON());

            /* cascadeDependOnTagName */
            jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);

            /* cascadeDataSource */
            jsonObject.put("cascadeDataSource", cascadeDataSource);

            /* cascadeCodeMap */
            jsonObject.put("cascadeCodeMap", jCascadeCode);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
    }

    /* setter */
    public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource) {
        this.cascadeDataSource = cascadeDataSource;
    }

    public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
        this.cascadeCodeMap = cascadeCodeMap;
    }
}
