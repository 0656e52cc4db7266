/*
 * Server-side model of a work list that produces both its markup and its client script.
 * WorklistTag fills it through the setters and addColumn. genHTML then writes an outer div sized
 * from the inherited content size and margins, at most one title bar, and an empty items div.
 * genJS emits a self-invoking function that returns `new Worklist(json, column scripts...)`.
 * calculateHeight and calculateWidth report the size it needs, and addAfterInitJS passes scripts
 * up to the parent.
 */
package com.solvovex.apps.process.taglib.worklist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.apps.process.taglib.businessQuery.ListTitleTagImpl;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklistTagImpl extends SImpl {

	/**
	 * Columns in the order addColumn received them; title columns share this list with the item
	 * columns.
	 */
	private ArrayList<AlarmTypeI> AlarmTypeArr = new ArrayList<AlarmTypeI>();
	/* name属性，标签名 */
	private String name;
	/* columnCount属性，非必填，默认设置为1列 */
	private String columnCount;
	/* refreshIconVisible属性，非必填，默认设置为可刷新 */
	private String refreshIconVisible;
	/* height属性，非必填 */
	private String height;
	/* refreshInterval属性，非必填，默认设置为10 */
	private String refreshInterval;
	/* callbackFn属性，非必填 */
	private String callbackFn;
	/* scope属性，非必填，默认设置为3 */
	private String scope;
	/* refreshCallBackFn属性，非必填 */
	private String refreshCallBackFn;

	private String showtlsj;
	private String showBusinessTime;
	private String showPICreateTime;

	private String domID;

	/**
	 * Used as the suffix of the items div id (domID + "_wl_items") and as that div's name, and
	 * sent in the JSON under the same key.
	 */
	private String wl_items_name = "wl_items";
	
	//非固定高度时使用的高度
	private final int MIN_HEIGHT = 40;

	/* 是否开启聚合功能 */
	private String aggSupportedFlag;
	/* 如果没有数据，是否显示默认图片及描述信息 */
	private String showEmptyPic;

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// 显示类型0为行内块
		sb.append("<div id=\"" + domID
				+ "\" name=\"" + name + "\" style=\"" + "height:"
				+ this.getContentHeight() + "px;" + "width:"
				+ this.getContentWidth() + "px; "
				+ "margin-top:" + this.getMarginTop() + "px; "
				+ "margin-right:" + this.getMarginRight() + "px; "
				+ "margin-bottom:" + this.getMarginBottom() + "px; "
				+ "margin-left:" + this.getMarginLeft() + "px;"
				+ (getDisplayType() == 0 ? "display:inline-block;vertical-align:bottom;vertical-align:baseline\\0;" : "") + "\">");

		// Only the first ListTitleTagImpl is rendered: listtitlenum turns to 1 after it, and the
		// next title ends the loop.
		int listtitlenum = 0;
		for (int i = 0; i < this.AlarmTypeArr.size(); i++) {
			if (AlarmTypeArr.get(i) instanceof ListTitleTagImpl) {
				if (listtitlenum == 1) {
					break;
				} else {
					sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
					sb.append(((ListTitleTagImpl) AlarmTypeArr.get(i)).genHTML());
					sb.append(" </div>");
					listtitlenum = 1;
				}
			}
		}
		
		// The items div is written empty, and its id joins domID and the suffix, so domID "abc"
		// gives "abc_wl_items".
		sb.append("  \t\t<div id=\"" + this.domID + "_" + wl_items_name + "\" name=\"" + wl_items_name + "\" style=\"overflow:hidden;height:" + getBodyHeight()
				+ "px;\">\t  ");
		sb.append("    \t\t</div>");

		sb.append("</div>");

		return sb.toString();

	}
	
	/**
	 * Reserves 30px for the title bar when a title column was added. A content
	 * height of 300 gives a body of 270; without a title it stays 300.
	 */
	private int getBodyHeight(){
		for (int i = 0; i < AlarmTypeArr.size(); i++) {
			if (AlarmTypeArr.get(i) instanceof ListTitleTagImpl) {
				return this.getContentHeight() - 30;
			}
		}
		return this.getContentHeight();
	}

	/**
	 * The list's JSON comes first, then each column's genJS, title included, separated by commas.
	 * A title and one warn item give `new Worklist({...},new ListTitle({...}),new
	 * WarnItem({...}))` inside the function.
	 */
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\treturn new Worklist(");
		sb.append(toJSON());
		if (AlarmTypeArr != null) {
			for (int i = 0; i < AlarmTypeArr.size(); i++) {
				sb.append("," + AlarmTypeArr.get(i).genJS());
			}
		}

		sb.append("\t);");
		sb.append("}())");

		return sb.toString();
	}

	/**
	 * Extends the JSON from SImpl.toJSON. A key put with null, such as callbackFn when it was
	 * never set, is left out by org.json. JSONException and AppException raised while the JSON is
	 * built are rethrown as JspException.
	 */
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("columnCount", columnCount);
			jsonObject.put("height", height);
			jsonObject.put("refreshIconVisible", refreshIconVisible);
			jsonObject.put("refreshInterval", refreshInterval);
			jsonObject.put("callbackFn", callbackFn);
			jsonObject.put("scope", scope);
			jsonObject.put("refreshCallBackFn", refreshCallBackFn);
			jsonObject.put("domID", domID);
			jsonObject.put("showtlsj", showtlsj);
			jsonObject.put("showBusinessTime", showBusinessTime);
			jsonObject.put("showPICreateTime", showPICreateTime);
			jsonObject.put("wl_items_name", wl_items_name);

			jsonObject.put("aggSupportedFlag", aggSupportedFlag);
			jsonObject.put("showEmptyPic", showEmptyPic);
			// The debug flag is read from DebugModeConfig on each call rather than stored in a
			// field.
			jsonObject.put("debug", DebugModeConfig.getDebugMode());

			return jsonObject.toString();
		} catch (JSONException ex) {
			throw new JspException(ex);
		} catch (AppException e) {
			throw new JspException(e);
		}

	}

	public void init() throws JspException {	

	}

	/**
	 * There is no duplicate check, so a column added twice appears twice in genJS.
	 */
	public void addColumn(AlarmTypeI tag) {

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

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setShowtlsj(String showtlsj) {
		this.showtlsj = showtlsj;
	}

	public void setShowBusinessTime(String showBusinessTime) {
		this.showBusinessTime = showBusinessTime;
	}

	public void setShowPICreateTime(String showPICreateTime) {
		this.showPICreateTime = showPICreateTime;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setCallbackFn(String callbackFn) {
		this.callbackFn = callbackFn;
	}

	public void setAggSupportedFlag(String aggSupportedFlag) {
		this.aggSupportedFlag = aggSupportedFlag;
	}

	public void setShowEmptyPic(String showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}
	
	public int calculateHeight() throws JspException {
		// WorklistTag.doEndTag sets mode 0 only for a numeric height, and mode 2 for "fit" or an
		// empty height.
		int heightMode = getHeightMode();
		// 高度模式0为固定高度
		if (heightMode == 0) {
			// In fixed mode, height may still carry the "px" unit, which is stripped here, so "120px"
			// is read as 120.
			return Integer.parseInt(height.replace("px", "").trim());
		} else {
			// For "fit" or no height, the list asks for only 40px.
			return MIN_HEIGHT;
		}
	}

	/**
	 * The width needed is always reported as 200, whatever the settings.
	 */
	public int calculateWidth() throws JspException {
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {

		// Scripts are not kept here but handed to the parent impl; without a parent the call fails
		// with JspException.
		SImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【WorklistTagImpl】时，找不到父元素。");
		}

	}

}
