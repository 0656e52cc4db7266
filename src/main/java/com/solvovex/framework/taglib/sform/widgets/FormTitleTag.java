/*
 * Reads the attributes of a form title bar tag and turns them into a FormTitleTagImpl added to the
 * enclosing tag. doStartTag creates the impl, generates a DOM id (reused as the name when none is
 * given) and converts value through LabelValueUtil. Tags nested in the body add their impls to it
 * through addChild, and doEndTag copies the attributes across, registers the impl with the parent
 * and resets the fields to their defaults. addChild and getChildren delegate to the impl, so they
 * only work between doStartTag and doEndTag.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 表单标题栏标签类，解析标签数据，把标签解析成对应的实现类，并把实现类添加到父标签中。
 * 
 *@see com.solvovex.framework.taglib.sform.widgets.FormTitleTagImpl
 */
public class FormTitleTag extends BodyTagSupport implements STagI {
	/**
	 * 序列化时使用的标志
	 */
	private static final long serialVersionUID = 1L;
	/** 标签唯一标志 */
	@BizSceneTagAttr
	private String name = null;
	/** 标签唯一标志 */
	private String domID = null;
	/** 标签内文字在页面上的对齐方式 */
	@BizSceneTagAttr
	private String align = "left";
	/** 标签内文字的颜色 */
	@BizSceneTagAttr
	private String fontColor = null;
	/** 标签内文字是否以粗体显示 */
	@BizSceneTagAttr
	private boolean bold = true;
	/** 标签背景颜色 */
	@BizSceneTagAttr
	private String backgroundColor = "#f2f2f2";
	/** 标签内文字是否加底线 */
	@BizSceneTagAttr
	private boolean underline = false;
	/** 标签显示文字 */
	@BizSceneTagAttr
	private String value = null;
	/** 标签内文字是否斜体显示 */
	@BizSceneTagAttr
	private boolean oblique = false;
	/**标题左侧的图标id*/
	@BizSceneTagAttr
	private String iconId = "tag_form_title";
	/** 实现类 */
	private FormTitleTagImpl impl = null;
	/**
	 * 标签类构造函数
	 */
	public FormTitleTag() {
		
	}
	/**
	 * 标签实现函数，读取标签属性，给相应标签实现类设置属性
	 * 
	 * @return 处理结果（Tag.EVAL_BODY_INCLUDE进入标签主体）
	 */
	public int doStartTag() throws JspException {
		// Generated on each start tag, so each title bar gets its own id.
		domID = "__dw_sform_formTitle_" + StringUtil.getUUID();
		// A missing or empty name falls back to the DOM id, so the impl always receives a
		// non-empty name.
		if(name == null || "".equals(name)){
			name = domID;
		}
		impl = new FormTitleTagImpl();
		// Converted before the body runs; the converted text is what the impl receives in
		// doEndTag.
		value = LabelValueUtil.getLabelValue(value);
		// 1 is Tag.EVAL_BODY_INCLUDE, so nested tags run and can register their impls through
		// addChild.
		return 1;
	}
	/**
	 * 进入结束标签时相应的实现函数
	 * 
	 * @return 处理结果
	 */
	public int doEndTag() throws JspException {
		impl.setAlign(this.align);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setName(this.name);
		impl.setOblique(this.oblique);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setIconId(this.iconId);
		// Attached while this tag's fields still hold the page's values, before release() resets
		// them.
		impl.attachBizSceneTagInfo(this);
		// The enclosing tag must implement STagI for this cast to succeed; a null parent is
		// rejected.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// By this point the nested tags have already added their impls, so the parent receives the
		// title bar together with its children.
		parent.addChild(impl);

		release();
		return super.doEndTag();
	}
	/**
	 * 给标签内添加子标签解析的实现类
	 * 
	 * @param impl
	 *            子标签实现类
	 */
	public void addChild(SImpl impl) throws JspException {
		// impl exists only between doStartTag and doEndTag, so a call outside that span fails on a
		// null impl.
		this.impl.addChild(impl);
	}
	/**
	 * 资源释放
	 */
	public void release() {
		super.release();
		// Restores the same values as the field initializers, e.g. left alignment, bold text and
		// the default icon id.
		name = null;
		domID = null;
		this.align = "left";
		this.fontColor = null;
		this.bold = true;
		this.backgroundColor = "#f2f2f2";
		this.underline = false;
		this.value = null;
		this.oblique = false;
		this.impl = null;
		this.iconId = "tag_form_title";
	}
	/**
	 * 获取标签内的所有子标签解析的实现类
	 */
	public List<SImpl> getChildren() throws JspException {
		// Delegates to the impl and, like addChild, depends on doStartTag having created it.
		return impl.getChildren();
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
	 * 设置标签显示文字
	 * 
	 * @param value
	 *            标签显示文字
	 */
	public void setValue(String value) {
		this.value = value;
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
	/**
	 * 设置标签唯一标志
	 * 
	 * @param domID
	 *            标签唯一标志
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
	/**
	 * 设置标签唯一标志
	 * 
	 * @param name
	 *            标签唯一标志
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 设置标题左侧的图标id
	 * @param iconId 标题左侧的图标id
	 */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	
}
