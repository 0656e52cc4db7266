/*
 * Renders a full-width button bar of fixed height in two forms. One is an HTML div holding its
 * children's markup. The other is a JavaScript expression that constructs a UTPButtonsContainer
 * from this impl's JSON followed by each non-empty child script. The height comes from
 * UTPButtonsContainerTag.UTPBUTTONS_CONTAINER_HEIGHT, used both in the inline style and in
 * calculateHeight, so the markup and the layout figure agree.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class UTPButtonsContainerTagImpl extends SImpl
{

	private String name;
	private String domID;
	@Override
	public void init() throws JspException 
	{
		
	}
	public String genHTML() throws JspException
	{
		StringBuffer sb=new StringBuffer();
		// With the constant at 32 the div gets height:32px, and overflow:hidden clips any child
		// content taller than that.
		sb.append("<div class=\"dw-utpbuttonscontainer\" id=\""+domID+"\" style=\"width:100%;height:"+ UTPButtonsContainerTag.UTPBUTTONS_CONTAINER_HEIGHT + "px;overflow:hidden;\" name=\""+name +"\"  align=\"center\" >");
		
		for(int i=0 ;i< getChildren().size();i++)
		{
			String html=getChildren().get(i).genHTML();
			if(html != null && !("").equals(html))
				sb.append(html);
		}
		
		sb.append("</div>");
		return sb.toString();
		
	}
	public String genJS() throws JspException
	{
		try
		{ 
			// The cast requires the children list to be an ArrayList. A ClassCastException here,
			// like any failure in a child's genJS, is caught below and rethrown as a JspException
			// naming this container.
			ArrayList<SImpl> childTagList = (ArrayList<SImpl>)getChildren();
			String tagJS;
			
			StringBuffer sb=new StringBuffer();
			sb.append("(function(){");
			sb.append("		return new UTPButtonsContainer(");
			sb.append(toJSON());			
			
			for(int i=0 ;i < childTagList.size(); i++){
				tagJS = childTagList.get(i).genJS();
				if(tagJS != null && !"".equals(tagJS))
					sb.append( ","+tagJS);
			}			
			sb.append("		);");			
			sb.append("}())");
			return sb.toString();
			
		}
		catch(Exception e)
		{
			throw new JspException("生成标签【UTPButtonsContainer:"+name +"】属性JSON数据时出错！",e);
		}
		
	}
	public String toJSON() throws JspException 
	{
		try 
		{			
			String jsonStr = super.toJSON();
			// Only JSONException is wrapped here, and genJS wraps whatever this throws a second
			// time.
			JSONObject jsonObject = new JSONObject(jsonStr);			
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);			
			return jsonObject.toString();
			
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
	@Override
	public int calculateWidth() throws JspException {
		
		return 0;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		
		
	}
	@Override
	public int calculateHeight() throws JspException {
		return UTPButtonsContainerTag.UTPBUTTONS_CONTAINER_HEIGHT;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public String getDomID() {
		return domID;
	}

}
