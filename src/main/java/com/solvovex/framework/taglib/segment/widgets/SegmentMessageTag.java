/*
 * JSP tag for a message line inside a segment. doStartTag assigns a generated DOM id, fills
 * defaults for name and value, and lets the body be included. doEndTag then copies everything into
 * a SegmentMessageTagImpl and registers it with the parent tag. The name, value and fontColor
 * attributes must be set through the setters before doStartTag runs.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SegmentMessageTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Fixed offsets applied to every message element in doEndTag. In the impl, the top margin adds
	 * to the estimated height and the left padding narrows the usable line width.
	 */
	private final int CSS_MARGIN_TOP = 10;
	private final int CSS_PADDING_LEFT = 12;
	
	@BizSceneTagAttr
	private String name;
	@BizSceneTagAttr
	private String value = null;
	private String domID;
	@BizSceneTagAttr
	private String fontColor;
	private SegmentMessageTagImpl impl;
	
	public SegmentMessageTag() {
		this.name = null;
		this.domID  = null;
		this.impl = null;
		this.fontColor = null;
	}
	
	@Override
	public int doStartTag() throws JspException {
		// A new id is made on each start tag, so each occurrence gets its own domID and uses it as
		// its name when none is given.
		domID = "segment_" + StringUtil.getUUID();
		impl = new SegmentMessageTagImpl();
		if(name == null || "".equals(name)) {
			name = domID;
		}
		if(value == null || "".equals(value)) {
			// A missing or empty value becomes a single space before the label lookup runs.
			value = " ";
		}
		value = LabelValueUtil.getLabelValue(value);
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setValue(value);
		impl.setName(name);
		impl.setFontColor(fontColor);
		impl.setMarginTop(CSS_MARGIN_TOP);
		impl.setPaddingLeft(CSS_PADDING_LEFT);
		impl.setTagType(1); //内嵌标签
		impl.setWidthMode(2); //默认撑满
		impl.setHeightMode(1); //默认自动
		STagI parent = (STagI) getParent();
		if(parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		// release() resets every attribute after the impl is handed to the parent, so a reused
		// instance starts from nulls unless the page sets the attributes again.
		release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		value = null;
		name = null;
		domID = null;
		impl = null;
		fontColor = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}


	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
}
