/*
 * Holds the settings of one work list title and renders them. genHTML emits a 40px high div with a
 * text label and two empty anchors. genJS wraps toJSON in an immediately invoked function that
 * constructs a client-side WingWorkListTitle. The enclosing WingWorklistTagImpl places genHTML
 * inside its title region and passes genJS as an extra constructor argument. The font and
 * background settings do not appear in the HTML and reach the page only through the JSON.
 */
package com.solvovex.muif.process.taglib.worklist;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class WingWorkListTitleTagImpl extends MUISImpl {

	private static final long serialVersionUID = 1L;

	private boolean refreshIconVisible;//是否显示刷新图标,默认显示
	private String backgroundColor;
	private String value;//显示的值
	private String fontColor;//字体颜色，默认#3a3a3a
	private boolean fontBold;//是否加粗
	private boolean fontUnderline;//是否下滑线
	private boolean fontOblique;//是否斜体
	private String domID;
	
	private boolean participatePI;//参与者，true则显示，默认false
	
	@Override
	public void init() throws JspException {}

	@Override
	public String genHTML() throws JspException{
		StringBuffer sb = new StringBuffer();
		// Replaces a null value in the field itself, so the label never prints null. A toJSON call
		// made after this emits an empty value key, while one made before it leaves the key out,
		// since org.json put drops null values.
		if(value==null)value="";
		sb.append("<div id=\"" + domID + "\" style=\"height:40px; width:100%; overflow:hidden;\">");
		sb.append("\t\t<label class=\"dw-mui-worklisttitle-text\">"+value+"</label>");
		sb.append("\t\t<a class=\"dw-mui-worklisttitle-refreshBtn\" href=\"###\"></a>");
		sb.append("\t\t<a class=\"dw-mui-worklisttitle-showParticipatePI\" href=\"###\" ></a>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("    return new WingWorkListTitle(");
		sb.append(this.toJSON());
		sb.append("    );");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try{
			// Starts from the base class JSON so its properties are kept, then adds this title's
			// keys. Any failure is rethrown as a JspException.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("refreshIconVisible", refreshIconVisible);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("value", value);
			jsonObject.put("domID", domID);
			jsonObject.put("fontBold", fontBold);
			jsonObject.put("fontUnderline", fontUnderline);
			jsonObject.put("fontOblique", fontOblique);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("participatePI", participatePI);
			return jsonObject.toString();
		}catch(Exception e){
			throw new JspException(e);
		}
	}

	public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setFontBold(boolean fontBold) {
		this.fontBold = fontBold;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontOblique(boolean fontOblique) {
		this.fontOblique = fontOblique;
	}

	public void setFontUnderline(boolean fontUnderline) {
		this.fontUnderline = fontUnderline;
	}

	public String getFontColor() {
		return fontColor;
	}

	public boolean isFontBold() {
		return fontBold;
	}

	public boolean isFontOblique() {
		return fontOblique;
	}

	public boolean isFontUnderline() {
		return fontUnderline;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getValue() {
		return value;
	}

	public String getDomID() {
		return domID;
	}

	/**
	 * Matches the fixed 40px height of the div written by genHTML.
	 */
	@Override
	public int calculateHeight() throws JspException {
		return 40;
	}

	/**
	 * Scripts passed here are discarded.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {}

	public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}
	
}
