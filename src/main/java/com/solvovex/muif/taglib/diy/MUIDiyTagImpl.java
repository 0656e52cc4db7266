/*
 * Renders a free-form block as a sized div holding the raw body HTML, and emits script that
 * constructs it on the client. genHTML uses the inherited content size and display type. genJS
 * passes the output of toJSON, plus the script of each child, as constructor arguments.
 */
package com.solvovex.muif.taglib.diy;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIDiyTagImpl extends MUISImpl
{
	private String name;

	private String height;

	private String domID;
	
	private String innerHTML;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// Display type 0 adds inline-block styling; the starred and \0 declarations target older
		// Internet Explorer.
		sb.append("<div class=\"mui-diy\" id=\"" + this.domID + "\" name=\"" + this.name + "\" style=\"width:" + getContentWidth() + "px; height:" + getContentHeight() + "px;" + (this.getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + "\">");
		// innerHTML is written unescaped, exactly as the tag body produced it.
		if(innerHTML != null && !"".equals(innerHTML)){
			sb.append(innerHTML);
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUIDiy(");
		sb.append(this.toJSON());
		// Children whose script is null or empty are skipped, so no stray comma is emitted; for
		// example, children yielding 'A' and '' give new MUIDiy(json,A).
		for(int i = 0; i < this.getChildren().size(); i++){
			String tagJS = this.getChildren().get(i).genJS();
			if(tagJS != null && !"".equals(tagJS)){
				sb.append("," + tagJS);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		JSONObject jsonObject;
		try
		{
			// Extends the base class JSON with this tag's fields. height is the raw attribute
			// text, such as '120px', and org.json drops any key whose value is null.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", this.domID);
			jsonObject.put("height", this.height);
			jsonObject.put("name", this.name);
		}
		catch (JSONException ex)
		{
			throw new JspException(ex);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// 交给父元素处理
		MUISImpl parent = this.getParent();
		if (parent != null)
		{
			parent.addAfterInitJS(afterInitJS);
		}
		else
		{
			// Unlike the lattice and divider components, which ignore after-init script, this one
			// requires a parent to receive it.
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
		}
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 200;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}
	
	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public String getInnerHTML()
	{
		return innerHTML;
	}

	public void setInnerHTML(String innerHTML)
	{
		this.innerHTML = innerHTML;
	}
}
