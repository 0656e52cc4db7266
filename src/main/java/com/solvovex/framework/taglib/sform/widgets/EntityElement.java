/*
 * Adds a field name and a DOM id to the form element base; release clears both and toJSON adds
 * both to the parent's JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带name和domID属性的表单元素
 *  
 */
public class EntityElement extends FormElement {
	protected String name = null;
	protected String domID = null;

	public void release() {
		this.name = null;
		this.domID = null;
	}

	/**
	 * Extends the parent's JSON string; under org.json a null name or domID leaves that key out.
	 */
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			String jsonStr = super.toJSON();
			jsonObject = new JSONObject(jsonStr);
			//增加本类的属性
			jsonObject.put("name",name);
			jsonObject.put("domID",domID);			
			return jsonObject.toString();
		}
		catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}


}
