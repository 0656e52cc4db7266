/*
 * Renders a badge title as nested divs and as a script expression that builds a MUIBadgeTitle.
 * genHTML writes an empty icon div and text div, then a suffix div holding each child's HTML in
 * order. genJS passes this tag's JSON as the first constructor argument and each child's non-empty
 * script as further arguments. toJSON layers the five setter-filled attributes onto the base class
 * JSON. Both size calculations return zero, and after-init scripts handed to this tag are ignored.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 标签实现类<br/>
 *
 */
public class MUIBadgeTitleTagImpl extends MUISImpl
{
	private String name;
	private String iconId;
	private String value;
	private String backgroundColor;
	private String domID;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// domID and name are concatenated into the attributes as given, so a field that was never
		// set prints as the text "null".
		sb.append("<div class=\"dw-mui-badge-title\" id=\"" + domID + "\" name=\"" + name + "\">");
			sb.append("<div class=\"dw-mui-badge-title-content\">");
				// The icon and text divs are written empty, so iconId and value reach the page
				// only through the JSON in genJS.
				sb.append("<div class=\"dw-mui-badge-title-content-icon\" style=\"background-size:20px auto !important;\">");
				sb.append("</div>");
				sb.append("<div class=\"dw-mui-badge-title-content-text\">");
				sb.append("</div>");
			sb.append("</div>");
			sb.append("<div class=\"dw-mui-badge-title-suffix\">");
				for(int i =0;i<getChildren().size();i++){
					MUISImpl childTag = getChildren().get(i);
					sb.append(childTag.genHTML());
				}
			sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// Wrapping the call in an immediately run function makes the whole output one expression
		// whose value is the new object, so a parent can append it as a single argument; with
		// children emitting A and B the result reads (function(){ return new
		// MUIBadgeTitle({...},A,B); }()).
		sb.append("(function(){");
		sb.append("\t\treturn new MUIBadgeTitle(");
		sb.append(toJSON());
		for(int i =0;i < getChildren().size();i++){
			MUISImpl tag = getChildren().get(i);
			String tagJS = tag.genJS();
			if(tagJS!= null && !"".equals(tagJS)){
				sb.append("," +tag.genJS());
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
			// Starting from the base JSON keeps its keys, and any put below with the same key
			// replaces that value.
			jsonObject = new JSONObject(super.toJSON());
			
			jsonObject.put("name", name);
			jsonObject.put("iconId", iconId);
			jsonObject.put("value", value);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("domID", domID);
		}
		catch (JSONException e)
		{
			// Wrapping lets callers handle a single JspException type.
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	
}
