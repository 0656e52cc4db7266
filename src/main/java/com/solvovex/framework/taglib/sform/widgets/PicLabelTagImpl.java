/*
 * Renders a picture-and-text label as an HTML fragment plus a JavaScript constructor call, using
 * fields filled in through setters before genHTML, genJS and toJSON run. genHTML writes the markup
 * directly from name, title, value and domID. genJS wraps toJSON, which extends the parent's JSON
 * with domID, onclick and iconId. The layout methods report a fixed height and a column span kept
 * in one field.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class PicLabelTagImpl extends AdjustableColspanSimpleElement implements FormElementImplI {
	private String name;
	private String value;
	private String title;
	private String onclick;
	private String functionId;
	private String iconId;
	/**
	 * Shared by both colspan accessor pairs, so setColspan and setItemColspan overwrite the same
	 * value.
	 */
	private int colspan;
	private String domID;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();

		// A null title or value becomes an empty string, but domID and name are concatenated as
		// they are, so a null one appears as the text null.
		sb.append(
				"<div  id=\"" + domID + "\" " + "class=\"dw-sform-piclabel-ext\"  name=\"" + name + "\" title=\"" + (title == null ? "" : title) + "\" > ");
		sb.append("	<div class=\"dw-sform-piclabel-container-ext\">");
		sb.append("		<div class=\"dw-sform-piclabel-pic-ext\"></div>");
		sb.append("		<div class=\"dw-sform-piclabel-text-ext\">" + (value == null ? "" : value) + "</div>");
		sb.append("	</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Yields a script expression of the form new PicLabel({...}); any failure from toJSON
			// is rethrown as a JspException with a message.
			sb.append("new PicLabel(");
			sb.append(this.toJSON());
			sb.append(")");

			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the parent's JSON text and adds three keys; org.json drops a key whose
			// value is null, so unset fields are absent rather than null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);
			jsonObject.put("onclick", onclick);
			jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;

	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;

	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		// Width is ignored: the result is always 152, that is 147 for the rows plus 5.
		return 21 * 7 + 5;// 每个高度21，7行，上下文长度相加
	}

	@Override
	public boolean getNextFollowed() {
		return false;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public int getColspan() {
		return colspan;
	}

	@Override
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public String getDomID() {
		return domID;
	}

	@Override
	public void setDomID(String domID) {
		this.domID = domID;
	}

}
