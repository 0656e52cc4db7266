/*
 * Title element of a segment. genHTML emits a frame of left, text and right divs and leaves the
 * text area empty. toJSON adds value, domID and name to the base element JSON, and genJS wraps
 * that JSON in a SegmentTitle constructor call, which is how the text reaches the client. For
 * sizing it reports the fixed title height for any width, and a width of 0.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Segment标签体中的segmentTitle属性
 *
 */
public class SegmentTitleTagImpl extends SegmentElement implements SegmentElementImplI {

	private String name;
	private String value;
	private String domID;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// This changes the field itself, so toJSON later writes an empty string instead of
		// dropping the value key.
		if (value == null) {
			value = "";
		}
		sb.append("\t<div id=\""+ domID +"\" name=\""+ name + "\" class=\"dw-segment-segmentTitle\">");
		sb.append("\t\t<div class=\"dw-segment-segmentTitle-left\">\t\t\t");
		sb.append("\t\t</div>\t\t\t\t\t\t\t\t\t\t\t");
		// The text div's name joins domID and name with no separator. When the name defaulted to
		// the domID, the id appears twice in a row.
		sb.append("\t\t<div class=\"dw-segment-segmentTitle-text\" name=\""+ domID + name + "\">\t\t\t");
		sb.append("\t\t</div>\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("\t\t<div class=\"dw-segment-segmentTitle-right\"></div>");
		sb.append("\t</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("new SegmentTitle(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}catch(Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", this.value);
			jsonObject.put("domID", this.domID);
			jsonObject.put("name", this.name);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int getItemColspan() {
		return 0;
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
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setItemColspan(int colspan) {
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException {
		// The width argument is ignored; SegmentTitleTag sets this same constant as the fixed
		// content height.
		return SEGMENT_TITLE_HEIGHT;
	}

	@Override
	public int calculateElementWidth() throws JspException {
		return 0;
	}
}
