/*
 * JSP tag for the business list container. Page attributes arrive through the setters, and
 * doStartTag resolves the margins and lets nested item tags run. Those items reach the list
 * through addColumn or addChild, which forward into a BusinessListTagImpl. doEndTag copies every
 * attribute into that impl, works out the height mode and hands the impl to the enclosing STagI
 * tag. It then releases itself, so the next use gets a new impl and default values.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BusinessListTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	private String name;
	private String columnCount;
	private String height;
	private String refreshInterval;
	private String refreshIconVisible;
	private String refreshCallBackFn;

	/**
	 * Passed to the impl, which uses it as the id of the list's outer div.
	 */
	private String domID;

	private BusinessListTagImpl impl;

	/**
	 * -1 means "not set"; margin is the shorthand applied to any side left unset.
	 */
	private int margin;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	
	public BusinessListTag() {
		name = "";
		columnCount = "1";
		refreshInterval = "10";
		refreshIconVisible = "true";
		refreshCallBackFn = null;
		domID = StringUtil.getUUID();
		impl = new BusinessListTagImpl();

		this.margin = -1;
		this.marginTop = -1;
		this.marginRight = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
	}

	/**
	 * Each side left at -1 takes margin, or 0 when margin is also unset. For example, margin=5
	 * with marginTop=10 gives top 10 and right, bottom and left 5.
	 */
	public int doStartTag() throws JspException {
		if (marginTop == -1) {
			if (margin == -1)
				marginTop = 0;
			else
				marginTop = margin;
		}

		if (marginRight == -1) {
			if (margin == -1)
				marginRight = 0;
			else
				marginRight = margin;
		}

		if (marginBottom == -1) {
			if (margin == -1)
				marginBottom = 0;
			else
				marginBottom = margin;
		}

		if (marginLeft == -1) {
			if (margin == -1)
				marginLeft = 0;
			else
				marginLeft = margin;
		}

		// Any other negative value, such as margin=-3 with the sides unset or marginLeft=-2, fails
		// here with the tag's name in the message.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// EVAL_BODY_INCLUDE lets the nested item tags run and register themselves before doEndTag
		// builds the impl's settings.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setColumnCount(columnCount);
		impl.setHeight(height);
		impl.setRefreshInterval(refreshInterval);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setDomID(domID);

		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);

		// 高度模式：2为充满父元素，0为固定高度
		if ("fit".equals(height)) {
			impl.setHeightMode(2);
		} else if (height == null || "".equals(height)) {
			impl.setHeightMode(2);
		} else {
			// A "px" anywhere in the value drops the last two characters, so "120px" gives a fixed
			// content height of 120. A value that is not a plain integer after that makes parseInt
			// throw NumberFormatException.
			if (height.indexOf("px") > -1)
				height = height.substring(0, height.length() - 2);
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}

		impl.setTagType(1);
		impl.setWidthMode(2);

		// The cast throws ClassCastException if the enclosing tag is not an STagI; a missing
		// parent ends in the JspException below.
		STagI parent = (STagI) this.getParent();
		if (parent != null)
			parent.addChild(impl);
		else
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		
		// Releasing here gives the next use a new impl, so the impl just handed to the parent is
		// not changed afterwards.
		this.release();
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		name = "";
		columnCount = "1";
		refreshIconVisible = "true";
		refreshInterval = "10";
		domID = StringUtil.getUUID();
		impl = new BusinessListTagImpl();
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
	}

	/**
	 * Called by nested item tags in their doEndTag, so items are kept in the order their tags
	 * close.
	 */
	public void addColumn(AlarmTypeI tag) {
		impl.addColumn(tag);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
