/*
 * Renders the business list. genHTML writes three things: the outer div, sized from the base
 * class's content size and margins; the first list title, if one was added; and an empty items
 * container whose height leaves room for that title. genJS produces an immediately invoked
 * function that returns new Businesslist(...). Its arguments are this list's JSON followed by each
 * added item's own JS, in the order the items were added. Both methods read the same item list,
 * which addColumn fills.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListTagImpl extends SImpl {
	private ArrayList<AlarmTypeI> AlarmTypeArr = new ArrayList<AlarmTypeI>();
	private String name;
	private String columnCount;
	private String height;
	private String refreshInterval;
	private String refreshIconVisible;
	private String domID;

	private String refreshCallBackFn;

	/**
	 * Sent both as the name of the items div in genHTML and as bl_items_name in toJSON, so the
	 * client script can find the container by that name.
	 */
	private String bl_items_name = "bl_items";
	
	/**
	 * Returned by calculateHeight as the list's own required height.
	 */
	private final int MIN_HEIGHT=40;

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The inline-block styling is added only when the base class reports display type 0.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" style=\"height:" + getContentHeight()
				+ "px;width:" + getContentWidth() + "px; margin-top:" + getMarginTop() + "px; margin-right:"
				+ getMarginRight() + "px; margin-bottom:" + getMarginBottom() + "px; margin-left:" + getMarginLeft()
				+ "px;"
				+ (this.getDisplayType() == 0
						? "display:inline-block;vertical-align:bottom;vertical-align:baseline\\0" : "")
				+ "\">");
	
		// 只输出第一个列表标题
		int listtitlenum=0;
		// The 30px title strip matches what getBodyHeight subtracts, so title and body together
		// fill the content height. Non-title items are skipped here because they render only
		// through genJS.
		for (int i = 0; i < AlarmTypeArr.size(); i++) {				
			if (AlarmTypeArr.get(i) instanceof ListTitleTagImpl){
				if (listtitlenum==1){
					break;
				}
				sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
				sb.append(((ListTitleTagImpl) AlarmTypeArr.get(i)).genHTML());
				sb.append(" </div>");
				listtitlenum=1;
			} 
		}
		//列表主体div
		sb.append("    \t\t<div name=\""+bl_items_name+"\" style=\"overflow:hidden;height:"+getBodyHeight()+"px;\">\t  ");
		sb.append("    \t\t</div>");		
				
		sb.append("</div>");
		return sb.toString();
	}
	
	/**
	 * Reserves 30px when a list title item was added. Example: a content
	 * height of 200 gives a body of 170, or 200 with no title.
	 */
	private int getBodyHeight(){
		for (int i = 0; i < AlarmTypeArr.size(); i++) {
			if (AlarmTypeArr.get(i) instanceof ListTitleTagImpl){
				return getContentHeight()-30;
			}
		}
		return getContentHeight();
	}
	

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();

		// Wrapping the call in a function makes the result a single expression, e.g.
		// "(function(){return new Businesslist({...},new ExceedItem({...}));}())".
		sb.append("(function(){");

		sb.append("return new Businesslist(");

		/**
		 * 生成JSON对象
		 */
		sb.append(this.toJSON());
		if (this.AlarmTypeArr != null) {
			for (int i = 0; i < AlarmTypeArr.size(); i++) {
				sb.append("," + AlarmTypeArr.get(i).genJS());
			}
		}
		sb.append(");");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		try {
			// Starts from the base class's JSON so its layout fields are kept, then adds the list
			// fields; a key with the same name, such as domID, is replaced.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("columnCount", columnCount);
			jsonObject.put("height", height);
			jsonObject.put("refreshIconVisible", refreshIconVisible);
			jsonObject.put("refreshInterval", refreshInterval);
			jsonObject.put("bl_items_name", bl_items_name);
			
			jsonObject.put("domID", this.domID);
			jsonObject.put("refreshCallBackFn",refreshCallBackFn);

			// 判断是否是debug模式
			jsonObject.put("debug", DebugModeConfig.getDebugMode());

			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}

	public void init() throws JspException {
	}

	public void addColumn(AlarmTypeI tag) {
		this.AlarmTypeArr.add(tag);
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

	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException {
		// 默认宽度
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if (parent != null)
			parent.addAfterInitJS(afterInitJS);
		else
			throw new JspException("解析【BusinessListTagImpl】时，找不到父元素。");
	}

}
