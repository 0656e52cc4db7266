/*
 * Builds output for the button-group container. genHTML writes a zero-size div carrying domID and
 * name, with every non-empty child HTML inside it in order. genJS writes an immediately invoked
 * function that returns a MUIMutpButtonGroupContainer built from toJSON and each non-empty child
 * script. toJSON adds domID and name to the superclass JSON. Every size method shown returns 0,
 * and addAfterInitJS ignores its argument.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIMutpButtonGroupContainerTagImpl extends MUISImpl
{
	private String name;
	private String domID;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		
		// The wrapper is sized 0px by 0px; the children's markup is placed inside it as-is.
		sb.append("<div id=\"" + domID + "\" style=\"width:0px; height:0px;\" name=\"" + name + "\">");
				
		for (int i = 0; i < this.getChildren().size(); i++)
		{
			MUISImpl tagImpl = this.getChildren().get(i);
			String tagHTML = tagImpl.genHTML();

			if (tagHTML != null && !"".equals(tagHTML))
			{
				sb.append(tagHTML);
			}
		}

		sb.append("</div>");
		
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String genJS() throws JspException
	{
		try
		{
			// The cast assumes getChildren returns an ArrayList. Any other List type throws
			// ClassCastException, which the catch below wraps into JspException.
			ArrayList<MUISImpl> childTagList = (ArrayList<MUISImpl>) this.getChildren();

			StringBuffer sb = new StringBuffer();

			sb.append("(function(){");
			sb.append("\t\treturn new MUIMutpButtonGroupContainer(");
			sb.append(this.toJSON());

			for (int i = 0; i < childTagList.size(); i++)
			{
				MUISImpl tag = childTagList.get(i);
				String tagJS = tag.genJS();

				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}

			// The emitted shape is (function(){ return new
			// MUIMutpButtonGroupContainer(json,child1,child2 );}()), so the whole script is a
			// single expression.
			sb.append("\t\t);");
			sb.append("}())");

			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【MUIMutpButtonGroupContainer:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{			
			String jsonStr = super.toJSON();
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			// domID and name overwrite any same-named keys from the superclass JSON.
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public String getDomID()
	{
		return this.domID;
	}

	/**
	 * 计算元素宽度，单位是px
	 */
	public int calculateElementSumWidth() throws JspException
	{		
		// Both branches return 0, so the reported width is 0 whether or not the container is
		// hidden.
		if (this.isHidden())
		{
			return 0;
		} 
		else
		{
			return 0;
		}
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}
}
