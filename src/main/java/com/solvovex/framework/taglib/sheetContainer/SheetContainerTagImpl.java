/*
 * Holds one sheet container's settings and the impls of its nested tags, and renders them. genHTML
 * writes a sized div with margins around each child's genHTML output. __genHTML writes a plain
 * wrapper div around the same children. genJS emits a self-invoking function that builds a
 * SheetContainer from toJSON, which is the SImpl JSON plus domID and name. addAfterInitJS passes
 * scripts up to the parent impl.
 */
package com.solvovex.framework.taglib.sheetContainer;

import com.solvovex.framework.taglib.SImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetContainerTagImpl extends SImpl
{
	private String name;

	private String height;

	private String width;

	private String domID;
	
	/**
	 * Fixed value that calculateHeight reports.
	 */
	private final int MIN_HEIGHT=40;


	public SheetContainerTagImpl()
	{

	}
	
	public String getHeight()
	{
		return height;
	}

	public String getWidth()
	{
		return width;
	}

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" _frame_sheetContainer name=\""
				+ name + "\"");
		// Size and margins come from the inherited getters. A display type of 0 adds inline-block
		// styling.
		sb.append(" \tstyle=\"height:" + this.getContentHeight() + "px; width:"
				+ this.getContentWidth() + "px;"+
				(this.getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+
				" margin-top:" + this.getMarginTop() + "px; margin-right:"
				+ this.getMarginRight() + "px; margin-bottom:"
				+ this.getMarginBottom() + "px; margin-left:"
				+ this.getMarginLeft() + "px;\" ");
		sb.append("     class=\"dw-panel \">");
		// Children are rendered in the order they were added.
		List<SImpl> children=getChildren();
		for(int i=0;i<children.size();i++){
			SImpl tag=children.get(i);
			sb.append(tag.genHTML());
		}
		sb.append(" </div>");
		return sb.toString();
	}
	
	/**
	 * 生成非Cover方式的html代码：插入标签
	 *
	 * @return
	 * @throws JspException
	 */
	public String __genHTML() throws JspException{
		// Unlike genHTML, this writes only id, name and class, with no size or margin styling. The
		// tag uses it when it has no parent.
		List<SImpl> children=getChildren();
		StringBuffer sb=new StringBuffer();
		sb.append("<div id=\""+domID+"\" " +
				"name=\""+name+"\" class=\"dw-sheetContainer\">");
		for(int i=0;i<children.size();i++){
			SImpl tag=children.get(i);
			sb.append(tag.genHTML());
		}
		sb.append(" </div>");
		return sb.toString();
	}
	


	@Override
	public String genJS() throws JspException
	{

		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		// The JSON object is passed as the SheetContainer constructor argument inside a function
		// that runs at once.
		sb.append("\t \treturn\tnew SheetContainer(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the SImpl JSON and sets domID and name on it, replacing any keys with
			// those names.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("domID", domID);
			jsonObj.put("name", name);
			return jsonObj.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}



	@Override
	public int calculateHeight() throws JspException
	{
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		// Width is fixed at 400 no matter what the content is.
		return 400;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * 向父元素递归传递脚本，使子标签可以向最上层加入脚本.
	 *
	 * @param afterInitJS
	 */
	@Override
	public void addAfterInitJS(String afterInitJS)  throws JspException{
		// With no parent impl the script has nowhere to go, so a top-level container rejects it.
		SImpl parent=getParent();
		if(parent!=null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【SheetContainerTagImpl】时，找不到父元素。");
		}
	}
	
	
}
