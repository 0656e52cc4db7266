/*
 * Renders a form title bar from the settings copied in by FormTitleTag, together with the output
 * of its child elements. genHTML builds a container div holding an optional icon div, a styled
 * text div and a button-group div that collects each child's HTML. genJS emits a new
 * SFormTitle(...) call whose first argument is this element's JSON and whose remaining arguments
 * are the children's scripts. It reports a colspan of 0 and a fixed height whatever width it is
 * given.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单标题栏标签实现类，解析标签内几个子按钮，并把解析出的实现类添加到父标签中。
 * 
 *@see com.solvovex.framework.taglib.sform.widgets.FullColspanSimpleElement
 */
public class FormTitleTagImpl extends FullColspanSimpleElement implements FormElementImplI {
	/** 标签内文字在页面上的对齐方式 */
	private String align;
	/** 标签内文字的颜色 */
	private String fontColor;
	/** 标签内文字是否以粗体显示 */
	private boolean bold;
	/** 标签背景颜色 */
	private String backgroundColor;
	/** 标签内文字是否加底线 */
	private boolean underline;
	/** 标签显示文字 */
	private String value;
	/** 标签内文字是否斜体显示 */
	private boolean oblique;
	/**标题左侧的图标id*/
	private String iconId;
	/**
	 * 标签内加载完毕之后脚本实现函数
	 */
	public void init() throws JspException {
	}
	/**
	 * 生成标签所返回的HTML代码
	 * 
	 * @return 标签所返回的HTML代码
	 */
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The field itself is set to the empty string, so a toJSON call after genHTML sends ""
		// instead of leaving the key out.
		if (value == null) {
			value = "";
		}
		// A null background gives an empty background-color declaration.
		sb.append("<div id=\"" + domID + "\" class=\"dw-sform-formTitle\"" + "style=\"background-color:" + ((backgroundColor != null) ? backgroundColor : "") + ";\">");
		// The icon div is written only for a non-empty iconId, with the class built as dw_icon_
		// followed by the id and _normal.
		if(iconId != null && !"".equals(iconId)){
			sb.append("<div class=\"dw-sform-formTitle-icon dw_icon_"+iconId+"_normal\">"+"</div>");
		}
		// Each flag selects one of two CSS values, e.g. oblique true gives font-style:oblique and
		// false gives normal.
		sb.append("<div class=\"dw-sform-formTitle-text\" style=\"" + "font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:"
			+ (oblique ? "oblique" : "normal") + ";text-align:" + align + ";color:" + fontColor + ";\">" + value + "</div>");
		sb.append("\t\t<div class=\"dw-sform-formTitle-btngroup\">");
		// Children whose genHTML returns null or an empty string add nothing, so the button group
		// can end up empty.
		for (int i = 0; i < getChildren().size(); i++) {
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}
	/**
	 * 生成标签所返回的JS代码
	 * 
	 * @return 标签所返回的JS代码
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new SFormTitle(");
			sb.append(toJSON());
			// Child scripts become extra constructor arguments after the JSON, e.g. new
			// SFormTitle({...},childA,childB); children with empty scripts are skipped.
			for (int i = 0; i < getChildren().size(); i++) {
				SImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			// Any failure here, including one raised by a child, is wrapped in a JspException.
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}
	/* 获取标签的属性JSON数据 */
	public String toJSON() throws JspException {
		try {
			// Starts from the base element's JSON and puts the title's own settings on top,
			// replacing same-named keys; org.json's put removes a key when the value is null, so a
			// null align or color is left out.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("value", this.value);
			jsonObject.put("align", this.align);
			jsonObject.put("fontColor", this.fontColor);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("domID", domID);
			jsonObject.put("bold", this.bold);
			jsonObject.put("underline", this.underline);
			jsonObject.put("oblique", this.oblique);
			jsonObject.put("iconId", this.iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	/**
	 * Fixed answers: the colspan getter always returns 0 and the setter ignores its argument.
	 */
	public int getItemColspan() {
		return 0;
	}
	public void setItemColspan(int colspan) {
		
	}
	public boolean getNextFollowed() {
		return false;
	}
	/**
	 * name is inherited and not declared in this class.
	 */
	public String getName() {
		return name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	/**
	 * 设置val标签内文字在页面上的对齐方式
	 * 
	 * @param align
	 *            标签内文字在页面上的对齐方式
	 */
	public void setAlign(String align) {
		this.align = align;
	}
	/**
	 * 设置标签内文字的颜色
	 * 
	 * @param fontColor
	 *            标签内文字的颜色
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	/**
	 * 设置标签内文字是否以粗体显示
	 * 
	 * @param bold
	 *            标签内文字是否以粗体显示
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	/**
	 * 设置标签背景颜色
	 * 
	 * @param backgroundColor
	 *            标签背景颜色
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	/**
	 * 设置标签内文字是否加底线
	 * 
	 * @param underline
	 *            标签内文字是否加底线
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	/**
	 * 设置标签内文字是否斜体显示
	 * 
	 * @param oblique
	 *            标签内文字是否斜体显示
	 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
	public int calculateElementHeight(int width) throws JspException {
		
		// Fixed at FORM_TITLE_HEIGHT (45 px), whatever width is passed in.
		return FormElement.FORM_TITLE_HEIGHT;
	}
	
	public String getIconId() {
		return iconId;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
