/*
 * Segment element for an empty cell: it renders an empty div and emits JS constructing a
 * SegmentBlank with its colspan. setColspan and setItemColspan write the same field, so clamping
 * in the segment changes the colspan that is later serialised. In a segment it neither counts as
 * content nor takes an index in fMatrix.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankTagImpl extends SegmentElement implements SegmentElementImplI {

	private int colspan;

	public void init() throws JspException{}

	public String genHTML()throws JspException{
		return "<div class=\"dw-segment-blank\"></div>";
	}
	
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new SegmentBlank(");
			sb.append(this.toJSON());
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
	    }
	}
	
	public String toJSON() throws JspException{
		try {	
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("colspan", colspan);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	
	public int getItemColspan(){
		return this.colspan;
	}

	public boolean getNextFollowed(){
		return false;
	}

	/**
	 * A blank has no name, and setValue below ignores its input.
	 */
	public String getName(){
		return null;
	}

	public void setValue(String value){}

	public void setColspan(int colspan){
		this.colspan = colspan;
	}

	public void setItemColspan(int colspan){
		this.colspan = colspan;
	}

	/**
	 * Returns 0, while the segment's height logic uses calculateElementHeight, which returns
	 * SEGMENT_BLANK_HEIGHT at any width.
	 */
	public int calculateHeight()throws JspException{
		return 0;
	}

	public int calculateElementHeight(int width) throws JspException{
		return SEGMENT_BLANK_HEIGHT;
	}

	public int calculateElementWidth()throws JspException{
		return 0;
	}
}
