/*
 * Builds the title bar of a list: genHTML writes a 30px-high div holding the title label and three
 * link buttons, and genJS wraps the settings in a `new ListTitle(...)` call. toJSON starts from
 * the JSON string of the parent class and adds this title's flags, colours, font styles, text and
 * domID, so the client object gets both sets of keys. The setters fill the fields before either
 * generator runs.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class ListTitleTagImpl extends AlarmTypeElement implements AlarmTypeI {
	private static final long serialVersionUID = 1L;	
	/*是否显示刷新图标*/
	private boolean refreshIconVisible;
	/*背景颜色*/
	private String background_color;
	/*是否参与流程轨迹*/
	private boolean participatePI;
	/*标题说明*/
	private String value;
	public void init() throws JspException {	

	}

	public String genHTML() throws JspException {

		StringBuffer sb = new StringBuffer();
		// A null title would otherwise print as the text "null" in the label, and after this reset
		// toJSON also sends "" once genHTML has run.
		if (value == null)
			value = "";
		// The 30px height matches the slot that WorklistTagImpl reserves above the items when a
		// title column is present.
		sb.append("<div id=\"" + domID + "\" style=\"height:30px; width:100%; overflow:hidden;\">");
		sb.append("\t\t<div><label class=\"dw-listtitle-text\">" + value + "</label></div>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-more\" href=\"###\" >More</a>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-refresh\" href=\"###\"></a>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-show\" href=\"###\" ></a>");
		sb.append("</div>");
		return sb.toString();

	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new ListTitle(");
		try {
			sb.append(toJSON());
		} catch (Exception e) {

			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
		sb.append(")");
		return sb.toString();

	}
	
	public String toJSON() throws Exception {
		// Keys put below overwrite any key of the same name in the parent's JSON.
		JSONObject jsonObject = new JSONObject(super.toJSON());

		jsonObject.put("refreshIconVisible", refreshIconVisible);		
		jsonObject.put("participatePI", participatePI);	
		jsonObject.put("fontColor", fontColor);
		jsonObject.put("backgroundColor", background_color);
		jsonObject.put("bold", bold);
		jsonObject.put("underline", underline);
		jsonObject.put("oblique", oblique);
		jsonObject.put("value", value);
		jsonObject.put("domID", domID);
		return jsonObject.toString();
		
	}

	public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}
	public void setBackgroundColor(String background_color) {
		this.background_color = background_color;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}

}
