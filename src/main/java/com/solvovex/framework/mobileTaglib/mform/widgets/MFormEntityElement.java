/*
 * Adds a name and a DOM id to the base form element and appends both to the JSON that
 * MFormElement.toJSON produces.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MFormEntityElement extends MFormElement {

protected String name=null;
protected String domID=null;



	/**
	 * Clears only these two fields and does not call super.release.
	 */
	public void release() {
		name = null; //标签名称
		domID = null; //标签在DOM中的ID
	}

public String toJSON() throws JspException {
	try {
		String jsonStr = super.toJSON();
	    JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("name", name);
        jsonObject.put("domID", domID);
        return jsonObject.toString();
	} catch (JSONException e) {
		throw new JspException(e);
	}
}

public void setDomID(String domID)
{
	this.domID = domID;
}

public void setName(String name)
{
	this.name = name;
}
}
