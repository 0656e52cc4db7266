/*
 * Turns a cascading select control's settings into a JSON string by taking the select element's
 * JSON and adding three keys: the dependency tag name, the data source and a nested code map. The
 * code map is read as outer key to inner LinkedHashMap of string pairs, and each inner pair
 * becomes a one-entry object in a JSON array. release clears only these three cascade fields.
 */
package com.solvovex.muif.taglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述： 显示MUIFormLayout盒子中单条数据的级联控件标签元素类<br>
 *
 */
public class MUICascadeElement extends MUISelectElement {
	
	protected String cascadeDependOnTagName = null;
	protected String cascadeDataSource = null;
	protected LinkedHashMap cascadeCodeMap = null;
	@Override
	public void release() {
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
	}
	
	
	/**
	 * 将控件属性数据对象转换成JSON数据
	 * @return control属性的JSON串
	 * @throws JspException 
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject jCascadeCode = new JSONObject();
			// A null map still writes an empty object under "cascadeCodeMap", so the key is
			// present either way.
			if(cascadeCodeMap != null){
				Iterator cascadeKeys = cascadeCodeMap.keySet().iterator();
				while(cascadeKeys.hasNext()){
					String curCascadeKey = (String)cascadeKeys.next();
					LinkedHashMap curCascadeCode = (LinkedHashMap)cascadeCodeMap.get(curCascadeKey);
					// Example: {"A": {"1":"x","2":"y"}} becomes {"A":[{"1":"x"},{"2":"y"}]}, and
					// array order follows the inner map's insertion order.
					JSONArray jSubCodeArray = new JSONArray();
					// A null inner map gives an empty array for its key.
					if(curCascadeCode != null){
						Iterator  varKeys = curCascadeCode.keySet().iterator();
						while(varKeys.hasNext()){
							JSONObject jObj=new JSONObject();
							String varKey = (String)varKeys.next();
							String varValue = (String)curCascadeCode.get(varKey);
							jObj.put(varKey, varValue);
							jSubCodeArray.put(jObj);
						}
					}
					jCascadeCode.put(curCascadeKey, jSubCodeArray);
				}
			}
			// Rebuilds an object from the parent's JSON string so the cascade keys can be added on
			// top; a key with the same name replaces the parent's value.
			JSONObject	jsonObject= new JSONObject(super.toJSON());	
			// org.json's put removes the key when the value is null, so an unset dependency or
			// data source is left out of the output.
			jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
			jsonObject.put("cascadeDataSource", cascadeDataSource);
			jsonObject.put("cascadeCodeMap", jCascadeCode);
			return jsonObject.toString();
        } catch (JSONException e) {
        	throw new JspException(e);
        }
	}
	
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
