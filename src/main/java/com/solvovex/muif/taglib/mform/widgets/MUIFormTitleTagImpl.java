/*
 * Renders a form title bar as HTML and as a JavaScript constructor call. genHTML writes a div with
 * the background color, an optional icon block, the text value and a suffix holding the children's
 * HTML, and genJS emits "new MUIFormTitle(json, childJS...)" with the JSON from toJSON. Height is
 * a fixed 45px plus margins, and the width-scale methods do nothing because the title has no label
 * or value columns.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIFormTitleTagImpl extends MUIFormEntityElement implements MUIFormElementImplI{
	
	/**
	 * 背景颜色
	 */
	private String backgroundColor;
	/**
	 *显示值
	 */
	private String value;
	/**
	 *图标ID，为空时不显示图标
	 */
	private String iconId;
	
	@Override
	public String genHTML() throws JspException {
		
		StringBuffer sb = new StringBuffer();
		// The empty string is stored back, so a toJSON call after genHTML includes the value key
		// that a null would leave out.
		if(value == null) value = "";

		sb.append("<div id=\""+ domID +"\" class=\"dw-mui-mform-mformTitle\" name=\""+ name +"\"" +
		          "style=\"background-color:"+ (backgroundColor!=null?backgroundColor:"") +";\">");
		//icon
		if(iconId!=null &&(!"".equals(iconId))){
		sb.append("<div class=\"dw-mui-mform-mformTitle-icon \">");
		sb.append("<div class=\"dw-mui-mform-mformTitle-icon-icon \" style=\"background-size:20px auto !important;\"></div>");
		sb.append("</div>");
		}
		
		//text
		
			sb.append("<div class=\"dw-mui-mform-mformTitle-text\">"+value+"</div>");

		//suffix
		sb.append("<div class=\"dw-mui-mform-mformTitle-suffix\">");
		// Children whose HTML is null or empty add nothing to the suffix.
		for(int i = 0; i < getChildren().size(); i++){
			String html = getChildren().get(i).genHTML();
			if(html != null && !"".equals(html)){
				sb.append(html);
			}
		}
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}
	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIFormTitle(");
			sb.append(toJSON());
			// Each child with non-empty script becomes one more constructor argument after the
			// JSON.
			for(int i = 0; i < getChildren().size(); i++){
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if(tagJS != null && !"".equals(tagJS)){
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
	}
	@Override
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("value", value);
			jsonObject.put("backgroundColor", backgroundColor);
			// MUIFormEntityElement already put domID; this put replaces it with the same value.
			jsonObject.put("domID", domID);
			
			jsonObject.put("iconId", iconId);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setValue(String value) {
		this.value = value;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public String getIconId() {
		return iconId;
	}
	
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	
	@Override
	public int calculateElementHeight(int width)  throws JspException {
		// The width is ignored; with the tag's 7px margins this gives 45 + 7 + 7 = 59.
		return 45+getMarginTop()+getMarginBottom();
	}
	
	@Override
	public void setLabelWidthScale(String widthScale) {
		
	}
	@Override
	public String getLabelWidthScale() {
		return null;
	}
	@Override
	public void setValueWidthScale(String widhtScale) {
		
	}
	@Override
	public String getValueWidthScale() {
		return null;
	}
}
