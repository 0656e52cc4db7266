/*
 * Client-side model of a list button. It produces no HTML of its own and instead emits a script
 * expression that constructs MUIListButton from its JSON. It also estimates the minimum width the
 * button needs, depending on whether it shows an icon, text or both, and passes any after-init
 * script up to its parent.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListButtonTagImpl extends MUIListViewSImpl {
	
	
	private String domID;
	private String onclick;
	private String iconId;
	private String value;
	private String iconAlign;
	
	
	public MUIListButtonTagImpl(){
		
	}

	
	@Override
	public void init() throws JspException {
		
	}
	
	@Override
	public String genHTML() throws JspException {
		
		//不需要
		
		
		return "";
	}
	
	@Override
	public String genJS() throws JspException {
		// The result is an immediately invoked function, so the whole string is a single
		// expression that yields the MUIListButton instance.
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUIListButton(");
		sb.append(toJSON());
		sb.append("		);");
		sb.append("}())");
		
		return sb.toString();
	}
	
	@Override
	public String toJSON() throws JspException {
		try{
			// The five fields declared in this class are added on top of the base JSON. A null
			// field is left out, because org.json's put removes the key.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			
			
			jsonObject.put("domID", domID);
			jsonObject.put("onclick", onclick);
			jsonObject.put("iconId", iconId);
			jsonObject.put("value", value);
			jsonObject.put("iconAlign", iconAlign);
			
			return jsonObject.toString();
		}catch(JSONException ex){
			throw new JspException(ex);
		}
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	@Override
	public int calculateWidth() throws JspException {
		// There are three cases by content. Icon only is a flat 32. Icon with text is the weighted
		// text width plus 6+20+6+20. Text only is the weighted text width plus 20+10. If
		// getChnNumber returns 2 and getchrNumber returns 3, the text width is 2*14+3*9=55, which
		// gives 107 with an icon and 85 without. No icon and no text leaves 0.
		int buttonMinNeedWidth = 0;
		
		//纯icon,纯value,icon加value
		if(iconId != null && !iconId.equals("") 
				&& (value == null || "".equalsIgnoreCase(value))){
			buttonMinNeedWidth += 32;
		}else if((iconId != null && !"".equalsIgnoreCase(iconId)) 
				&& (value != null && !"".equalsIgnoreCase(value))){
			buttonMinNeedWidth += (StringUtil.getChnNumber(value) * 14 + StringUtil.getchrNumber(value) * 9);
			buttonMinNeedWidth += 6;
			buttonMinNeedWidth += 20;
			buttonMinNeedWidth += 6;
			buttonMinNeedWidth += 20;
		}else if(value != null && !"".equalsIgnoreCase(value)){
			buttonMinNeedWidth += (StringUtil.getChnNumber(value) * 14 + StringUtil.getchrNumber(value) * 9);
			buttonMinNeedWidth += 20;
			buttonMinNeedWidth += 10;
		}
	
		
		return buttonMinNeedWidth;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		
		// The script is forwarded up the parent chain. A button with no parent cannot place it and
		// fails with a JspException.
		MUISImpl parent = this.getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【MUIListButtonTagImpl】时，找不到父元素。");
		}
		return;
	}
	
	
	/***************************getter***********************************/
	
	
	public String getDomID() {
		return domID;
	}

	
	/**************************setter*****************************/
	
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setOnclick(String onclick){
		this.onclick = onclick;
	}
	public String getOnclick(){
		return this.onclick;
	}
	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}

	public String getIconAlign() {
		return iconAlign;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getIconId() {
		return iconId;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}


}
