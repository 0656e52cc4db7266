/*
 * Renders a work list. genHTML writes an outer div sized from the base class content height and
 * width, an optional title region filled by the first child's HTML, and an empty items div below
 * it. genJS builds an immediately invoked function that constructs a client-side WingWorkList from
 * toJSON, passing each child's non-empty script as an extra argument after the JSON. Scripts added
 * after init are forwarded to the parent impl.
 */
package com.solvovex.muif.process.taglib.worklist;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class WingWorklistTagImpl extends MUISImpl {

	private String name;
	private String height;
	private String refreshInterval;
	private String scope;
	private String refreshCallBackFn;
	private boolean showtlsj;
	private boolean showEmptyPic;
	private final int MIN_HEIGHT=40;
	
	private final int WORKLIST_TITLE_HEIGHT=40;
	
	private String domID;
	
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The inline-block styles are added only when the base class display type is 0.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mui-worklist\"" +
				"style=\"height:" + getContentHeight() + "px;" +
				"width:" + getContentWidth() + "px;" +			
				((getDisplayType() == 0) ? "display:inline-block;vertical-align:bottom;vertical-align:baseline\\0;" : "") +
				"\">");
		
		//判断是否传入workList的title，如果传入则显示该title
		if(getChildren().size()>0){
			sb.append("<div id=\""+domID+"_mui_worklist_title\" class=\"dw-mui-worklist-title\" style=\"height:"+WORKLIST_TITLE_HEIGHT+"px;\">");
			// Only the first child is rendered into the title region, while the other children
			// still contribute their scripts in genJS.
			MUISImpl childTag = getChildren().get(0);
			sb.append(childTag.genHTML());
			sb.append("</div>");
		}
		
		sb.append("<div id=\"" + domID + "_mui_worklist_items\" class=\"dw-mui-worklist-items\" style=\"height:"+getBodyHeight()+"px;\">");
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}
	
	/**
	 * 获取body内容高度，如果title存在，就需要-title高度
	 */
	private int getBodyHeight() throws JspException{
		// An extra 1px is also removed when a title exists. For example, a content height of 300
		// gives an items height of 300-40-1=259, and stays 300 without a title.
		if(getChildren().size()>0)return getContentHeight()-WORKLIST_TITLE_HEIGHT-1;
		else return getContentHeight();
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\treturn new WingWorkList(");
		sb.append(toJSON());
		for(int i=0;i<getChildren().size();i++){
			MUISImpl tag=getChildren().get(i);
			String tagJS = tag.genJS();
			// Children returning a null or empty script are skipped, so no stray comma enters the
			// constructor arguments.
			if(tagJS!=null&&!"".equals(tagJS))
				sb.append(","+tag.genJS());
		}
		sb.append("\t);");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("height", height);
			jsonObject.put("refreshInterval", refreshInterval);
			jsonObject.put("scope", scope);
			jsonObject.put("refreshCallBackFn", refreshCallBackFn);
			jsonObject.put("showtlsj",showtlsj);
			jsonObject.put("showEmptyPic",showEmptyPic);
			// Debug mode is read at serialization time. Its AppException and any JSON error are
			// rethrown as JspException.
			jsonObject.put("debug",DebugModeConfig.getDebugMode());//说明是否为调试模式
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}

	public void init() throws JspException {
		
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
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

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setShowEmptyPic(boolean showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}

	public void setShowtlsj(boolean showtlsj) {
		this.showtlsj = showtlsj;
	}

	public boolean isShowEmptyPic() {
		return showEmptyPic;
	}

	public boolean isShowtlsj() {
		return showtlsj;
	}

	public String getScope() {
		return scope;
	}

	public String getDomID() {
		return domID;
	}

	public String getName() {
		return name;
	}

	public String getHeight() {
		return height;
	}

	public String getRefreshCallBackFn() {
		return refreshCallBackFn;
	}

	public String getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Reports a fixed height of MIN_HEIGHT (40) and a width of 10, independent of the height
	 * attribute or the children.
	 */
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException {
		return 10;
	}

	/**
	 * This impl keeps no scripts itself, so they go to the parent impl. With no parent, a
	 * JspException is raised.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MUISImpl parent=getParent();
		if(parent!=null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【MUIWorklistTagImpl】时，找不到父元素。");
		}
	}

}
