/*
 * Holds the settings of one multi-edit grid column and turns them into a JavaScript constructor
 * call. toJSON extends the parent element's JSON with the column flags and width. genJS wraps that
 * JSON and follows it with a ColMenu built from each collected pop-up menu's own genJS output.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridMultiEditTypeTagImpl extends GridColumnElement implements GridColumnI
{
	private static final long serialVersionUID = 1L;
	private boolean required; //是否校验必输
    private boolean hidden; //列是否隐藏，在按设定宽度显示时有效
    private boolean readonly; //只读
    private String width; //列的宽度，在按设定宽度显示时有效
    private boolean widthFixed; //是否按设定宽度显示，若为true，则宽度固定
	/**
	 * Filled through addPopMenu in the order the nested menu tags end. It is never set to null, so
	 * genJS always emits a ColMenu, and that ColMenu is empty when no menu was added.
	 */
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();
	
	public String genJS() throws JspException
	{   
		try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new GridMultiEditType("+toJSON());
            
            if(gridPopMenu !=null)
            {
            	// With two menus A and B the output is new GridMultiEditType(JSON\t\t, new
            	// ColMenu( \tA\t\t,B\t\t)\t\t), with the comma placed only before the second and
            	// later items.
            	sb.append("\t\t, new ColMenu(" + " \t");
            
            	for(int i=0;i<gridPopMenu.size();i++)
            	{
            		if(i==0)
            		{
            			sb.append(gridPopMenu.get(i).genJS());
            		}
            		else
            		{
            			sb.append("\t\t,"+gridPopMenu.get(i).genJS());
            		}
            	}
                sb.append("\t\t)\t\t");
            }
            sb.append(")");
            return sb.toString();
        }catch(Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }		
	}

	public String toJSON() throws Exception {
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("hidden", hidden);
		jsonObject.put("required", required);
		jsonObject.put("readonly", readonly);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		return jsonObject.toString();
	}
	
	public void addPopMenu(GridPopMenuI popMenu)
    {
    	gridPopMenu.add(popMenu);
    }
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public int getWidth() {
		return Integer.parseInt(width);
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isWidthFixed() {
		return widthFixed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	@Override
	public String getHead() throws JspException {
		return head;
	}
	
	@Override
	public String getName() throws JspException {
		return name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	@Override
	public boolean getRequired() throws JspException {
		return required;
	}
}
