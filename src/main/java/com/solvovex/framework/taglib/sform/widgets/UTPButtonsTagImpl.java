/*
 * Renders a button group whose HTML and JavaScript depend on ThemeNames.THEME_TYPE, compared
 * case-insensitively. Under "default" it writes the same hidden float-right div and TitleButtons
 * constructor as TitleButtonsTagImpl. Under "ext" it uses a dw-utpbuttons-widget inline-block div
 * and a UTPButtons constructor. In each branch children are visited in order, empty output is
 * skipped, and the script starts with toJSON, which adds name and domID to the inherited JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class UTPButtonsTagImpl extends SImpl
{
	
	private String name;
	private String domID;
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public String genHTML() throws JspException{
		StringBuffer sb=new StringBuffer();
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			sb.append("<div style=\"display:none;\">");
			sb.append("		<div id=\""+domID+"\" name=\""+name +"\" style=\"float:right;\">");
			for(int i=0 ;i< getChildren().size();i++)
			{
				String html=getChildren().get(i).genHTML();
				if(html!=null && !"".equals(html))
					sb.append(html);
			}
			sb.append("		</div>");
			sb.append("</div>");
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			sb.append("<div style=\"display:none;\">");
			sb.append("		<div class=\"dw-utpbuttons-widget\" id=\""+domID+"\" name=\""+name +"\" style=\"display:inline-block;\">");
			for(int i=0 ;i< getChildren().size();i++)
			{
				String html=getChildren().get(i).genHTML();
				if(html!=null && !"".equals(html))
					sb.append(html);
			}
			sb.append("		</div>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			sb.append("(function(){");
			sb.append("		return new TitleButtons(");
			sb.append(toJSON());
			for(int i=0 ;i< getChildren().size();i++){
				String tagJS=getChildren().get(i).genJS();
				if(tagJS!=null && !"".equals(tagJS))
					sb.append( ","+tagJS);
			}
			sb.append("		);");
			sb.append("}())");
		}
		else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			sb.append("(function(){");
			sb.append("		return new UTPButtons(");
			sb.append(toJSON());
			
			for(int i=0 ;i< getChildren().size();i++){
				String tagJS=getChildren().get(i).genJS();
				if(tagJS!=null && !"".equals(tagJS))
					sb.append( ","+tagJS);
			}
			
			sb.append("		);");
			sb.append("}())");
		}
		return sb.toString();
	}
	public String toJSON() throws JspException{
		try{
			JSONObject jsonObject=new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		}
		catch(Exception e){
			throw new JspException("生成标签【utpButtons:"+name +"】属性JSON数据时出错！",e);
		}
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDomID(String domID){
		this.domID = domID;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts go up to the parent impl, and with no parent a JspException is
		// thrown.
		SImpl parent = this.getParent();
		if(parent != null)
			parent.addAfterInitJS(afterInitJS);
		else
			throw new JspException("解析【utpButtonTagImpl】时，找不到父元素。");
	}
}
