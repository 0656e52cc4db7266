/*
 * Renders a link-style button as a segment element. genHTML builds the static markup: a dot, a
 * text button and optional assist buttons. toJSON adds this widget's attributes to the base
 * element JSON, and genJS wraps that JSON in a client-side LinkButton constructor call. Attributes
 * arrive only through the setters, so they must be set before any of these methods run. Two setter
 * pairs share the colspan field, and the layout methods report a fixed height and a width derived
 * from the button text.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkButtonTagImpl extends SegmentElement implements SegmentElementImplI {

	private String name;
	private String value;
	private String tip;
	private String onclick;
	private String assistIcon;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;
	private String domID;
	private int colspan;
	private String multiAssistIcon;
	
	@Override
	public void init() throws JspException {}

	@Override
	public String genHTML() throws JspException {
		// The resolved label becomes the visible text and the fallback tooltip, but toJSON still
		// carries the unresolved value.
		String linkButtonValue =  LabelValueUtil.getLabelValue(value);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-segment-linkbutton\" name=\""+ name +"\"  id=\"" + domID + "\">\t\t");
		sb.append("\t\t<div class=\"dw-segment-linkbutton-dot\">●</div>\t\t");
		sb.append("\t\t<input class=\"dw-segment-linkbutton-text\" type=\"button\" value=\"" + linkButtonValue + 
				"\" title=\"" + (tip != null ? tip : linkButtonValue) + "\" />");
		// One assist button is added when a JS action is given, or when the
		// PDID_MATERIAL_SUPPORTED switch is on and metrialForPDID is set. Its title attribute is
		// left out when assistTip is null.
		if((this.assistJSAction!=null) || ((STagNames.PDID_MATERIAL_SUPPORTED)&&(this.metrialForPDID!=null))){
			sb.append("\t<input class=\"dw-segment-linkbutton-assistbtn\" type=\"button\" "+
						(assistTip != null ? "title=\"" + assistTip + "\"" : "\t") + "/>\t\t\t\t\t\t\t\t\t\t\t");
		}
		
		//多按钮样式
		if(this.multiAssistIcon!=null && !"".equals(this.multiAssistIcon)){
			// Each entry becomes the suffix of a dw_icon_ class, so "add:Add; del:Del" yields two
			// buttons with classes dw_icon_add and dw_icon_del, and all of them share assistTip as
			// their tooltip.
			String[] assistIcons = splitMultiAssistIcon(this.multiAssistIcon);
			for(String assisIcon : assistIcons){
				sb.append("\t<input class=\"dw-segment-linkbutton-multiassistbtn dw_icon_"+assisIcon+"\" type=\"button\" "+
							(assistTip != null ? "title=\"" + assistTip + "\"" : "\t") + "/>\t\t\t\t\t\t\t\t\t\t\t");
			}
		}
		
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			// org.json removes a key when put is given null, so unset attributes are absent from
			// the JSON rather than written as null.
			jsonObject.put("name", this.name);
			jsonObject.put("value", this.value);
			jsonObject.put("tip", this.tip);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("assistIcon", this.assistIcon);
			jsonObject.put("assistTip", this.assistTip);
			jsonObject.put("assistJSAction", this.assistJSAction);
			
			jsonObject.put("multiAssistIcon", this.multiAssistIcon);
			jsonObject.put("metrialForPDID", this.metrialForPDID);
			
			jsonObject.put("domID", this.domID);
			// colspan is always written, as 0 when it was never set.
			jsonObject.put("colspan", this.colspan);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("new LinkButton(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}catch(Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}


	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setAssistIcon(String assistIcon) {
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip) {
		this.assistTip = assistTip;
	}

	public void setAssistJSAction(String assistJSAction) {
		this.assistJSAction = assistJSAction;
	}

	public void setMetrialForPDID(String metrialForPDID) {
		this.metrialForPDID = metrialForPDID;
	}


	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * getItemColspan/setItemColspan and getColspan/setColspan read and write the same field.
	 */
	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}
	@Override
	public boolean getNextFollowed() {
		return false;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		return SEGMENT_LINKBUTTON_HEIGHT;
	}
	
	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	
	public void setMultiAssistIcon(String multiAssistIcon) {
		this.multiAssistIcon = multiAssistIcon;
	}
	
	@Override
	public int calculateElementWidth() throws JspException {
		// Width is a weighted sum of two StringUtil counts over the raw value. For counts of 3 and
		// 5 the result is 3*14 + 5*8 = 82 px. Neither the dot nor the assist buttons are counted.
		int CHN_CHAR_WIDTH_PX = 14;
		int ENG_CHAR_WIDTH_PX = 8;
		int valueWidthInPx = StringUtil.getChnNumber(value) * CHN_CHAR_WIDTH_PX + 
			StringUtil.getchrNumber(value) * ENG_CHAR_WIDTH_PX;
		return valueWidthInPx;
	}
	
	/**
	 * Keeps only the trimmed text before the first colon of each semicolon-separated entry, so "
	 * del:Del" gives "del". Returns null for null or empty input, which genHTML never passes
	 * because it checks first.
	 */
	private String[] splitMultiAssistIcon(String multiAssistIcon){
		String[] assistIcons = null;
		if(multiAssistIcon!=null && !"".equals(multiAssistIcon)){
			assistIcons = multiAssistIcon.split(";");
			for(int i=0 ; i<assistIcons.length ; i++){
				assistIcons[i] = assistIcons[i].split(":")[0].trim();
			}
		}
		return assistIcons;
	}

}
