/*
 * JSP body tag for a mobile-form title row. doStartTag gives the tag a fresh UUID-based DOM id,
 * uses that id as the name when none is set, and creates an MFormTitleTagImpl. doEndTag copies the
 * styling attributes into that impl, adds it to the enclosing MTagI parent and resets every field
 * to its default. Child tags that call addChild between the two calls are passed on to the same
 * impl.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MFormTitleTag extends BodyTagSupport implements MTagI {

	private static final long serialVersionUID = 1L;

	/**
	 * 标准构造函数
	 */
	public MFormTitleTag() {
		super();
		// Default icon id; release restores the same value, so the two places must change
		// together.
		this.iconId = "tag_form_title";
	}

	// 标签属性定义开始
	private String name = null; //标签名称
	private String domID = null; //标签在DOM中的ID
	/**
	 * Titles default to left alignment and bold text, and release restores both defaults.
	 */
	private String align = "left"; //标签所包含控件内容的对齐方式
	private String fontColor = null; //标签所包含控件内容的字体颜色
	private boolean bold = true; //标签所包含控件内容的字体是否加粗
	private String backgroundColor = null; //标签所包含控件的背景颜色
	private boolean underline = false; //标签所包含控件内容的字体是否带下划线
	private String value = null; //标签所包含的用于显示的值
	private boolean oblique = false; //标签所包含控件内容的字体是否为斜体
    private String iconId;
	// 标签属性定义结束

	private MFormTitleTagImpl impl = null; //本标签实现类的引用

	/**
	 * 标签的开始处理
	 */
	public int doStartTag() throws JspException {

		//每个标签都需要有一个唯一的domID
		this.domID = "__dw_mform_mformTitle_" + StringUtil.getUUID();
		// A missing or empty name falls back to the generated domID, so every title has a
		// non-empty name.
		if(null==name || "".equals(name)){
			name=domID;
		}
		this.impl = new MFormTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签的结束处理
	 */
	public int doEndTag() throws JspException {

		// 初始化本标签实现类的实例，并把标签的全部属性赋值
		impl.setAlign(this.align);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setName(this.name);
		impl.setOblique(this.oblique);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setIconId(iconId);

		//取得父标签，并把本实例放到父标签的children列表中去
		MTagI parent = (MTagI) this.getParent();
		if (null == parent)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);

		// release must run after addChild because it nulls impl, and before the return so a reused
		// instance starts from its defaults.
		release();

		return super.doEndTag();
	}

	// 处理完成后释放一些资源
	public void release() {

		super.release();

		name = null; //标签名称
		domID = null; //标签在DOM中的ID
		align = "left"; //标签所包含控件内容的对齐方式
		fontColor = null; //标签所包含控件内容的字体颜色
		bold = true; //标签所包含控件内容的字体是否加粗

		backgroundColor = null; //标签所包含控件的背景颜色
		underline = false; //标签所包含控件内容的字体是否带下划线
		value = null; //标签所包含的用于显示的值
		oblique = false; //标签所包含控件内容的字体是否为斜体

		impl = null; //本标签实现类的引用
        this.iconId = "tag_form_title";
	}

	/**
	 * 被孩子标签调用的函数,用于往本标签的孩子列表中添加元素
	 * @param impl MImpl
	 */
	public void addChild(MImpl impl) throws JspException {

		// Works only between doStartTag and doEndTag, while impl exists; the children added here
		// end up in the impl's genJS output.
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren() throws JspException {

		return this.impl.getChildren();
	}

	/**
	 * 设置控件内容的对齐方式
	 * @param align left，center，right
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 设置字体颜色
	 * @param fontColor 设置形如：#ff0000
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 设置字体是否加粗
	 * @param bold
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/**
	 * 设置控件的背景颜色
	 * @param backgroundColor 设置形如：#ff0000
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 设置字体是否有下划线
	 * @param underline
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * 设置标题文字内容
	 * @param value 文本内容
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置字体是否为斜体
	 * @param oblique
	 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
