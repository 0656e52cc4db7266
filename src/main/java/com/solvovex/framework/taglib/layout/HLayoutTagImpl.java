/*
 * Produces the output for the single-column layout: a div with inline size, margin and background
 * styles that wraps the HTML of its children, and a JavaScript expression that builds a
 * LayoutPanel from this panel's JSON plus each child's script. HLayoutTag fills the fields, adds
 * the children and calls init before either generator is used.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class HLayoutTagImpl extends SImpl {
	private String name;
	private String domID;
	private final int MIN_HEIGHT = 40;
	private String backgroundImage;
	private String backgroundColor;
	private String width;
	private String height;

	/**
	 * Sets display type 0 on every child; the children must already be added, so the tag calls
	 * this at its end.
	 */
	public void init() throws JspException {
		for (int i = 0; i < this.getChildren().size(); i++) {
			this.getChildren().get(i)
					.setDisplayType(0);
		}
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div name=\"" + this.name + "\" id=\"" + this.domID
				+ "\" class=\"dw-hlayout\" ");
		// Size comes from getContentHeight/getContentWidth of the base class, not from the raw
		// width and height strings. Background rules are added only when the value is non-empty.
		sb.append(" style=\"height:"
				+ getContentHeight()
				+ "px;"
				+ "width:"
				+ getContentWidth()
				+ "px;"
				+ " margin-top:"
				+ getMarginTop()
				+ "px; "
				+ "margin-right:"
				+ getMarginRight()
				+ "px; "
				+ "margin-bottom:"
				+ getMarginBottom()
				+ "px; "
				+ "margin-left:"
				+ getMarginLeft()
				+ "px;"
				+ (this.backgroundImage == null || "".equals(this.backgroundImage) ? "  "
						: ("background:url(" + this.backgroundImage + ") no-repeat; "))
				+ (this.backgroundColor == null
						|| "".equals(this.backgroundColor) ? "  "
						: ("background-color:" + this.backgroundColor + "; "))
				+ "\"\t");
		sb.append(">");
		for (int i = 0; i < this.getChildren().size(); i++) {
			String html = this.getChildren().get(i).genHTML();
			// Children that produce no markup are skipped.
			if (html == null || "".equals(html)) {
				continue;
			}
			sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {

			StringBuffer sb = new StringBuffer();
			// Builds "(function(){ return new LayoutPanel(json, child1, child2...); }())", adding
			// a comma before each child script that isn't empty.
			sb.append("(function(){");
			sb.append("\t\treturn new LayoutPanel(");
			sb.append(toJSON());
			for (int i = 0; i < this.getChildren().size(); i++) {
				String tagJS = this.getChildren().get(i).genJS();
				if (tagJS == null || "".equals(tagJS)) {
					continue;
				}
				sb.append("," + tagJS);
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	/**
	 * Takes the base class JSON and adds domID and name, which the base output doesn't carry here.
	 */
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}

	}

	/**
	 * Minimum height of 40 px; the minimum width is 10.
	 */
	public int calculateHeight() throws JspException {
		return this.MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException {
		return 10;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/**
	 * After-init scripts are passed up to the parent; a panel with no parent fails with a
	 * JspException.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【HLayoutTagImpl】时，找不到父元素。");
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
