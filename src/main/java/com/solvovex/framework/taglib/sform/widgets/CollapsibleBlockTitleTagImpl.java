/*
 * Renders the title bar of a collapsible block. genHTML writes an outer div that holds a
 * collapse-button div, a styled text div and a button-group div filled with each child's HTML.
 * genJS writes a "new SCollapsibleBlockTitle(...)" call whose first argument is toJSON and whose
 * later arguments are the children's JS. The title claims no form columns and reports a fixed
 * height.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可伸缩层上的标题标签。
 */
public class CollapsibleBlockTitleTagImpl extends FullColspanSimpleElement implements FormElementImplI
{
	public void init() throws JspException { }
	
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		
		// A null title is stored back as an empty string, so after genHTML the field, and any
		// later toJSON, holds "" instead of null.
		if(value == null)
			value = "";
		
		sb.append("<div " +
		"id=\""+domID+"\" " +
		"name=\""+name+"\" " +
		"class=\"dw-sform-collapsibleBlockTitle\"" +
		"style=\"background-color:"+(backgroundColor != null ? backgroundColor : "")+";\">");        
		
        sb.append("<div " +
                "class=\"dw-sform-collapsibleBlockTitle-collapbtn \"" +
        ">" +
                "</div>");
        
        sb.append("<div " +
        		"class=\"dw-sform-collapsibleBlockTitle-text\" " +
        		"style=\"" +
        		"font-weight:" + (bold?"bold":"normal")+";" +
        		"text-decoration:"+(underline?"underline":"none")+";" +
        		"font-style:"+ (oblique?"oblique":"normal") +";" +
        		"text-align:"+ align +";" +
        		"color:"+ fontColor + ";" +
        		"\">"+value+"</div>");
        
		sb.append("\t\t<div class=\"dw-sform-collapsibleBlockTitle-btngroup\">");
		
		// Children that yield null or empty HTML are skipped; the rest are appended in list order.
		for (int i = 0; i < this.getChildren().size(); i++)
		{
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html))
				sb.append(html);
		}		
		
		sb.append("\t\t</div>");
		
		sb.append("</div>");
		
		return sb.toString();
	}
	
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			
			// With two children returning JS a and b, the result is "new
			// SCollapsibleBlockTitle({...},a,b)"; a child with null or empty JS adds no argument.
			sb.append("new SCollapsibleBlockTitle(");
			
			sb.append(this.toJSON());

            for (int i = 0; i < this.getChildren().size(); i++) 
            {
                SImpl tag = getChildren().get(i);
                
                String tagJS = tag.genJS();
                
                if (tagJS != null && !"".equals(tagJS))
                    sb.append("," + tag.genJS());
            }

			sb.append(")");
			
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure, including a JspException raised by a child, is rewrapped under one
			// message.
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

    public String toJSON() throws JspException
    {
        try
        {
        	// Starts from the JSON the superclass builds and adds this title's fields to it, so
        	// keys set here replace any superclass keys of the same name.
        	String jsonStr = super.toJSON();
        	
        	JSONObject jsonObject = new JSONObject(jsonStr);

    		jsonObject.put("value", value);
    		jsonObject.put("align", align);
    		jsonObject.put("fontColor", fontColor);
    		jsonObject.put("backgroundColor", backgroundColor);
    		jsonObject.put("domID", domID);
    		jsonObject.put("bold", bold);
    		jsonObject.put("underline", underline);
    		jsonObject.put("oblique", oblique);
    		
    		return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }
    
	/**
	 * Returns 0 and ignores setItemColspan, so the title never takes columns from the form layout.
	 */
	public int getItemColspan()
	{
		return 0;
	}
	
	public boolean getNextFollowed()
	{
		return false;
	}
	
	public String getName()
    {
	    return this.name;
    }
	
	public void setValue(String str)
	{
	    this.value = str;
	}
	
    public String getValue() 
    {
    	return this.value;
    }
    
	public void setAlign(String str)
	{
	    this.align = str;
	}
	
	public void setFontColor(String str) 
    {
    	this.fontColor = str;
    }
	
	public void setBold(boolean bool) 
    {
    	this.bold = bool;
    }
	
	public void setBackgroundColor(String str) 
    {
    	this.backgroundColor = str;
    }
	
	public void setUnderline(boolean bool) 
    {
    	this.underline = bool;
    }
	
	public void setOblique(boolean bool) 
    {
    	this.oblique = bool;
    }
	
	public void setItemColspan(int colspan) {
	}
	
	/**
	 * The height is a constant and does not depend on the width passed in.
	 */
	public int calculateElementHeight(int parentDivWidth) throws JspException {
		return FORM_COLABLOCK_TITLE_HEIGHT;
	}
    
    private String align;
    private String fontColor;
    private boolean bold;
    private String backgroundColor;
    private boolean underline;
    private String value;
    private boolean oblique;
}
