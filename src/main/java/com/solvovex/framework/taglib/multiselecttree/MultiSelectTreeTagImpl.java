/*
 * Renders the multi-select tree for the page. genHTML writes an empty ul element, sized and spaced
 * from the inherited layout values. genJS produces a self-invoking function that builds a
 * MultiSelectTree from toJSON. That JSON merges the base properties from super.toJSON with this
 * tag's settings and the debug flag. genJS also queues a script on the parent that calls
 * doActionAfterInit on the tree after page init.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectTreeTagImpl extends SImpl {
	/* 标签属性 */
	private String treeName;
	private String domID;
	private String showIcon;
	private boolean singlePath;
	private boolean isExpandRoot;
	private String leafSheetContainer;
	private boolean readonly;

	/**
	 * calculateHeight reports this value as the tree's fixed height.
	 */
	private final int MIN_HEIGHT = 40;

	/**
	 * 生成多选树标签的Html代码
	 */
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Only the default and ext themes produce markup, and the two differ only in CSS class.
		// Any other theme gives an empty string.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			// 17 px is taken off both content height and width, so content of 300 by 200 gives a
			// ul of 283 by 183.
			sb.append("<ul style=\"height:" + (this.getContentHeight() - 17) + "px;width:"
					+ (this.getContentWidth() - 17) + "px;margin-top:" + this.getMarginTop()
					+ "px;margin-right:" + this.getMarginRight() + "px;margin-bottom:"
					+ this.getMarginBottom() + "px;margin-left:" + this.getMarginLeft() + "px;"
					+ (this.isHidden() ? "display:none;" : "") + "\" class=\"ztree\" id=\""
					+ domID + "\" name=\"" + treeName + "\"></ul>");
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			sb.append("<ul style=\"height:" + (this.getContentHeight() - 17) + "px;width:"
					+ (this.getContentWidth() - 17) + "px;margin-top:" + this.getMarginTop()
					+ "px;margin-right:" + this.getMarginRight() + "px;margin-bottom:"
					+ this.getMarginBottom() + "px;margin-left:" + this.getMarginLeft() + "px;"
					+ (this.isHidden() ? "display:none;" : "") + "\" class=\"ztreeExt\" id=\""
					+ domID + "\" name=\"" + treeName + "\"></ul>");
		}
		return sb.toString();
	}

	/**
	 * 生成多选树标签的js动作
	 */
	@Override
	public String genJS() throws JspException {
		// The script is queued through addAfterInitJS. That call forwards to the parent and throws
		// a JspException when there is none.
		addAfterInitJS(" getObject(\"" + treeName + "\").doActionAfterInit(); ");
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MultiSelectTree(");
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	/**
	 * 生成json对象
	 */
	@Override
	public String toJSON() throws JspException {
		try {
			// 增加标签所需属性
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", treeName);
			jsonObject.put("leafSheetContainer", leafSheetContainer);
			jsonObject.put("domID", domID);
			jsonObject.put("singlePath", singlePath);
			jsonObject.put("isExpandRoot", isExpandRoot);
			jsonObject.put("showIcon", showIcon);
			jsonObject.put("readonly", readonly);
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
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

	public void setShowIcon(String showIcon) {
		this.showIcon = showIcon;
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

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	@Override
	public int calculateHeight() throws JspException {
		// The size is fixed at 40 px high and 200 px wide, whatever the nodes are.
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// The script is not kept on this element. It goes to the parent, and a missing parent
		// stops rendering with a JspException.
		SImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【MultiSelectTreeTagImpl】时，找不到父元素。");
		}
	}

}
