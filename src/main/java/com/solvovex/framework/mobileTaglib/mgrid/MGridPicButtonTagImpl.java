/*
 * Holds the settings of one grid image button and turns them into a client-side constructor call.
 * toJSON writes the six fields into one JSON object, and genJS wraps it as new MGridPicButton(...)
 * prefixed by two tabs. The sizing and HTML hooks inherited from MImpl return 0 or null, so the
 * button contributes only script.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MGridPicButtonTagImpl extends MImpl {

	protected String onclick;
	private String iconCls;
	private String iconPath;
	protected boolean disabled;
	private String iconId;
	private String title;
	public MGridPicButtonTagImpl() {
		
	}
	


	/**
	 * Nothing to prepare, since all state arrives through the setters.
	 */
	public void init() throws JspException {
		// 本组件则不需要初始化

	}
	

	/**
	 * Callers receive null, so no markup is produced for the button.
	 */
	public String genHTML() throws JspException{
		// 本组件不需要该方法。
		return null;
	}
	

	public String genJS() throws JspException{
		try{
			StringBuffer sb = new StringBuffer();
			// For example "\t\tnew MGridPicButton({\"disabled\":false,\"title\":\"Save\"})".
			sb.append("\t\tnew MGridPicButton("+toJSON()+")");
			return sb.toString();
		}catch(Exception ex){
			// A JspException from toJSON is wrapped again here.
			throw new JspException(ex);
		}
	}
	

	public void addAfterInitJS(String afterInitJS) throws JspException{
		// 本组件不允许有子组件。

	}
	
	
	public String toJSON() throws JspException {		
		// With org.json, putting a null value removes the key, so unset string fields are left out
		// rather than written as null; disabled is always present.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("onclick", this.onclick);	
			jsonObject.put("iconCls", this.iconCls);
			jsonObject.put("disabled", this.disabled);
			jsonObject.put("iconPath", this.iconPath);
			jsonObject.put("iconId", this.iconId);
			jsonObject.put("title", this.title);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	
	
	/**
	 * 计算width。本组件不在实现该方法。
	 */
	@Override
	public int calculateWidth() throws JspException {
		// 本组件不需要此方法。
		return 0;
	}
	/**
	 * 计算height。本组件不在实现该方法。
	 */
	@Override
	public int calculateHeight() throws JspException {
		// 本组件不需要此方法。
		return 0;
	}
	public void addTitleButton(){
	}
	/**
	 * 组件的onclick事件。
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	/**
	 * 按钮样式中的图标 CSS 类名称。
	 */
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
	/**
	 *自定义图片地址。
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	/**
	 * 是否禁用组件。
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	/**
	 * 图片按钮的唯一标识
	 */
	public String getIconId() {
		return iconId;
	}
	/**
	 * 图片按钮的唯一标识
	 */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	/**
	 * 鼠标悬停时显示的文字
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 鼠标悬停时显示的文字
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
}
