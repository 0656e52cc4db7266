/*
 * Holds the settings of one multi-select grid column and renders them as a GridMultiSelect
 * JavaScript constructor call. The parent element's JSON is extended with the option list and
 * placeholder, then followed by a ColMenu built from the collected pop-up menus.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridMultiSelectTagImpl extends GridSelectElement implements GridColumnI 
{
	private static final long serialVersionUID = 1L;
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();
	private LinkedHashMap codeMap;
	private String placeHolder;

	public String getHead() throws JspException {
		return head;
	}

	public String getName() throws JspException {
		return name;
	}

	public int getWidth() throws JspException {
		return Integer.parseInt(width);
	}

	public boolean getRequired() throws JspException {
		return required;
	}

	public LinkedHashMap getCodeMap() {
		return codeMap;
	}

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new GridMultiSelect(" + toJSON());

			// The list is never null, so a ColMenu is always written, and it is empty when no menu
			// was added.
			if (gridPopMenu != null) {
				sb.append("\t\t, new ColMenu(" + " \t");

				for (int i = 0; i < gridPopMenu.size(); i++) {
					if (i == 0) {
						sb.append(gridPopMenu.get(i).genJS());
					} else {
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex.getMessage(), ex);
		}
	}

	@Override
	public String toJSON() throws Exception {
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		// Each map entry becomes its own one-key object, in the map's insertion order:
		// {"1":"Yes","2":"No"} gives [{"1":"Yes"},{"2":"No"}]. A null map gives an empty array,
		// and every key is read as a String.
		JSONArray dpCodeArray = new JSONArray();
		if(codeMap != null)
		{
			Iterator<String> iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = codeMap.get(key);
				JSONObject jObj = new JSONObject();
				jObj.put(key, value);
				dpCodeArray.put(jObj);
			}
		}
		jsonObject.put("codeArray", dpCodeArray);
		// A null placeholder leaves the key out, since org.json's put removes a key when given a
		// null value.
		jsonObject.put("placeHolder", placeHolder);
		return jsonObject.toString();
	}

	public void addPopMenu(GridPopMenuI popMenu) {
		gridPopMenu.add(popMenu);
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
