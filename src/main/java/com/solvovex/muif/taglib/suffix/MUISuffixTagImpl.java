/*
 * Renders a right-floating container that may hold only MUISuffixBaseElement children. init throws
 * on any other child. genHTML wraps the children's non-empty markup in one div, and genJS passes
 * this tag's JSON plus each child's non-empty script to a MUISuffix constructor. The width is the
 * sum of the children's widths and the height is always 0.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

public class MUISuffixTagImpl extends MUISImpl{
	private String domID;
		
	public void init() throws JspException {		
		List<MUISImpl> childs = getChildren();
		for(MUISImpl child : childs) {
			if (!(child instanceof MUISuffixBaseElement)) {
				throw new JspException("MUISuffix标签中包含非法子标签：" + child.getClass().getName() + ", 请检查！");
			}				
		}			
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div id=\"" + domID + "\" class=\"dw-mui-suffix-container\" style=\"float:right;\">");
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
		StringBuffer sb = new StringBuffer();		
		sb.append("(function(){");				
		sb.append("		return new MUISuffix(");
		sb.append(toJSON()); 				
		for(int i = 0; i < getChildren().size(); i++) {
			MUISImpl tag = getChildren().get(i);
			String tagJS = tag.genJS();					
			if(tagJS != null && !"".equals(tagJS)) {
				// Each child script is preceded by a comma, so two children give
				// MUISuffix(json,childA,childB).
				sb.append("," + tag.genJS());			
			}			
		}		 					 				
		sb.append("		);");
		sb.append("}())");
		
		return sb.toString();
	}

	public void addAfterInitJS(String afterInitJS) throws JspException {
		// 后台不处理afterInitJS字符串
	}
	
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	public int calculateWidth() throws JspException {
		int width = 0;
		List<MUISImpl> childs = getChildren();
		for(MUISImpl child : childs) {
			// The cast relies on init having rejected every other child type; if this runs before
			// init with a foreign child, it throws ClassCastException.
			width += ((MUISuffixBaseElement)child).calculateWidth();			
		}
		return width;
	}	
	
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getDomID() {
		return domID;
	}		
	
	
}
