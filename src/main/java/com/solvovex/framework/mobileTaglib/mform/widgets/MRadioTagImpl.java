/*
 * Renders a labelled group of choice inputs laid out countPerRow to a row and measures it from the
 * resulting row count. Subclasses swap the input type, match rule, CSS prefix, client class and
 * row height through the protected hooks, as the checkbox list does, so genHTML and the height
 * code serve both.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-side model of one mobile radio group: one choice among the code map, countPerRow options a row.
 */
public class MRadioTagImpl extends MSelectWidgetElement {

	/**
	 * 一行可以包括的选项数目
	 */
	private int countPerRow = 1;

	@Override
	public void init() throws JspException {
	}

	/**
	 * 当前值是否选中该备选项
	 */
	protected boolean isChecked(String key) {
		return MWidgetHTML.valueIs(value, key);
	}

	private int optionCount() {
		// A null code map counts as no options, giving a widget height of 0.
		return codeMap == null ? 0 : codeMap.size();
	}

	/**
	 * 样式名的前缀
	 */
	protected String getCssBase() {
		return "dw-mform-mradio";
	}

	/**
	 * 备选项input的type
	 */
	protected String getInputType() {
		return "radio";
	}

	@Override
	protected String getJSClassName() {
		return "MRadio";
	}

	/**
	 * 每行备选项的高度
	 */
	protected int getHeightPerRow() {
		return MFORM_RADIO_HEIGHT_PERROW;
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append(MWidgetHTML.labelTableStart(getCssBase(), domID, isHidden(), labelValue, required));
		sb.append("<table class=\"" + getCssBase() + "-options\" style=\"width:100%;\"><tbody><tr>");
		if (codeMap != null) {
			Iterator iterator = codeMap.keySet().iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object label = codeMap.get(key);
				// A new row starts before each option whose index is a multiple of countPerRow:
				// with 3 per row and 7 options, breaks come before options 3 and 6, giving rows of
				// 3, 3 and 1.
				if (i > 0 && i % countPerRow == 0) {
					sb.append("</tr><tr>");
				}
				// Every input shares the element's name, so the radios form one group.
				sb.append("<td><label><input type=\"" + getInputType() + "\" name=\"" + name + "\" value=\"" + key + "\""
						+ (isChecked(key) ? " checked" : "") + (readonly ? " disabled" : "") + "/>" + label + "</label></td>");
				i++;
			}
		}
		sb.append("</tr></tbody></table>");
		sb.append(MWidgetHTML.labelTableEnd());
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("countPerRow", countPerRow);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 以父元素的宽度为参照计算高度：每行countPerRow个选项，标签占宽度的30%，取标签与控件中较高者，另加上下间距
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		// Ceiling division of options by countPerRow: 7 options at 3 per row give (7 + 2) / 3 = 3
		// rows.
		int widgetHeight = ((optionCount() + countPerRow - 1) / countPerRow) * getHeightPerRow();
		return MWidgetHTML.labeledHeight(parentWidth, labelValue, widgetHeight);
	}

	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
	}
}
