/*
 * JSP tag for a list's title bar. Besides the inherited font styles, it carries title text,
 * background color, refresh icon visibility and participatePI. All four are marked for scene
 * logging, so attachBizSceneTagInfo picks them up together with the inherited annotated fields.
 * doStartTag makes a fresh ListTitleTagImpl. doEndTag copies the attributes and the prefixed DOM
 * id into it, registers it with the enclosing list tag, attaches the scene info and resets. In
 * BusinessListTagImpl only the first title added is rendered as HTML.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/**
 * 列表标题标签，可设置刷新按钮可见性、背景色等
 * 
 */
public class ListTitleTag extends AlarmTypeElement {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private boolean refreshIconVisible;
	@BizSceneTagAttr
	private boolean participatePI;
	@BizSceneTagAttr
	private String backgroundColor;
	@BizSceneTagAttr
	private String value;
	private ListTitleTagImpl impl;// 标签体实现

	/** 构造方法，初始化属性默认值 */
	public ListTitleTag() {
		this.domID = StringUtil.getUUID();
		// The refresh icon is shown unless the page sets it to false; release restores the same
		// defaults.
		this.refreshIconVisible = true;
		this.participatePI = false;
		this.backgroundColor = null;
		this.value = null;
	}

	public int doStartTag() throws JspException {
		this.domID = "ListTitle_" + StringUtil.getUUID();
		impl = new ListTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// 刷新按钮可见性
		impl.setRefreshIconVisible(this.refreshIconVisible);
		// 背景色属性
		impl.setBackgroundColor(this.backgroundColor);
		// 基类属性
		impl.setFontColor(this.fontColor);
		impl.setBold(this.bold);
		impl.setOblique(this.oblique);
		impl.setUnderline(this.underline);

		impl.setParticipatePI(this.participatePI);
		// 标题显示内容
		impl.setValue(this.value);
		// dom标签ID
		impl.setDomID(this.domID);
		if (this.getParent() instanceof BusinessListTag) {
			BusinessListTag gt = (BusinessListTag) this.getParent();
			gt.addColumn(impl);
		} else if (this.getParent() instanceof BTListTag) {
			BTListTag gt = (BTListTag) this.getParent();
			gt.addColumn(impl);
		} else if (this.getParent() instanceof WorklistTag) {
			WorklistTag gt = (WorklistTag) this.getParent();
			gt.addColumn(impl);
		} else {
			throw new JspException("【ListTitle】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}

		// This reads the attribute values from this tag, so it must run before release below
		// clears them.
		impl.attachBizSceneTagInfo(this);

		this.release();
		// 调用父类的标签结束方法
		return super.doEndTag();
	}

	/**
	 * 释放标签资源
	 */
	public void release() {
		super.release();
		this.refreshIconVisible = true;
		this.participatePI = false;
		this.backgroundColor = null;
		this.value = null;
	}

	/**
	 * 刷新图标是否可见赋值
	 * 
	 * @param refreshIconVisible
	 *            刷新图标是否可见
	 */
	public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	/**
	 * 标题背景色赋值
	 * 
	 * @param backgroundColor
	 *            标题背景色
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 标题显示内容赋值
	 * 
	 * @param value
	 *            标题显示文本信息
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * participatePI属性赋值
	 * 
	 * @param participatePI
	 *            participatePI属性值
	 */
	public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}

}
