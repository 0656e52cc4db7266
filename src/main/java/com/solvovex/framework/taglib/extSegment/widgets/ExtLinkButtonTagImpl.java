/*
 * Runtime model for one link button inside a group: renders a dot and a text block, and serialises
 * its attributes to JSON for a client-side ExtLinkButton object. The group lays it out through
 * getItemColspan and setItemColspan, and sizes itself from calculateElementWidth.
 */
package com.solvovex.framework.taglib.extSegment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtLinkButtonTagImpl extends SegmentElement implements SegmentElementImplI{

	private String name;
	private String value;
	private String onclick;
	private String domID;
	private int colspan;
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.SImpl#init()
	 */
	public void init() throws JspException {
		
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.SImpl#genHTML()
	 */
	public String genHTML() throws JspException {
		// The label is resolved at render time and used both as the tooltip and as the visible
		// text.
		String linkButtonValue = LabelValueUtil.getLabelValue(value);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-segment-linkbutton-ext\" name=\""+name+"\"  id=\""+domID+"\">		");
		sb.append("		<div class=\"dw-segment-linkbutton-dot-ext\">■</div>		");
		sb.append("		<div class=\"dw-segment-linkbutton-text-ext\"  title=\""+linkButtonValue+"\" >"+linkButtonValue+"</div>");
		sb.append("</div>");
		
		return sb.toString();
	}

	/**
	 * Overlays the button's own attributes on the inherited JSON.
	 */
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("value", value);
			jsonObject.put("onclick", onclick);
			jsonObject.put("domID", domID);
			jsonObject.put("colspan", colspan);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.SImpl#genJS()
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Produces new ExtLinkButton(json), which the group's genJS passes as an extra
			// constructor argument.
			sb.append("new ExtLinkButton(");
			//创建对象ExtLinkButton属性
			sb.append(this.toJSON());
			sb.append(")");
			
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}
	
	

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @param onclick the onclick to set
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * @param domID the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * getItemColspan, setItemColspan, getColspan and setColspan all share one field; the group
	 * resets it through setItemColspan to the column count when it is larger, or to 1 when it is
	 * negative.
	 */
	public int getItemColspan() {
		return colspan;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public boolean getNextFollowed() {
		return false;
	}

	public String getName() {
		return name;
	}

	public int calculateHeight() throws JspException {
		return 0;
	}
	public int calculateElementHeight(int width) throws JspException {
		//linkButton默认是一行40px高度
		return SEGMENT_LINKBUTTON_HEIGHT;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	/**
	 * Uses the same estimate as the group: the getChnNumber count times 14 plus the getchrNumber
	 * count times 8 on the unresolved value; the group takes the largest of these across its
	 * children.
	 */
	public int calculateElementWidth() throws JspException {
		//中文字符显示宽度
		int CHN_CHAR_WIDTH_PX = 14;
		//英文字符显示宽度
		int ENG_CHAR_WIDTH_PX = 8;
		
		int valueWidthInPx = StringUtil.getChnNumber(value) * CHN_CHAR_WIDTH_PX
				+ StringUtil.getchrNumber(value) * ENG_CHAR_WIDTH_PX;
		
		return valueWidthInPx;
	}
}
