/*
 * Renders a multi-file upload widget for a JSP tag library as two pieces: HTML markup and a script
 * expression that constructs the client-side MultiFileUpload object. genHTML sizes an outer
 * container from inherited layout getters and nests a header of label and buttons plus a file
 * queue area inside it. genJS embeds the JSON produced by toJSON, which extends the superclass
 * JSON with this tag's attributes. Script that must run after initialisation is handed up to the
 * parent tag, so the tag needs a parent.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: MultiFileUploadTagImpl 
 * @Description: 多文件上传组件的abstractTag实现类 
 *  
 */
public class MultiFileUploadTagImpl extends SImpl{


	// 组件的html元素ID
	private String domID;

	// 组件的名称
	private String name;

	// 组件的label
	private String labelValue;

	// 上传文件的url
	private String action;

	// 是否自动上传
	private boolean autoUpload;

	// 上传文件支持的格式列表
	private String fileTypes;

	// 多文件上传组件的高度
	private String height;

	// 可上传文件大小的限制
	private String fileSizeLimit;

	// 是否显示开始上传的按钮
	private boolean showUploadButton;

	// 是否显示暂停的按钮
	private boolean showSuspendButton;

	// 是否显示取消上传的按钮
	private boolean showCancelButton;

	// 取消上传按钮的回调函数名称
	private String onCanceled;

	/**
	 * 所有文件上传完毕后的回调函数名称
	 */
	private String onAllFileUploadSuccess;
	
	/**
	 * 每个文件上传完毕后的回调函数名称
	 */
	private String onEachFileUploadSuccess;
	

	// 文件选择窗口确定后，触发的函数
	private String onEachFileSelected;
	
	/**
	 * Only reaches the page through toJSON; genHTML does not use it.
	 */
	private String jsessionid;

	/**
	 * Creates a new instance of MultiFileUploadTagImpl.
	 * 
	 */
	public MultiFileUploadTagImpl() {
		super();
	}

	/**
	 * Does nothing; all state comes from the attribute setters.
	 */
	public void init() throws JspException {

	}

	/**
	 * Builds nested divs: an outer container sized and margined from the inherited getters, then
	 * the widget div holding the header and the queue.
	 */
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();

		// 生成完整标签
		sb.append("<div id=\"" + domID + "_Container\" style=\""
					+ "height:"
					+ getContentHeight() + "px;"
					+ "width:" + getContentWidth() + "px;"
					+ "margin-top:" + getMarginTop() + "px;"
					+ "margin-right:" + getMarginRight() + "px;"
					+ "margin-bottom:" + getMarginBottom() + "px;"
					+ "margin-left:" + getMarginLeft() + "px;"
					+ ((this.getDisplayType() == 0) ?
				"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
					+ (isHidden() ? "display:none;" : "")
					+ "\">");
		// 生成组件主体
		sb.append("<div id=\"" + domID
				+ "\" name=\"" + name
				+ "\" class=\"dw_multifileupload\">");

		// The four button divs are always emitted; the show*Button flags reach the page only
		// through the JSON config.
		sb.append("<div class=\"header\">");

		sb.append("<div class=\"text\">" + labelValue + "</div>");
		// The widget script can find the file-select button by the id suffix _widget.
		sb.append("<div class=\"selectBtn\" id=\"" + domID + "_widget\">选择文件</div>");
		sb.append("<div class=\"uploadBtn\">开始上传</div>");
		sb.append("<div class=\"suspendBtn\">全部暂停</div>");
		sb.append("<div class=\"cancelBtn\">全部取消</div>");

		sb.append("</div>");


		// Queue height is content height minus 57 (46 plus 11), so a content height of 300 gives
		// 243px; a height below 57, such as 40, yields a negative value (-17px).
		sb.append("<div id=\"" +domID + "_queue" +"\" style=\"height:"+(getContentHeight()-46-11+"")+"px;\">");
		sb.append("</div>");

		// Closes the widget div, then the next line closes the outer container.
		sb.append("</div>");

		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Wraps the constructor call in an immediately invoked function; the string is an expression
	 * with no trailing semicolon that evaluates to the new MultiFileUpload object.
	 */
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MultiFileUpload(");
		sb.append(toJSON());
		sb.append(");");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		try {
			// Starts from the superclass JSON so inherited settings are kept; any put below uses
			// the same key and overwrites it.
			JSONObject jObj = new JSONObject(super.toJSON());
			// With org.json, put with a null value removes the key, so unset string attributes are
			// left out of the config.
			jObj.put("domID", domID);
			jObj.put("name", name);
			jObj.put("labelValue", labelValue);
			jObj.put("action", action);
			jObj.put("autoUpload", autoUpload);
			jObj.put("fileTypes", fileTypes);
			jObj.put("height", height);
			jObj.put("fileSizeLimit", fileSizeLimit);
			jObj.put("showUploadButton", showUploadButton);
			jObj.put("showSuspendButton", showSuspendButton);
			jObj.put("showCancelButton", showCancelButton);
			jObj.put("onCanceled", onCanceled);
			jObj.put("onAllFileUploadSuccess", onAllFileUploadSuccess);
			jObj.put("onEachFileUploadSuccess", onEachFileUploadSuccess);
			jObj.put("onEachFileSelected", onEachFileSelected);
			jObj.put("jsessionid", jsessionid);
			return jObj.toString();
		} catch (JSONException ex) {
			// Any JSON failure surfaces as a JspException, the only checked exception the tag
			// methods declare.
			throw new JspException(ex);
		}
	}

	/**
	 * Fixed sizes: height 0 and width 300, whatever the height attribute holds.
	 */
	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 300;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isAutoUpload() {
		return autoUpload;
	}

	public void setAutoUpload(boolean autoUpload) {
		this.autoUpload = autoUpload;
	}

	public String getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(String fileTypes) {
		this.fileTypes = fileTypes;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getFileSizeLimit() {
		return fileSizeLimit;
	}

	public void setFileSizeLimit(String fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}

	public boolean isShowUploadButton() {
		return showUploadButton;
	}

	public void setShowUploadButton(boolean showUploadButton) {
		this.showUploadButton = showUploadButton;
	}

	public boolean isShowSuspendButton() {
		return showSuspendButton;
	}

	public void setShowSuspendButton(boolean showSuspendButton) {
		this.showSuspendButton = showSuspendButton;
	}

	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	public void setShowCancelButton(boolean showCancelButton) {
		this.showCancelButton = showCancelButton;
	}

	public String getOnCanceled() {
		return onCanceled;
	}

	public void setOnCanceled(String onCanceled) {
		this.onCanceled = onCanceled;
	}

	public String getOnAllFileUploadSuccess() {
		return onAllFileUploadSuccess;
	}

	public void setOnAllFileUploadSuccess(String onAllFileUploadSuccess) {
		this.onAllFileUploadSuccess = onAllFileUploadSuccess;
	}

	public String getOnEachFileUploadSuccess() {
		return onEachFileUploadSuccess;
	}

	public void setOnEachFileUploadSuccess(String onEachFileUploadSuccess) {
		this.onEachFileUploadSuccess = onEachFileUploadSuccess;
	}

	public String getOnEachFileSelected() {
		return onEachFileSelected;
	}

	public void setOnEachFileSelected(String onEachFileSelected) {
		this.onEachFileSelected = onEachFileSelected;
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}
	
	/**
	 * Forwards to the parent tag, which collects the script; a tag without a parent fails with a
	 * JspException instead of dropping the script.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【MultiFileUploadTagImpl】时，找不到父元素。");
		}
	}
}
