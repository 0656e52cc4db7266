/*
 * Renders a button group as a hidden HTML block and as a JavaScript expression that builds a
 * TitleButtons object. genHTML and genJS both walk the child impls in order and append only
 * non-empty output. genJS starts with toJSON, which adds name and domID to the inherited JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class TitleButtonsTagImpl extends SImpl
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
	public String genHTML() throws JspException
	{
		StringBuffer sb=new StringBuffer();
		sb.append("<div style=\"display:none;\">");
		// The inner div carries the same domID and name that toJSON puts into the config, while
		// the outer div keeps it hidden.
		sb.append("		<div id=\""+domID+"\" name=\""+name +"\" style=\"float:right;\">");
		for(int i=0 ;i< getChildren().size();i++)
		{
			String html=getChildren().get(i).genHTML();
			if(html!=null && !"".equals(html))
				sb.append(html);
		}
		sb.append("		</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new TitleButtons(");
		// Child scripts follow as extra constructor arguments. For example, children returning "a"
		// and "" give (function(){ return new TitleButtons({...},a );}()), and the empty one is
		// skipped.
		sb.append(toJSON());
		
		for(int i=0 ;i< getChildren().size();i++)
		{
			String tagJS=getChildren().get(i).genJS();
			if(tagJS!=null && !"".equals(tagJS))
				sb.append( ","+tagJS);
		}
		
		sb.append("		);");
		
		sb.append("}())");
		return sb.toString();
	}
	public String toJSON() throws JspException{
		try
		{
			// Parses the inherited JSON string and adds name and domID. Any failure becomes a
			// JspException naming this tag.
			JSONObject jsonObject=new JSONObject(super.toJSON());
			
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		}
		catch(Exception e)
		{
			throw new JspException("生成标签【titleButtons:"+name +"】属性JSON数据时出错！",e);
		}
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts are passed up to the parent impl, and with no parent a JspException
		// is thrown.
		SImpl parent = this.getParent();
		if(parent != null)
			parent.addAfterInitJS(afterInitJS);
		else
			throw new JspException("解析【TitleButtonTagImpl】时，找不到父元素。");
	}
}
