/*
 * Models a grid title for client-side rendering. genJS emits a GridTitle constructor call with
 * this title's JSON followed by each child's script. genHTML emits a hidden div holding the
 * children's markup. Sizing is fixed, and after-init scripts are passed up to the parent element.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class GridTitleTagImpl extends SImpl {
	private String value;
	private String fontColor;
	private String backgroundColor;
	private boolean bold;
	private boolean oblique;
	private String domID;
	private String iconId;

	public void init() throws JspException {
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new GridTitle(");
			sb.append(this.toJSON());
			// Children whose script is null or empty are skipped; for example, two children giving
			// "a" and "" produce new GridTitle({...},a).
			for (int i = 0; i < this.getChildren().size(); i++) {
				SImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch (JspException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The wrapper is hidden, and each non-empty child's markup is appended after a comma, so
		// an empty child list gives only the empty div.
		sb.append("<div style=\"display:none;\">");
		for (int i = 0; i < this.getChildren().size(); i++) {
			SImpl tag = this.getChildren().get(i);
			String tagJS = tag.genHTML();
			if (tagJS != null && !"".equals(tagJS))
				sb.append("," + tag.genHTML());
		}
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Extends the superclass JSON with the title fields; any JSONException becomes a JspException.
	 */
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("value", value);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("bold", bold);
			jsonObject.put("oblique", oblique);
			jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Width is the constant 10 and height is 0, whatever the value or children.
	 */
	public int calculateWidth() throws JspException {
		return 10;
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * A title keeps no after-init script of its own; the script goes up to the parent, and a title
	 * with no parent throws.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
			return;
		} else {
			throw new JspException("解析【GridTitleTagImpl】时，找不到父元素。");
		}
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
