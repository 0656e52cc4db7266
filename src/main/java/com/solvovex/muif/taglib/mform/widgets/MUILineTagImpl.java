/*
 * Form element that draws a 1px divider. It emits a fixed two-div HTML block keyed by domID and a
 * MUILine script call built from the base JSON plus domID and name. Its height methods ignore
 * content: element height is the box height set by the tag, and calculateHeight is constant. The
 * label-scale, value and after-init hooks are deliberately empty.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILineTagImpl extends MUISImpl implements MUIFormElementImplI {
	private String domID;
	private String name;
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("<div class=\"dw-mui-mform-line-widget\" id=\""+this.domID+"\">");
		sb.append("\t\t<div class=\"dw-mui-mform-line-widget-line\"></div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new MUILine(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		}catch(Exception e){
			throw new JspException("生成标签【MUIBlankRow】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", this.domID);
			jsonObject.put("name", this.name);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	@Override
	public String getName() {
		return this.name;
	}
	/**
	 * The width argument does not matter; the result is whatever box height the tag set, which is
	 * 1 for MUILineTag.
	 */
	public int calculateElementHeight(int width) throws JspException {
		return this.getBoxHeight();
	}
	@Override
	public void setLabelWidthScale(String width) {
	}
	@Override
	public String getLabelWidthScale() {
		return null;
	}
	@Override
	public void setValueWidthScale(String width) {
	}
	@Override
	public String getValueWidthScale() {
		return null;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
	}

	@Override
	public int calculateHeight() throws JspException {
		// Returns a fixed 1, whatever the box settings are.
		return 1;
	}
	
	@Override
	public int calculateWidth() throws JspException {
		// Inner width is the box width minus horizontal margins and padding. For example, 320 - 10
		// - 10 - 5 - 5 = 290.
		return this.getBoxWidth()-this.getMarginLeft()-this.getMarginRight()-this.getPaddingLeft()-this.getPaddingRight();
	}

	@Override
	public void setValue(String value) {
	}
	public void setDomID(String domID) {
		this.domID=domID;
	}
	public void setName(String name) {
		this.name=name;
	}
}
