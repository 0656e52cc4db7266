/*
 * Holds one panel's settings and renders them both as an HTML div and as a JavaScript constructor
 * expression. Sizes, margins, display type and visibility come from inherited MImpl getters. Name,
 * DOM id, border flags and background are kept as its own fields. genHTML and genJS each call the
 * same method on every child in list order and leave out null or empty results.
 */
package com.solvovex.framework.mobileTaglib.mlayout;

import com.solvovex.framework.mobileTaglib.MImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MPanelTagImpl extends MImpl {

	private String name;
	private String width;
	private String height;
	private boolean border;
	private String domID;
	private boolean leftBorder;
	private boolean rightBorder;
	private boolean topBorder;
	private boolean bottomBorder;
	private String backgroundImage;
	private String backgroundColor;

	@Override
	public void init() throws JspException {
		//Do nothing.
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		// frame_panel and layoutpanel are written as attributes with no value.
		sb.append("<div id=\""+domID+"\" "+"frame_panel"+" name=\""+name+"\" layoutpanel ");
		// getDisplayType()==0 adds inline-block display plus older Internet Explorer fallbacks.
		// The panel gets display:none when it is hidden or its box height is 0. Background rules
		// are added only for non-empty values; otherwise two spaces are written.
		sb.append(" \tstyle=\"height:"+this.getContentHeight()+"px; width:"+getContentWidth()+"px; "+"margin-top:"+getMarginTop()+"px; "+"margin-right:"+getMarginRight()+"px; "+"margin-bottom:"+getMarginBottom()+"px; "+"margin-left:"+getMarginLeft()+"px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+((isHidden() || (getBoxHeight()==0) )?"display:none;":"")+
				((backgroundImage==null || "".equals(backgroundImage))?"  ":"background:url("+backgroundImage+") no-repeat; ")+
				((backgroundColor==null || "".equals(backgroundColor))?"  ":"background-color:"+backgroundColor+"; ")+"\" ");
		// Each true border flag adds its CSS class, and each false one adds a single space.
		sb.append("     class=\"dw-panel "+(leftBorder?"panel-left-border ":" ")+(rightBorder?"panel-right-border ":" ")+(topBorder?"panel-top-border ":" ")+(bottomBorder?"panel-bottom-border ":" ")+"\">");
		
		List<MImpl> children=getChildren();
		// Children's markup is nested inside this div in list order, and empty results are
		// skipped.
		for(int i=0;i<children.size();i++){
			String html=children.get(i).genHTML();
			if(html!=null &&!"".equals(html)){
				sb.append(html);
			}
		}
		
		sb.append("</div>");
		
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			// With two children that return A and B, the output is "(function(){\t\treturn new
			// LayoutPanel(" followed by the JSON, then ",A,B", then "\t\t);}())".
			sb.append("(function(){");
			sb.append("\t\treturn new LayoutPanel(");
			sb.append(toJSON());
			for(int i=0;i<getChildren().size();i++){
				String tagJS=getChildren().get(i).genJS();
				if(tagJS!=null && !"".equals(tagJS)){
					sb.append(","+tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception ex){
			// Every failure, including from toJSON or a child, is rethrown as a JspException.
			throw new JspException(ex);
		}
	}
	@Override
	public String toJSON() throws JspException {
		try {
			// The base class JSON is parsed and extended with domID and name; org.json's put with
			// a null value removes the key instead of writing null.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID",domID);
			jsonObject.put("name", name);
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
	
	public String getHeight(){
		return this.height;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init script is passed up to the parent MImpl, and a panel with no parent throws
		// instead.
		MImpl parent=this.getParent();
		if(parent!=null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【MPanelTagImpl】时，找不到父元素。");
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
