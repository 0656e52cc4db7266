/*
 * Renders a lattice title block both as nested div markup and as a client-side constructor call,
 * and folds in whatever its child components produce. genHTML writes an outer div carrying domID
 * and name, empty icon and text divs, and a suffix div that holds each child's HTML in list order.
 * genJS builds the matching MUILatticeTitle call, with this object's JSON first and each child's
 * script after it. The setters fill the fields that toJSON adds on top of the base JSON.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILatticeTitleTagImpl extends MUISImpl{
	private String name;
	private String iconId;
	private String value;
	private String backgroundColor;
	private String domID;




	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();	    
		// domID and name are joined into the attributes as they are, so a null field shows up as
		// the text null inside the attribute.
		sb.append("<div class=\"dw-mui-lattice-title\" id=\""+domID+"\" name=\""+name+"\" >");
		    sb.append("<div class=\"dw-mui-lattice-title-content\">");
			sb.append("<div class=\"dw-mui-lattice-title-content-icon\" style=\"background-size:20px auto !important;\"></div>");
			sb.append("<div class=\"dw-mui-lattice-title-content-text\"></div>");
			sb.append("</div>");
			sb.append("<div class=\"dw-mui-lattice-title-suffix\">");
			// Children are rendered in list order inside the suffix div. iconId, value and
			// backgroundColor never reach the markup and travel only through toJSON.
			for(int i=0;i<this.getChildren().size();i++){
				MUISImpl childTag = this.getChildren().get(i);
				sb.append(childTag.genHTML());
			}
			sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
		
		
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUILatticeTitle(");
		sb.append(toJSON());
		for(int i=0;i<getChildren().size();i++){
			MUISImpl tag=getChildren().get(i);
			String tagJS=tag.genJS();
			// Children whose script is null or empty are skipped, so no empty argument or stray
			// comma enters the call. With one child returning an empty string and another
			// returning script S, the arguments become the JSON followed by ,S.
			if(tagJS==null||"".equals(tagJS)){
				continue;
			}
			sb.append(","+tag.genJS());
		}
		sb.append("		);"); 
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// The base object from super.toJSON is parsed back and extended, so these keys
			// overwrite any base key of the same name. org.json's put drops a key whose value is
			// null, so unset fields are left out.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("iconId", iconId);
			jsonObject.put("value", value);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("domID", domID);
		} catch (JSONException e) {
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}


	public void setName(String name) {
		this.name = name;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public String getName() {
		return name;
	}
	public String getIconId() {
		return iconId;
	}
	public String getValue() {
		return value;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public String getDomID() {
		return domID;
	}

}
