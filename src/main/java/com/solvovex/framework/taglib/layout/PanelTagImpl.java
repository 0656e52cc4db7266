/*
 * Render model for one panel: it holds the values copied from PanelTag and turns them into the
 * panel's HTML element, a JavaScript constructor call and a JSON config. genHTML writes a div with
 * an inline style and appends each child's HTML inside it, while genJS passes toJSON output and
 * each child's script to a LayoutPanel constructor. Content size, margins, the hidden flag and the
 * display type come from the inherited SImpl getters, and the size fields are set by
 * PanelTag.doEndTag.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.taglib.SImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelTagImpl extends SImpl {

	private String name;
	private String width;
	private String height;
	private boolean border;
	private String domID;
	private boolean leftBorder;
	private boolean rightBorder;
	private boolean topBorder;
	private boolean bottomBorder;
	// 背景图片
	private String backgroundImage;
	// 背景颜色
	private String backgroundColor;

	// 边界
	private int borderWidth;

	private String borderColor;

	private int borderRadiusWidth;

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		// The style always carries the content size, the four margins and the border radius with
		// three vendor prefixes. The background image, background color and each border side are
		// added only when set or switched on. With display type 0, inline-block rules with legacy
		// fallbacks are added.
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" "
				+ "frame_panel" + " name=\"" + name
				+ "\" layoutpanel ");
		sb.append(" \tstyle=\"height:" + getContentHeight() + "px; width:" + getContentWidth() + "px; "
				+ "margin-top:" + getMarginTop()
				+ "px; margin-right:" + getMarginRight()
				+ "px; margin-bottom:" + getMarginBottom()
				+ "px; margin-left:" + getMarginLeft() + "px;"
				+ (getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")
				+ (isHidden() ? "display:none;" : "")
				+ (backgroundImage==null || "".equals(backgroundImage)?"  ":"background:url("+backgroundImage+") no-repeat; ")
				+ (backgroundColor==null || "".equals(backgroundColor)?"  ":"background-color:"+backgroundColor+"; ")
				+ (leftBorder ? ("border-left:"+borderWidth+"px solid "+borderColor+";") : " ")
				+ (rightBorder ? ("border-right:"+borderWidth+"px solid "+borderColor+";") : " ")
				+ (topBorder ? ("border-top:"+borderWidth+"px solid "+borderColor+";") : " ")
				+ (bottomBorder ? ("border-bottom:"+borderWidth+"px solid "+borderColor+";") : " ")
				+ "border-radius: "+borderRadiusWidth+"px;-moz-border-radius: "+borderRadiusWidth+"px;-webkit-border-radius: "+borderRadiusWidth+"px;"
				+ "\" ");
		sb.append("     class=\""+"dw-panel"+" \">");

		List<SImpl> children = getChildren();
		// Children whose HTML is null or empty add nothing; the rest are appended in child order.
		for (int i = 0; i < children.size(); i++) {
			String html = children.get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Produces the form (function(){ return new LayoutPanel({json},childJS1,childJS2);
			// }()), where each non-empty child script becomes one more constructor argument.
			sb.append("(function(){");
			sb.append("\t\treturn new LayoutPanel(");
			sb.append(toJSON());
			for (int i = 0; i < this.getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the inherited JSON and adds domID, name and height. Height is the raw
			// string left by PanelTag, for example "300" after the px is removed, or "auto".
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("height", height);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 10;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent=this.getParent();
		if(parent!=null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【PanelTagImpl】时，找不到父元素。");
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderRadiusWidth() {
		return borderRadiusWidth;
	}

	public void setBorderRadiusWidth(int borderRadiusWidth) {
		this.borderRadiusWidth = borderRadiusWidth;
	}

}
