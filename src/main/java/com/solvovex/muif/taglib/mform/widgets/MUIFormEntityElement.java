/*
 * Form child base that stores the name and DOM id and layers them onto the JSON from its
 * superclasses; subclasses call super.toJSON() and add their own keys in turn.
 */
package com.solvovex.muif.taglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MForm中子元素父类，完成以下工作：
 * 1、保存和输出name属性
 * 2、保存和输出属性JSON
 */
public class MUIFormEntityElement extends MUIFormElement{
	
	protected String name = null;
	protected String domID = null;
	
	public MUIFormEntityElement() {
		super();
	}

	/**
	 * Clears both fields so a reused instance keeps no earlier name or id.
	 */
	public void release(){
		name = null;
		domID = null;
	}

	@Override
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("domID",domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getDomID() {
		return domID;
	}

}
