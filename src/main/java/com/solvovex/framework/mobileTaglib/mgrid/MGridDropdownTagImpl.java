/*
 * Holds the settings of one dropdown column and renders them as a client-side constructor call.
 * toJSON extends the parent's JSON with a codeArray built from codeMap in insertion order, and
 * genJS wraps that JSON as new MGridDropdown(...).
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGridDropdownTagImpl extends MGridSelectElement implements MGridColumnI{

	private static final long serialVersionUID = 1L;
	/**
	 * This field, not the inherited one, is what setCodeMap fills and toJSON reads.
	 */
	private LinkedHashMap codeMap;


	public LinkedHashMap getCodeMap() {
		return codeMap;
	}


	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	public String genJS() throws JspException{
		try{
			StringBuffer sb = new StringBuffer();
			// The result has the form new MGridDropdown({...}).
			sb.append("new MGridDropdown(" +toJSON());
			sb.append(")");

			return sb.toString();
		}catch(Exception ex){
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public String toJSON() throws Exception {
		
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		JSONArray dpCodeArray = new JSONArray();
		
		// A null codeMap still produces the key, as an empty array.
		if (codeMap != null) {
			String key = "";
			Object value = null;
			// Each pair becomes its own one-entry object, so {"1":"Yes","2":"No"} gives
			// [{"1":"Yes"},{"2":"No"}], which keeps the map's order inside an array.
			Iterator<String> iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				value = codeMap.get(key);
				JSONObject jObj = new JSONObject();
				jObj.put(key, value);
				dpCodeArray.put(jObj);
			}
		}

		jsonObject.put("codeArray", dpCodeArray);
	
		return jsonObject.toString();
	}

	public String getHead() throws JspException {
		return head;
	}


	public String getName() throws JspException {
		return name;
	}

	public int getWidth() throws JspException {
		// The width is stored as text and parsed here, so the default "90" gives 90; text that is
		// not a number throws NumberFormatException.
		return Integer.parseInt(width);
	}


	public boolean getRequired() throws JspException {
		return required;
	}

}
