package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.LinkedHashMap;

/**
 * Server-side model of one mobile form multi-select: a label and any number of choices among the code map; the value holds the chosen codes separated by commas.
 */
public class MMultiSelectTagImpl extends MSelectElement implements MFormElementImplI {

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
	 * 当前值是否选中该备选项（多选值以逗号分隔）
	 */
	private boolean isSelected(String key) {
		if (value == null) {
			return false;
		}
		String[] values = value.split(",");
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<table class=\"dw-mform-mmultiselect\" id=\"" + domID + "\"" + (isHidden() ? " style=\"display:none;\"" : "") + "><tbody><tr>");
		if (labelValue != null) {
			sb.append("<td class=\"dw-mform-widgets-lable-th\"><div class=\"dw-mform-mmultiselect-label\">");
			sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
			sb.append("<span class=\"dw-mform-mmultiselect-label-value\">" + labelValue + "</span>");
			sb.append("</div></td>");
			sb.append("<td class=\"dw-mform-widgets-value-th\">");
		} else {
			sb.append("<td colspan=\"2\">");
		}
		sb.append("<select name=\"" + name + "\" class=\"dw-mform-mmultiselect-widget\" multiple=\"multiple\""
				+ (readonly ? " disabled" : "")
				+ " style=\"" + (border ? "" : "border:none;") + (backgroundColor != null ? "background-color:" + backgroundColor + ";" : "")
				+ (fontColor != null ? "color:" + fontColor + ";" : "") + "font-weight:" + (bold ? "bold" : "normal")
				+ ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";\">");
		if (codeMap != null) {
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
		sb.append("</td></tr></tbody></table>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			return "new MMultiSelect(" + this.toJSON() + ")";
		} catch (Exception e) {
			throw new JspException("生成标签【MMultiSelect:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", border);
			jsonObject.put("cascadeDataSource", cascadeDataSource);
			jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
			if (cascadeCodeMap != null) {
				jsonObject.put("cascadeCodeMap", new JSONObject(cascadeCodeMap));
			}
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
	 * 以父元素的宽度为参照计算高度：标签占宽度的30%，取标签与控件中较高者，另加上下间距
	 */
	@Override
	public int calculateElementHeight(int parentWidth) throws JspException {
		if (parentWidth <= 0 || isHidden()) {
			return 0;
		}
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, (int) Math.floor(parentWidth * 0.3 - 6 - 6 - 1));
		int widgetHeight = MFORM_MULTISELECT_HEIGHT;
		return Math.max(widgetHeight, labelHeight) + 3 + 3 + 1 + 1;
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
