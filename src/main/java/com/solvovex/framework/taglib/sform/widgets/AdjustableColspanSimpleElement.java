package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占用列数可调整的简单表单元素（不含子元素），如label、文本框、下拉框等的基类。
 * 另提供由客户端按JSON生成控件的表单元素（复选框、单选框、密码框等）共用的占位HTML、JS及高度计算。
 */
public class AdjustableColspanSimpleElement extends AdjustableColspanElement {

	private static final long serialVersionUID = 1L;

	// 鼠标悬停提示
	protected String title = null;

	// 指定的宽度，单位是像素
	protected int width = 0;

	// 宽度是否固定
	protected boolean widthFixed = false;

	/**
	 * Adds title, width and widthFixed to the JSON of AdjustableColspanElement, which carries
	 * colspan and nextTagFollowed on top of the EntityElement JSON.
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("title", title);
			jsonObject.put("width", width);
			jsonObject.put("widthFixed", widthFixed);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public int getItemColspan() {
		return colspan;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	public String getName() {
		return name;
	}

	/**
	 * 占位的HTML：标签文字和控件由客户端按JSON生成。ext主题下样式名后加“-ext”。
	 */
	protected String genPlaceholderHTML(String cssClass) {
		String css = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? cssClass + "-ext" : cssClass;
		return "<div id=\"" + domID + "\" name=\"" + name + "\" class=\"" + css + "\""
				+ (title != null ? " title=\"" + FormUtil.escapeHTMLCharacterEntities(title) + "\"" : "") + "></div>";
	}

	/**
	 * 生成“new 客户端类名(JSON)”，出错时按标签名报告。
	 */
	protected String genConstructorJS(String jsClassName, String tagName) throws JspException {
		try {
			return "new " + jsClassName + "(" + toJSON() + ")";
		} catch (Exception e) {
			throw new JspException("生成标签【" + tagName + ":" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	/**
	 * The larger of the label text and the widget, plus the cell padding (9 top, 9 bottom) and
	 * borders (1 each). The label gets a 1/colspan share of the width less 12px of padding.
	 * A hidden element takes no height.
	 */
	protected int calculateLabeledHeight(boolean hidden, int widgetHeight, String labelValue, boolean required,
			int width) {
		if (hidden) {
			return 0;
		}
		int labelHeight = 0;
		if (labelValue != null) {
			int labelContentWidth = width / Math.max(colspan, 1) - 6 - 6;
			labelHeight = FormUtil.calcTextContentHeight(required ? "*" + labelValue : labelValue, labelContentWidth);
		}
		return Math.max(widgetHeight, labelHeight) + 9 + 9 + 1 + 1;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
}
