/*
 * Builds the panel's page output from values set by MUITabulaTag. genHTML writes one div whose
 * size comes from the inherited content height and width, with margins and background styles, and
 * then appends each child's non-empty markup. genJS wraps this object's JSON and each child's
 * non-empty script in a call to the MUIPanel constructor. init must run after the children are
 * added, since it gives each of them the same display type. After-init script is forwarded to the
 * parent, and there is no parent, it throws.
 */
package com.solvovex.muif.taglib.tabula;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUITabulaTagImpl extends MUISImpl {
	// Tag本部属性
	private String name; // Tag的名称。 
	
	// 内部控制属性
	private String domID; // DomID.
	
	private final int MIN_HEIGHT = 40;
	
	// 外观属性
	private String backgroundImage;
	private String backgroundColor;
	private String backgroundSize;
	// 尺寸属性
	private String width;
	private String height;
	
	public void init() throws JspException {
		// 统一设置子节点的显示方式
		for(int i = 0; i < getChildren().size(); i++) {
			getChildren().get(i).setDisplayType(0);	
		}
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div " +
			"name=\"" + name + "\" " +
			"id=\"" + domID + "\" " +	
			"class=\"mui-tabula\" ");	
		
		// Only a null or "fill" size, in any letter case, stretches the image. "auto" or empty
		// keep its natural size. Height and width come from the computed content size, not from
		// the raw attributes.
		sb.append(" style=\"" + 
			"height:" + getContentHeight() + "px;" +
			"width:" + getContentWidth() + "px; " + // 使用动态计算高度做为div的内容高度
			"margin-top:" + getMarginTop() + "px; " +
			"margin-right:" + getMarginRight() + "px; " +
			"margin-bottom:" + getMarginBottom() + "px; " +
			"margin-left:" + getMarginLeft() + "px;" +
			(backgroundImage == null || "".equals(backgroundImage)?"  ":"background:url(" + backgroundImage + ") no-repeat; ")+
			(backgroundColor == null || "".equals(backgroundColor)?"  ":"background-color:" + backgroundColor + "; ")+
			(backgroundSize == null || "fill".equalsIgnoreCase(backgroundSize)? "background-size:100% 100%;  ":" ")+ 
	"\"	");
	
		sb.append(">");
				
		// 遍历子节点进行拼装
		for(int i = 0; i < getChildren().size(); i++) {	
			String html = getChildren().get(i).genHTML();
			if(html != null && !"".equals(html)) {
				sb.append(html);
			}
		}			
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			
				
			sb.append("(function(){");
			sb.append("		return new MUIPanel(");
			// This calls the override below, so the constructor's first argument carries domID and
			// name on top of the inherited fields.
			sb.append(toJSON());
					
			// 初始化子节点
			for(int i = 0; i < getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();					
				if(tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tagJS);			
				}			
			}		
			sb.append("		);");			
			sb.append("}())");
			
			return sb.toString();
		}catch(Exception ex){
			throw new JspException(ex);
		}
	}

	public String toJSON() throws JspException{
		try {
			String jsonStr = super.toJSON();
			
			// The inherited JSON text is parsed and the two keys are set on it; put replaces any
			// value already stored under the same key. A JSONException is rethrown wrapped in a
			// JspException.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			return jsonObject.toString();

		} catch (JSONException e) {
			throw new JspException(e);
		}			
				
	}
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}
	
	public int calculateWidth() throws JspException {
		// A constant 10 is returned whatever width was set.
		return 10;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getName() {
		return name;
	}

	public String getDomID() {
		return domID;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundSize(String backgroundSize) {
		this.backgroundSize = backgroundSize;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getBackgroundSize() {
		return backgroundSize;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException {	
		// afterInitJS交给父节点处理
		MUISImpl parent = getParent();
		// Script is passed up the parent chain; a panel with no parent throws instead of dropping
		// the script.
		if(parent != null) {
			parent.addAfterInitJS(afterInitJS);
			return;
		}
		throw new JspException("解析【HLayoutTagImpl】时，找不到父元素。");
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
		// MUITabulaTag passes this before stripping "px", so it returns the attribute as written,
		// for example "120px".
		return height;
	}
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	
	
	
}
