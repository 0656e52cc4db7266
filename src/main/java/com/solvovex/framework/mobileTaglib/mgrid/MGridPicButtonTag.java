/*
 * Collects the attributes of an image button tag and passes them to the enclosing grid buttons
 * tag. doStartTag creates a fresh MGridPicButtonTagImpl and skips the body. doEndTag copies the
 * six attributes into it, adds it to the parent through addPicButton, and then release resets
 * every field so the instance can be reused. The tag takes no children: addChild ignores its
 * argument and getChildren returns null.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridPicButtonTag extends BodyTagSupport implements MTagI{ 
	private static final long serialVersionUID = 1L;
	protected String onclick=null;
	private String iconCls=null;
	private String iconPath=null;
	protected boolean disabled =false;
	/**
	 * Exists only between doStartTag and doEndTag.
	 */
	private MGridPicButtonTagImpl impl=null;
	private String iconId;
	private String title;
	public MGridPicButtonTag() {
		iconId=null;
		title=null;
	}

	public int doStartTag() throws JspException {
		
		impl = new MGridPicButtonTagImpl();
		// Anything written inside the tag is not evaluated.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		
		impl.setDisabled(disabled);
		impl.setIconCls(iconCls);
		impl.setIconPath(iconPath);
		impl.setOnclick(onclick);
		impl.setIconId(iconId);
		impl.setTitle(title);
		
		// The parent must be an MGridButtonsTag; any other parent makes this cast throw
		// ClassCastException.
		MGridButtonsTag gTag = (MGridButtonsTag)this.getParent();
		gTag.addPicButton(impl);
		//回收资源。
		release();
		return super.doEndTag();
	}
	public void addTitleButton(){
		
	}
	
	/**
	 * Restores every attribute to its constructor default; the parent still holds the impl it was
	 * given.
	 */
	public void release(){
		super.release();
		onclick=null;
		iconCls=null;
		iconPath=null;
		disabled =false;
		impl=null;
		iconId=null;
		title=null;
	}
	
	/**
	 * 组件的onclick事件。
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	/**
	 * 按钮样式中的图标 CSS 类名称。
	 */
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
	/**
	 *自定义图片地址。
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * 是否禁用组件。
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	/**
	 *鼠标悬停显示的文字
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * An impl set here is replaced by the next doStartTag.
	 */
	public void setImpl(MGridPicButtonTagImpl impl) {
		this.impl = impl;
	}
	/**
	 * 图片按钮的唯一标识
	 */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public void addChild(MImpl impl) throws JspException{
		//此组件不能有子组件。
	}


	/**
	 * Callers get null, not an empty list.
	 */
	public List<MImpl> getChildren() throws JspException {
		// 本组件不允许有子组件。
		return null;
	}
}
