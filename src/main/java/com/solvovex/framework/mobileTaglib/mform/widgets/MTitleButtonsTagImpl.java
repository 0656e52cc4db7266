/*
 * Produces a title-button group. genHTML wraps each child's non-empty HTML in a right-floated div
 * with this group's id and name, inside a container styled display:none. genJS returns an
 * immediately invoked function that builds 'new MTitleButtons(json, child1, child2, ...)' from
 * toJSON and each child's script. It reports zero height and width and passes after-init scripts
 * up to its parent.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MTitleButtonsTagImpl extends MImpl {
	private String name;
	private String domID;

	@Override
	public void init() throws JspException {

	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div style=\"display:none;\">");
		sb.append("\t\t<div id=\"" + domID + "\" name=\"" + name + "\" style=\"float:right;\">");
		// Children render in the order they were added; null or empty HTML is skipped.
		for (int i = 0; i < getChildren().size(); i++) {
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MTitleButtons(");
		sb.append(this.toJSON());
		// Each non-empty child script becomes one more constructor argument after the JSON, in
		// child order.
		for (int i = 0; i < getChildren().size(); i++) {
			String tagJS = getChildren().get(i).genJS();
			if (tagJS != null && !"".equals(tagJS)) {
				sb.append("," + tagJS);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// Re-parses the superclass JSON and adds name and domID; any failure is wrapped with
			// the group name.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
			return jsonObject.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【titleButtons:" + name + "】属性JSON数据时出错！", e);
		}
	}

	/**
	 * Both sizes are 0 whatever the children are.
	 */
	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 0;
	}

	/**
	 * Scripts are not kept here; a group with no parent raises an error instead of dropping the
	 * script.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else
			throw new JspException("解析【TitleButtonTagImpl】时，找不到父元素。");
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

}
