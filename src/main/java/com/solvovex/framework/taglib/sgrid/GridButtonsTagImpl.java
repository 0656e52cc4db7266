/*
 * Column model for a button column that produces the JavaScript constructor call for it. genJS
 * emits "new GridButtons(" with this column's JSON, then each pic button's own JS in insertion
 * order, then a ColMenu call that wraps all pop-up menus. toJSON adds alignment, width,
 * width-fixed and hidden to the common column JSON from GridColumnElement.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridButtonsTagImpl extends GridColumnElement implements GridColumnI{

	private static final long serialVersionUID = 1L;
	private ArrayList<GridPicButtonTagImpl> gridButtonArr=new ArrayList<GridPicButtonTagImpl>();
	private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();
	protected String bodyAlign;
	protected String width;
	protected boolean widthFixed;
	private boolean hidden;

	public String genJS() throws JspException{
		try{
			StringBuffer sb=new StringBuffer();
			// Output shape: new GridButtons({json},btn1,btn2 , new ColMenu( menu1 ,menu2 )), with
			// tabs around the menu parts.
			sb.append("new GridButtons("+toJSON());
			if (gridButtonArr!=null){
				for (int i=0;i<gridButtonArr.size();i++){
					sb.append(","+gridButtonArr.get(i).genJS());
				}
			}
			// Both lists are created at declaration, so a ColMenu call is always appended, and it
			// is empty when no menus were added.
			if(gridPopMenu!=null){
				sb.append("\t\t, new ColMenu( \t");
				for(int i=0;i<gridPopMenu.size();i++){
					if(i==0){
						sb.append(gridPopMenu.get(i).genJS());
					}
					else{
						sb.append("\t\t,"+gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		}
		catch(Exception ex)
		{
			// Any failure, such as a null name being lowercased in the superclass toJSON, becomes
			// a JspException that carries the cause.
			throw new JspException(ex.getMessage(), ex);
		}
	}
	public void addPicButton(GridPicButtonTagImpl picButtonImpl) {
		this.gridButtonArr.add(picButtonImpl);
	}
	public void addPopMenu(GridPopMenuI popMenu){
		this.gridPopMenu.add(popMenu);
	}
	public String toJSON() throws Exception{
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("bodyAlign", this.bodyAlign);
		jsonObject.put("width", this.width);
		jsonObject.put("widthFixed", this.widthFixed);
		jsonObject.put("hidden", this.hidden);
		return jsonObject.toString();
	}
	public String getHead() throws JspException {
		return this.head;
	}
	public String getName() throws JspException {
		return this.name;
	}
	/**
	 * Always reports width 0 through GridColumnI; the width string set on this object goes only
	 * into the JSON.
	 */
	public int getWidth() throws JspException {
		return 0;
	}
	public void setAlign(String align) {
		this.bodyAlign=align;
	}
	public void setWidth(String width) {
		this.width=width;
	}
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed=widthFixed;
	}
	public boolean getRequired()throws JspException{
		return false;
	}
	public void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}
	public boolean isHidden(){
		return this.hidden;
	}
}
