/*
 * Builds output for an mbuttons row. genHTML returns an empty string when there are no children.
 * Otherwise it writes a hidden outer container div and an inner div carrying domID, name and the
 * text-align value, holding each non-empty child HTML in order. genJS writes an immediately
 * invoked function returning a MUIMutpButtonGroup built from toJSON and each non-empty child
 * script. toJSON adds only align to the superclass JSON, and the size methods shown all return 0.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIMutpButtonGroupTagImpl extends MUISImpl
{
	private String align;

	private String name;
	private String domID;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		// A group with no buttons produces no markup at all, not even its wrapper divs.
		if (this.getChildren().size() == 0)
		{
			return "";
		}

		StringBuffer sb = new StringBuffer();

		// The outer div's id is domID plus "_container" and starts with display:none. For example,
		// a domID of dw_mutpbuttons_abc gives dw_mutpbuttons_abc_container.
		sb.append("<div id=\"" + domID + "_container\" style=\"display:none;\">");
		sb.append("\t\t<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mui-mutpbuttongroup\" style=\"text-align:" + align + ";\">");
		
		for (int i = 0; i < this.getChildren().size(); i++)
		{
			MUISImpl tagImpl = this.getChildren().get(i);
			String strHtml = tagImpl.genHTML();

			if (strHtml != null && !"".equals(strHtml))
			{
				sb.append(strHtml);
			}
		}

		sb.append("\t\t</div>");
		sb.append("</div>");

		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String genJS() throws JspException
	{
		try
		{
			// The cast assumes an ArrayList. Any other List type throws ClassCastException, which
			// is caught below and rethrown as JspException naming this mbuttons tag.
			ArrayList<MUISImpl> childTagList = (ArrayList<MUISImpl>) this.getChildren();

			StringBuffer sb = new StringBuffer();

			sb.append("(function(){");
			sb.append("\t\treturn new MUIMutpButtonGroup(");
			sb.append(this.toJSON());

			for (int i = 0; i < childTagList.size(); i++)
			{
				MUISImpl tag = childTagList.get(i);
				String tagJS = tag.genJS();

				// Skipping null or empty child scripts keeps the argument list free of empty
				// entries after the JSON.
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}

			sb.append("\t\t);");
			sb.append("}())");

			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【mbuttons:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Only align is added here; domID and name are not written into the JSON by this
			// method.
			String jsonStr = super.toJSON();
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	public void setAlign(String align)
    {
        this.align = align;
    }

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	/**
	 * 计算元素宽度，单位是px
	 */
	public int calculateElementSumWidth() throws JspException
	{		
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
