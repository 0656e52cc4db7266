/*
 * Renders a tree tag as an empty list element plus a script that builds a client-side SmartTree
 * object. genHTML emits the styled container for the current theme. genJS wraps the configuration
 * from toJSON in a constructor call. toJSON merges the base JSON from SImpl with this tag's fields
 * and with key/value pairs taken from the output of its child tags. genJS also queues an
 * after-init call through the parent tag, so the tag must sit inside a parent.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartTreeTagImpl extends SImpl{
	private String treeName;//树的名称
	private String leafSheetContainer;//树叶子区域展示的页面
	private String domID;
	private String className;
	private String initMethod;
	private boolean showIcon;
	private boolean haveCheckBox;
	private String treeSessionId;
	private boolean singlePath;
	private boolean isExpandRoot;//展开根节点多个顶级节点
	/**
	 * Height that calculateHeight reports while the tree is visible.
	 */
	private final int MIN_HEIGHT = 40;
	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Theme names compare without regard to case, and any theme other than default or ext
		// yields an empty string. Both sizes shrink by 17 pixels, so a content height of 300 gives
		// a style height of 283px.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			sb.append("<ul " + "style=\"height:" + (getContentHeight() - 17) + "px;width:" + (getContentWidth() - 17) + "px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;" + (isHidden() ? "display:none;" : "")
			+"\" class=\"ztree\" id=\""+domID+"\" name=\""+treeName+"\"></ul>");
		}else{
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
				sb.append("<ul " + "style=\"height:" + (getContentHeight() - 17) + "px;width:" + (getContentWidth() - 17) + "px;margin-top:"+getMarginTop()+"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+"px;" + (isHidden() ? "display:none;" : "")
				+"\" class=\"ztreeExt\" id=\""+domID+"\" name=\""+treeName+"\"></ul>");
			}
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// Goes through addAfterInitJS below, which forwards to the parent or throws, so a
		// parentless tag fails here before any script is built. The queued call finds the client
		// object by treeName.
		addAfterInitJS(" "
				+ "getObject(\""+treeName+"\")"
				+ ".doActionAfterInit(); ");
		StringBuffer sb = new StringBuffer();
		// The function is invoked at once, so the returned text is an expression whose value is
		// the new SmartTree; the tabs are only whitespace.
		sb.append("(function(){");
		sb.append("\t\treturn new SmartTree(");
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}
	
	@Override
	public String toJSON() throws JspException{
		try {
			JSONObject initPara = new JSONObject();
			// The className check sits inside the loop, so it fires only when there is at least
			// one child; a tree without children may leave className empty.
			for(int i = 0 ;i < getChildren().size() ;i++){
				if(className == null || "".equals(className)){
					throw new JspException("当前树没有配置后台对应java类，但传入初始化参数，使用方式不正确！");
				}
				SImpl child = getChildren().get(i);
				// Split at the first colon only, so the value may itself contain colons.
				// Output without any colon throws an index exception.
				String[] paraArray = child.genHTML().split(":", 2);
				try {
					// A repeated key overwrites the earlier one, so the last child with that key
					// wins.
					initPara.put(paraArray[0], paraArray[1]);
				} catch (JSONException e) {
					throw new JspException("解析初始化标签时出错：" +e.getMessage(), e);
				}
			}
			String jsonStr =  super.toJSON();
			// org.json removes a key when it is put with null, so unset string fields are absent
			// from the result rather than present as null.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name",treeName);
			jsonObject.put("leafSheetContainer",leafSheetContainer);
			jsonObject.put("domID",domID);
			jsonObject.put("treeSessionId",treeSessionId);
			jsonObject.put("className",className);
			jsonObject.put("initMethod",initMethod);
			jsonObject.put("singlePath",singlePath);
			jsonObject.put("isExpandRoot",isExpandRoot);
			jsonObject.put("haveCheckBox",haveCheckBox);
			jsonObject.put("showIcon",showIcon);
			jsonObject.put("initPara",initPara);
			jsonObject.put("debugMode",DebugModeConfig.getDebugMode());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}catch (AppException e) {
			throw new JspException("解析初始化标签时出错：" +e.getMessage(), e);
		}
	}

	@Override
	public void init() throws JspException {
		
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public void setInitMethod(String initMethod) {
		this.initMethod = initMethod;
	}
	
	
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	public void setHaveCheckBox(boolean haveCheckBox) {
		this.haveCheckBox = haveCheckBox;
	}
	
	public void setTreeSessionId(String treeSessionId) {
		this.treeSessionId = treeSessionId;
	}
	
	public void setSinglePath(boolean singlePath) {
		this.singlePath = singlePath;
	}

	public void setIsExpandRoot(boolean isExpandRoot) {
		this.isExpandRoot = isExpandRoot;
	}
	
	public void setLeafSheetContainer(String leafSheetContainer) {
		this.leafSheetContainer = leafSheetContainer;
	}
	
	/**
	 * 高度
	 * @throws JspException 
	 */
	@Override
	public int calculateHeight() throws JspException {
		// A hidden tree takes no vertical space, while calculateWidth reports 200 whether hidden
		// or not.
		if (isHidden()) {
			return 0;
		} else {
			return MIN_HEIGHT;
		}
	}
	
	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// The script is not kept on this tag but handed up to the parent, and it ends up wherever
		// the ancestors collect it.
		SImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【SmartTreeTagImpl】时，找不到父元素。");
		}
	}
}
