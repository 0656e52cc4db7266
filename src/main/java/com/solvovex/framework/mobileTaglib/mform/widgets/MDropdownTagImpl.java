/*
 * Renders a labelled select over the code map and measures it with the shared label layout.
 * Subclasses change selection matching, CSS prefix, multiple mode and widget height through the
 * protected hooks, as the multi-select does, while genHTML, toJSON and the height code stay
 * shared. The JSON adds the border flag and the cascade settings for the client class.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.LinkedHashMap;

/**
 * Server-side model of one mobile form drop-down: a label and a single choice among the code map.
 */
public class MDropdownTagImpl extends MSelectWidgetElement {

	/**
	 * When false, the select gets border:none.
	 */
	private boolean border = true;
	private String cascadeDataSource;
	private String cascadeDependOnTagName;
	/**
	 * 级联备选项：key为所依赖标签的值，value为对应的备选项
	 */
	private LinkedHashMap cascadeCodeMap;

	@Override
	public void init() throws JspException {
	}

	/**
	 * 当前值是否选中该备选项
	 */
	protected boolean isSelected(String key) {
		// A null value selects no option, so the blank option stays shown.
		return MWidgetHTML.valueIs(value, key);
	}

	/**
	 * 样式名的前缀
	 */
	protected String getCssBase() {
		return "dw-mform-mdropdown";
	}

	/**
	 * 是否多选：多选时select带multiple属性，且没有空白备选项
	 */
	protected boolean isMultiple() {
		return false;
	}

	@Override
	protected String getJSClassName() {
		return "MDropdown";
	}

	/**
	 * 控件的高度
	 */
	protected int getWidgetHeight() {
		return MFORM_DROPDOWN_HEIGHT;
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append(MWidgetHTML.labelTableStart(getCssBase(), domID, isHidden(), labelValue, required));
		sb.append("<select name=\"" + name + "\" class=\"" + getCssBase() + "-widget\"" + (isMultiple() ? " multiple=\"multiple\"" : "")
				+ (readonly ? " disabled" : "")
				+ " style=\"" + (border ? "" : "border:none;") + (backgroundColor != null ? "background-color:" + backgroundColor + ";" : "")
				+ (fontColor != null ? "color:" + fontColor + ";" : "") + "font-weight:" + (bold ? "bold" : "normal")
				+ ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";\">");
		// Single selects get a leading blank option so that no choice can be shown or picked.
		if (!isMultiple()) {
			sb.append("<option value=\"\"></option>");
		}
		if (codeMap != null) {
			// Options follow the code map's iteration order, and its keys are cast to String.
			Iterator iterator = codeMap.keySet().iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object label = codeMap.get(key);
				sb.append("<option value=\"" + key + "\"" + (isSelected(key) ? " selected" : "") + ">" + label + "</option>");
				i++;
			}
		}
		sb.append("</select>");
		sb.append(MWidgetHTML.labelTableEnd());
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", border);
			jsonObject.put("cascadeDataSource", cascadeDataSource);
			jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
			// Put only when set; like the null cascade strings above, which org.json's put drops,
			// it is then absent from the JSON.
			if (cascadeCodeMap != null) {
				jsonObject.put("cascadeCodeMap", new JSONObject(cascadeCodeMap));
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 以父元素的宽度为参照计算高度：标签占宽度的30%，取标签与控件中较高者，另加上下间距
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		// Hidden or zero-width dropdowns add no height to their form row.
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		// Goes through getWidgetHeight so a subclass with a taller widget needs no override here.
		return MWidgetHTML.labeledHeight(parentWidth, labelValue, getWidgetHeight());
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
	}
}
