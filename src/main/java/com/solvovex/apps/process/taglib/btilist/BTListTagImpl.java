/*
 * Render model for the list container. genHTML writes an outer div sized from the inherited layout
 * values. Inside it goes the first ListTitleTagImpl's HTML in a 30px header, then an empty items
 * div given the remaining height. genJS emits a self-invoking function that builds a BTList from
 * toJSON and from each collected entry's genJS. The items div's name reaches the script through
 * bl_items_name.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.apps.process.taglib.businessQuery.ListTitleTagImpl;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class BTListTagImpl extends SImpl {


	
	/**
	 * Holds title and column entries in the order their tags ended, and that order becomes the
	 * argument order of the BTList call.
	 */
	private ArrayList<AlarmTypeI> AlarmTypeArr=new ArrayList<AlarmTypeI>();
	private String name;
	private String columnCount;
	private String height;
	private String refreshInterval;
	private String refreshIconVisible;
	private String domID;
	private String refreshCallBackFn;
	private String bl_items_name="bl_items";
	
	
	/**
	 * Height reported for layout when no fixed height is in use.
	 */
	private final int MIN_HEIGHT=40;
	
	
	@Override
	public void init() throws JspException {
		
	}
	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		
		sb.append("<div id=\""+domID+"\" name=\""+name+"\" " +
				"style=\"" +
				"height:"+getContentHeight()+"px;" +
				"width:"+getContentWidth()+"px;" +
				"margin-top:"+ getMarginTop()+"px;" +
				"margin-right:"+ getMarginRight()+"px;" +
				"margin-bottom:"+ getMarginBottom()+"px;" +
				"margin-left:"+ getMarginLeft()+"px;" +
				(this.getDisplayType()==0?"display:inline-block;vertical-align:bottom;vertical-align:baseline\\0;":"")+
				"\">");
		
		// Only the first title entry is rendered: listtitlenum becomes 1 after it, and a second
		// title ends the loop.
		int listtitlenum = 0;
		for (int i = 0; i < AlarmTypeArr.size(); i++) {
			if(AlarmTypeArr.get(i) instanceof ListTitleTagImpl){
				if(listtitlenum==1){
					break;
				}else{
					sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
						sb.append(((ListTitleTagImpl)AlarmTypeArr.get(i)).genHTML());
					sb.append(" </div>");
					listtitlenum = 1;
				}
			}
		}
		
    	// Left empty here. Its name goes to the script in toJSON under bl_items_name.
    	sb.append("    \t\t<div name=\""+bl_items_name+"\" style=\"overflow:hidden;height:" + getBodyHeight() +"px;\">\t  ");
    	sb.append("    \t\t</div>");
		sb.append("</div>");
		
		return sb.toString();
	}
	
	private int getBodyHeight() {
		// The 30px header is subtracted whenever a title entry exists, for example content height 200
		// gives a body of 170. Without a title entry the full height is used.
		for (AlarmTypeI item : AlarmTypeArr) {
			if(item instanceof ListTitleTagImpl){
				return getContentHeight()-30;
			}
		}
		return getContentHeight();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		

		sb.append("(function(){");
			// Entries follow the config object as extra constructor arguments, for example new
			// BTList({...},new BTItem({...}),new BTItem({...})).
			sb.append("return new BTList(");
			sb.append(toJSON());
			if(AlarmTypeArr!=null)
				for(int i=0;i<AlarmTypeArr.size();i++){
					sb.append(","+AlarmTypeArr.get(i).genJS());
				}
			sb.append(");");
		sb.append("}())");
		return sb.toString();
	}
	
	
	@Override
	public String toJSON() throws JspException{
		try{
			// Starts from the inherited JSON and puts the list attributes on top, so a key with
			// the same name replaces the inherited value.
			String jsonStr=super.toJSON();
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			
			jsonObject.put("columnCount", columnCount);
			
			jsonObject.put("height", height);
			
			
			jsonObject.put("refreshIconVisible",  refreshIconVisible);
			jsonObject.put("refreshInterval", refreshInterval);
			jsonObject.put("refreshCallBackFn", refreshCallBackFn);
			
			jsonObject.put("domID", domID);
			
			jsonObject.put("bl_items_name", bl_items_name);
			
			// The debug flag is read from the global configuration each time the JSON is built.
			jsonObject.put("debug", DebugModeConfig.getDebugMode());
			
			return jsonObject.toString();
		}catch(JSONException e){
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}
	
	
	public void addColumn(AlarmTypeI tag){
		AlarmTypeArr.add(tag);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}
	
	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	@Override
	public int calculateHeight() throws JspException {
		int heightMode=getHeightMode();
		// In the tag, mode 0 is set right after the stripped height parsed as an integer, so this
		// repeats that result; for example, "200px" gives 200.
		if(heightMode==0){
			return Integer.parseInt(height);
		}else{
			return MIN_HEIGHT;
		}
	}

	@Override
	public int calculateWidth() throws JspException {
		// Width is a fixed 200, whatever the attributes are.
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init script is passed up the tree, and a list with no parent cannot hold it, so it
		// fails.
		SImpl parent=getParent();
		if(parent!=null)
			parent.addAfterInitJS(afterInitJS);
		else throw new JspException("解析【BTListTagImpl】时，找不到父元素。");
	}
}
