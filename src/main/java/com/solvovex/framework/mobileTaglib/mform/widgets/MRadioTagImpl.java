package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-side model of one mobile radio group: one choice among the code map, countPerRow options a row.
 */
public class MRadioTagImpl extends MSelectElement implements MFormElementImplI {

	/**
	 * 一行可以包括的选项数目
	 */
	private int countPerRow = 1;

	@Override
	public void init() throws JspException {
	}

	private boolean isChecked(String key) {
		if (value == null) {
			return false;
		}
		return value.equals(key);
	}

	private int optionCount() {
		return codeMap == null ? 0 : codeMap.size();
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<table class=\"dw-mform-mradio\" id=\"" + domID + "\"" + (isHidden() ? " style=\"display:none;\"" : "") + "><tbody><tr>");
		if (labelValue != null) {
			sb.append("<td class=\"dw-mform-widgets-lable-th\"><div class=\"dw-mform-mradio-label\">");
			sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
			sb.append("<span class=\"dw-mform-mradio-label-value\">" + labelValue + "</span>");
			sb.append("</div></td>");
			sb.append("<td class=\"dw-mform-widgets-value-th\">");
		} else {
			sb.append("<td colspan=\"2\">");
		}
		sb.append("<table class=\"dw-mform-mradio-options\" style=\"width:100%;\"><tbody><tr>");
		if (codeMap != null) {
			Iterator iterator = codeMap.keySet().iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object label = codeMap.get(key);
				if (i > 0 && i % countPerRow == 0) {
					sb.append("</tr><tr>");
				}
				sb.append("<td><label><input type=\"radio\" name=\"" + name + "\" value=\"" + key + "\""
						+ (isChecked(key) ? " checked" : "") + (readonly ? " disabled" : "") + "/>" + label + "</label></td>");
				i++;
			}
		}
		sb.append("</tr></tbody></table>");
		sb.append("</td></tr></tbody></table>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			return "new MRadio(" + this.toJSON() + ")";
		} catch (Exception e) {
			throw new JspException("生成标签【MRadio:" + name + "】属性JSON数据时出错！", e);
		}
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

	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public void setItemColspan(int itemColspan) {
		this.colspan = itemColspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * 以父元素的宽度为参照计算高度：每行countPerRow个选项，标签占宽度的30%，取标签与控件中较高者，另加上下间距
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, (int) Math.floor(parentWidth * 0.3 - 6 - 6 - 1));
		int widgetHeight = ((optionCount() + countPerRow - 1) / countPerRow) * MFORM_RADIO_HEIGHT_PERROW;
		return Math.max(widgetHeight, labelHeight) + 3 + 3 + 1 + 1;
	}

	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
	}
}
