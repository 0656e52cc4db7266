/*
 * Message element of a segment. genHTML emits an empty div carrying the id, the name and an
 * optional text color. The message text reaches the client only in the JSON from toJSON, which
 * genJS wraps in a SegmentMessage call. calculateElementHeight estimates how many wrapped lines
 * the text needs at a given width and converts that count to pixels using the box offsets
 * inherited from SegmentElement. SegmentMessageTag sets the fields before any generating method
 * runs.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Segment标签体中的message属性
 *
 */
public class SegmentMessageTagImpl extends SegmentElement implements SegmentElementImplI {
	
	private String name;
	private String value;
	private String domID;
	private String fontColor;

	@Override
	public void init() throws JspException {
		
	}
	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// This changes the field itself, so a toJSON call made after genHTML writes an empty value
		// instead of dropping the key.
		if(value == null) {
			value = "";
		}
		String style = "";
		if(this.fontColor!=null && !"".equals(fontColor)){
			style += "color:"+fontColor+";";
		}
		sb.append("<div id=\"" + domID + "\" style=\""+style+"\" name=\"" + name + "\" class=\"dw-segment-segmentMessage\">");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("new SegmentMessage(");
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
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("value", this.value);
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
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
		// A non-positive width means there is no outer limit, so no height is estimated.
		if(width<=0){ //外部无限制，不计算
			return 0;
		}
		
		int CHN_CHAR_WIDTH_PX = 14;
		int ENG_CHAR_WIDTH_PX = 8;
		// The usable line width is the given width minus the horizontal margins, borders and
		// padding.
		int lineWidth = width - this.getMarginLeft() - this.getBorderLeft()
			- this.getPaddingLeft() - this.getPaddingRight()
			- this.getBorderRight() - this.getMarginRight();
		// The alternation tries \r\n before \n, so a Windows line break becomes one <br/> with no
		// stray \r left behind. Any <br/> already in the value also splits lines.
		String messageValue = this.value.replaceAll("(\\r\\n)|(\\n)", "<br/>");
		String valueByLineArry[] = messageValue.split("<br/>");
		String lineValue = null;
		int lineValueWidthInPx = 0;
		int lineCount = 0;
		int totalLineCount = 0;
		for(int i=0; i<valueByLineArry.length; i++){
			lineValue = valueByLineArry[i].trim();
			lineValueWidthInPx = StringUtil.getChnNumber(lineValue) * CHN_CHAR_WIDTH_PX + 
					StringUtil.getchrNumber(lineValue) * ENG_CHAR_WIDTH_PX;
			// Each line takes the ceiling of its pixel width over lineWidth, with a minimum of
			// one. With lineWidth 200, a 410 px line needs 3 lines, a 400 px line needs 2 and an
			// empty line needs 1.
			if(lineValueWidthInPx % lineWidth == 0){
				lineCount = (lineValueWidthInPx / lineWidth)>0 ? (lineValueWidthInPx / lineWidth) : 1;
			}else{
				lineCount = (lineValueWidthInPx / lineWidth)>0 ? ((lineValueWidthInPx / lineWidth)+1) : 1;
			}
			totalLineCount = totalLineCount + lineCount;
		}
		// The element height is the total line count times the per-line height, plus the vertical
		// margins, borders and padding.
		return totalLineCount * SEGMENT_MESSAGE_HEIGHT_PER_LINE + 
			this.getMarginTop() + this.getBorderTop() 
			+ this.getPaddingTop()+this.getPaddingBottom()
			+ this.getBorderBottom() + this.getMarginBottom();
	}


	@Override
	public int calculateElementWidth() throws JspException {
		// Uses the same weighting as the link button, 14 px and 8 px for the two StringUtil
		// counts, and ignores line breaks.
		int CHN_CHAR_WIDTH_PX = 14;
		int ENG_CHAR_WIDTH_PX = 8;
		int valueWidthInPx = StringUtil.getChnNumber(this.value) * CHN_CHAR_WIDTH_PX + 
				StringUtil.getchrNumber(this.value) * ENG_CHAR_WIDTH_PX;
		return valueWidthInPx;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
}
