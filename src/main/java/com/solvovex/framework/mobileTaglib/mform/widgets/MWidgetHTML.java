/*
 * Shared helpers for the form widgets: labelTableStart and labelTableEnd wrap a widget's markup in
 * a two-cell label/value table and must be used as a pair, constructorJS builds the client
 * constructor call, and labeledHeight measures the same layout.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

/**
 * 移动表单控件共用的HTML、JS和高度计算：标签在左（占宽度的30%）、控件在右的表格布局。
 */
final class MWidgetHTML {

	private MWidgetHTML() {
	}

	/**
	 * 控件外层表格的开头、标签单元格，直到控件所在单元格的开始标记；没有标签时控件占满两列。
	 * 样式名均以cssBase开头，如dw-mform-mdropdown、dw-mform-mdropdown-label。
	 */
	static String labelTableStart(String cssBase, String domID, boolean hidden, String labelValue, boolean required) {
		StringBuffer sb = new StringBuffer();
		sb.append("<table class=\"" + cssBase + "\" id=\"" + domID + "\"" + (hidden ? " style=\"display:none;\"" : "") + "><tbody><tr>");
		// Only a null label drops the label cell; the widget cell then spans both columns.
		if (labelValue != null) {
			sb.append("<td class=\"dw-mform-widgets-lable-th\"><div class=\"" + cssBase + "-label\">");
			sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
			sb.append("<span class=\"" + cssBase + "-label-value\">" + labelValue + "</span>");
			sb.append("</div></td>");
			sb.append("<td class=\"dw-mform-widgets-value-th\">");
		} else {
			sb.append("<td colspan=\"2\">");
		}
		return sb.toString();
	}

	/**
	 * 控件所在单元格及外层表格的结束标记
	 */
	static String labelTableEnd() {
		return "</td></tr></tbody></table>";
	}

	/**
	 * 生成“new 客户端类名(JSON)”，出错时以客户端类名作标签名报告。
	 */
	static String constructorJS(String jsClassName, MImpl impl, String name) throws JspException {
		try {
			// Any exception from toJSON, runtime ones included, is rethrown naming the client
			// class and tag name.
			return "new " + jsClassName + "(" + impl.toJSON() + ")";
		} catch (Exception e) {
			throw new JspException("生成标签【" + jsClassName + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	/**
	 * 以父元素的宽度为参照计算高度：标签占宽度的30%，取标签与控件中较高者，另加上下间距
	 */
	static int labeledHeight(int parentWidth, String labelValue, int widgetHeight) {
		// The label column is 30% of the width less 13 px: at 200 px that is 47 px, where
		// characters above 0xFF count 14 px and fit three to a line, so a five-character label
		// takes 2 lines.
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, (int) Math.floor(parentWidth * 0.3 - 6 - 6 - 1));
		return Math.max(widgetHeight, labelHeight) + 3 + 3 + 1 + 1;
	}

	/**
	 * 单选：值等于该代码时选中
	 */
	static boolean valueIs(String value, String key) {
		if (value == null) {
			return false;
		}
		return value.equals(key);
	}

	/**
	 * 多选：值以逗号分隔，其中之一等于该代码时选中
	 */
	static boolean valueLists(String value, String key) {
		if (value == null) {
			return false;
		}
		// Items are not trimmed, so "a, b" does not list "b".
		String[] values = value.split(",");
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(key)) {
				return true;
			}
		}
		return false;
	}
}
