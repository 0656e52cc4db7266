/*
 * Turns a gridTextInput JSP tag into a text-input column of the enclosing grid. doStartTag
 * normalizes dataType, fills in the default alignment and mask, checks name and
 * actionAfterBatchSet, and creates a fresh GridTextInputTagImpl. Nested body tags can then add
 * pop-up menus to that impl. doEndTag copies every attribute onto the impl, registers it with the
 * parent GridColumnsTag, and resets the tag through release.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridTextInputTag extends GridTextElement {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String dataType = "string";
	@BizSceneTagAttr
	private String mask;
	@BizSceneTagAttr
	private boolean zeroDisplayAs0 = true;
	@BizSceneTagAttr
	private String sourceType;
	@BizSceneTagAttr
	private String sourceMask = null;
	@BizSceneTagAttr
	private String tabFn;
	@BizSceneTagAttr
	private String onmouseover;
	@BizSceneTagAttr
	private String onmouseout;
	@BizSceneTagAttr
	private String placeHolder;
	private GridTextInputTagImpl impl = null;

	public GridTextInputTag() {
		this.sourceType = null;
		this.mask = null;
		this.impl = null;
		this.tabFn = null;
		this.onmouseover = null;
		this.onmouseout = null;
		this.placeHolder = null;
	}

	public int doStartTag() throws JspException {
		// A new impl is created for each use of the tag; addPopMenu and doEndTag both need it, so
		// they only work between doStartTag and doEndTag.
		impl = new GridTextInputTagImpl();
		// Normalize the data type and apply its default alignment and mask
		if ("date".equalsIgnoreCase(dataType)) {
			dataType = "date";
			this.bodyAlign = (this.bodyAlign == null) ? "center" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "center" : this.tailAlign;
			if (this.mask == null || "".equals(this.mask)) {
				this.mask = "yyyy-MM-dd";
			}
		} else if ("number".equalsIgnoreCase(dataType)) {
			// Case is ignored and the value is rewritten in lower case. For example, "NUMBER" with
			// no alignment or mask becomes "number", right-aligned, with mask "###,###.00". An
			// explicit alignment is kept, and an empty mask counts as unset.
			dataType = "number";
			this.bodyAlign = (this.bodyAlign == null) ? "right" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "right" : this.tailAlign;
			if (this.mask == null || "".equals(this.mask)) {
				this.mask = "###,###.00";
			}
		} else if ("string".equalsIgnoreCase(dataType)) {
			dataType = "string";
			this.bodyAlign = (this.bodyAlign == null) ? "left" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "left" : this.tailAlign;
		} else {
			// Any other dataType, including null, is rejected. This check runs before the name
			// check, so name may still be null in the message.
			throw new JspException("textInput标签【" + name + "】的dataType属性值【" + dataType + "】非法,可选值为【string、number、date】!");
		}
		// head is made empty here so the label lookup below receives a string rather than null.
		if (this.head == null) {
			this.head = "";
		}

		if (this.name == null || "".equals(this.name)) {
			throw new JspException("GridTextInput标签的name属性不能为空，请检查!");
		}
		// Only a bare function name is accepted; a value containing an opening parenthesis, such
		// as "refresh()", is refused.
		if (this.actionAfterBatchSet != null && this.actionAfterBatchSet.indexOf("(") != -1) {
			throw new JspException("GridTextInput标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
		}

		head = LabelValueUtil.getLabelValue(head);
		// Including the body lets nested menu tags run while impl exists, so they can attach
		// through addPopMenu.
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setBodyAlign(this.bodyAlign);
		impl.setDataType(this.dataType);
		impl.setZeroDisplayAs0(this.zeroDisplayAs0);
		impl.setHead(this.head);
		impl.setHidden(this.hidden);
		impl.setMask(this.mask);
		impl.setName(this.name);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setOnmouseout(this.onmouseout);
		impl.setOnmouseover(this.onmouseover);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setSourceMask(this.sourceMask);
		impl.setSourceType(this.sourceType);
		impl.setTail(this.tail);
		impl.setTailAlign(this.tailAlign);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);
		impl.setBodyBold(this.bodyBold);
		impl.setBodyFontColor(this.bodyFontColor);
		impl.setBodyOblique(this.bodyOblique);
		impl.setHeadBold(this.headBold);
		impl.setHeadFontColor(this.headFontColor);
		impl.setHeadOblique(this.headOblique);
		impl.setTailBold(this.tailBold);
		impl.setTailFontColor(this.tailFontColor);
		impl.setTailOblique(this.tailOblique);
		impl.setBatchSet(this.batchSet);
		impl.setActionAfterBatchSet(this.actionAfterBatchSet);
		impl.setMaxLength(this.maxLength);
		impl.setTabFn(this.tabFn);
		impl.setPlaceHolder(this.placeHolder);
		// getParent returns only the immediately enclosing tag, so the input must sit directly
		// inside gridColumns.
		if (this.getParent() instanceof GridColumnsTag) {
			GridColumnsTag gt = (GridColumnsTag) this.getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
		} else {
			throw new JspException("名称为【" + name + "】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		// The reset runs before the superclass end handling so a pooled tag instance does not
		// carry attributes into its next use.
		this.release();
		return super.doEndTag();
	}

	/**
	 * Restores the field-initializer defaults: dataType "string", zeroDisplayAs0 true, and the
	 * other fields null.
	 */
	public void release() {
		super.release();
		dataType = "string";
		zeroDisplayAs0 = true;
		sourceMask = null;
		sourceType = null;
		mask = null;
		impl = null;
		tabFn = null;
		onmouseover = null;
		onmouseout = null;
		placeHolder = null;
	}

	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setImpl(GridTextInputTagImpl impl) {
		this.impl = impl;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
