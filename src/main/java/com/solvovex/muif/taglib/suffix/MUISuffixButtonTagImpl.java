/*
 * Renders a suffix button. genHTML writes an outer div holding an empty icon div and an empty text
 * div, ordered by iconAlign. toJSON adds every button attribute to the base JSON. genJS wraps that
 * JSON in a client-side MUISuffixButton constructor. calculateWidth estimates pixel width from the
 * icon, the text length and MUISuffixConstants.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISuffixButtonTagImpl extends MUISuffixBaseElement {	//按钮
	private String value;
	private String iconId;
	private String iconAlign;
	private boolean disabled ;
	private String onclick ;
	private String fontColor;
	private String backgroundColor;
	
	@Override
	public String genHTML()throws JspException{
		StringBuffer sb = new StringBuffer();

		sb.append("<div id=\""+this.domID+"\" name=\""+this.name+"\" class=\"dw-mui-suffix-button\">");
		//添加位于文字左侧图标
		if(iconAlign.trim().equals("left")){
			sb.append("\t<div class=\"dw-mui-suffix-button-icon\" style=\"background-size:22px auto !important;\">");
			sb.append("</div>");
			sb.append("\t<div class=\"dw-mui-suffix-button-text\" style=\"color:"+fontColor+"\">");
			sb.append("</div>");	
		}else{
			sb.append("\t<div class=\"dw-mui-suffix-button-text\" style=\"color:"+fontColor+"\">");
			sb.append("</div>");
			sb.append("\t<div class=\"dw-mui-suffix-button-icon\" style=\"background-size:22px auto !important;\">");
			sb.append("</div>");
		}

		sb.append("</div>");
		
		return sb.toString();
	}
	
	@Override
	public String toJSON()throws JspException{
		try{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("value", this.value);
			jsonObject.put("iconId", this.iconId);
			jsonObject.put("iconAlign", this.iconAlign);
			jsonObject.put("disabled", this.disabled);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("domID", this.domID);
			// The font color is sent under the key fontColoe, so changing that key changes what
			// the client script reads.
			jsonObject.put("fontColoe", this.fontColor);
			jsonObject.put("backgroundColor", this.backgroundColor);
			return jsonObject.toString();
		}catch (JSONException e){
			throw new JspException(e);
		}
	}
	
	@Override
	public String genJS()throws JspException{
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MUISuffixButton(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public void setIconAlign(String iconAlign) {
		
		this.iconAlign = iconAlign;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/*(non-Javadoc)
	 * @see com.solvovex.muif.taglib.MUISImpl#calculateWidth()
	 */
	@Override
	public int calculateWidth() throws JspException{
	    // Width is the sum of the icon width if iconId is non-empty, the text margins and the
	    // weighted character counts if value is non-empty, and the button margins and padding,
	    // which are always added.
	    int width = 0;
		if(iconId!=null&&!iconId.equals("")){
			width+=MUISuffixConstants.SUFFIX_BUTTON_ICON_WIDTH;
		}
		if(value!=null&&!value.equals("")){
			width+=MUISuffixConstants.SUFFIX_BUTTON_TEXT_MARGIN_LEFT+MUISuffixConstants.SUFFIX_BUTTON_TEXT_MARGIN_RIGHT;
			// The first StringUtil count is weighted by the full font size and the second by half
			// of it. Multiplication runs before division, so 3 characters at size 13 give 39/2 =
			// 19.
			width+=StringUtil.getChnNumber(value)*MUISuffixConstants.SUFFIX_BUTTON_TEXT_FONT_SIZE+StringUtil.getchrNumber(value)*MUISuffixConstants.SUFFIX_BUTTON_TEXT_FONT_SIZE/2;
		}
		width+=MUISuffixConstants.SUFFIX_BUTTON_MARGIN_LEFT+MUISuffixConstants.SUFFIX_BUTTON_MARGIN_RIGHT;
		width+=MUISuffixConstants.SUFFIX_BUTTON_PADDING_LEFT+MUISuffixConstants.SUFFIX_BUTTON_PADDING_RIGHT;
		return width;
	}
	
}
