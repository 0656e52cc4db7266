/*
 * Renders the lane container for the client side. genHTML emits an empty div sized from the base
 * class's content size, with inline-block styling when getDisplayType() returns 0. __genHTML emits
 * the same div at 100% width and height for pages where the tag has no parent. genJS wraps a new
 * LaneContainer call in an immediately invoked function, and toJSON adds the id, name, switcher
 * flag and a tag type of 4.
 */
package com.solvovex.framework.taglib.laneContainer;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 车道容器标签实现类
 */
@SuppressWarnings("serial")
public class LaneContainerTagImpl extends SImpl {

	private String name;

	private String height;

	private String width;

	private String domID;

	private boolean showLaneSwitcher;

	/**
	 * calculateHeight returns this value, while calculateWidth returns 10.
	 */
	private final int MIN_HEIGHT = 40;//最小高度

	public String getHeight() {
		return height;
	}


	public String getWidth() {
		return width;
	}

	public void init() throws JspException {

	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\"  name=\"" + name + "\"");
		sb.append(" \tstyle=\"height:"+this.getContentHeight()+"px; width:"+this.getContentWidth()+"px;"
                + (getDisplayType() == 0
                ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
                : "")
                + "\" ");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");

		return sb.toString();
	}

	/**
	 * 无父标签时直接输出到页面使用，宽高占满100%
	 */
	public String __genHTML() throws JspException{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\"");
		sb.append(" \tstyle=\"height:100%;width:100%;\"");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");

		return sb.toString();
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();

		// The function returns the new LaneContainer, so the whole expression evaluates to that
		// object.
		sb.append("(function(){");

		sb.append("\t \treturn\tnew LaneContainer(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	public String toJSON() throws JspException {
		try{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);

			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("showLaneSwitcher",showLaneSwitcher);
			// Overwrites any tagType key from the base JSON, so the client sees 4 even though
			// LaneContainerTag calls setTagType(1).
			jsonObject.put("tagType",4);
			return jsonObject.toString();
		}catch(Exception ex){
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException{
		return 10;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setHeight(String height) {
		this.height = height;
	}


	public void setWidth(String width) {
		this.width = width;
	}


	public void setDomID(String domID) {
		this.domID = domID;
	}


	public boolean isShowLaneSwitcher() {
		return showLaneSwitcher;
	}

	public void setShowLaneSwitcher(boolean showLaneSwitcher) {
		this.showLaneSwitcher = showLaneSwitcher;
	}

	/**
	 * Forwards the script to the parent impl and throws JspException when getParent() returns
	 * null.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【LaneContainerTagImpl】时，找不到父元素。");
		}
	}

}
