/*
 * A JSP tag that collects a multi-line text field's attributes through its setters and hands them
 * to an MMultiLineTextTagImpl registered with the enclosing tag. doStartTag creates the impl and a
 * unique DOM id, sets colspan to 2 (or 0 when hidden), and resolves the label through
 * LabelValueUtil. doEndTag copies each attribute field into the impl, adds the impl to the parent
 * tag, and then resets every field through release. The tag takes no children: addChild ignores
 * them and getChildren returns null.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Acts as a leaf in the MTagI tree; its only output is the impl that it passes to the parent.
 */
public class MMultiLineTextTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 4 both here and in release.
	 */
	private int rowspan;
	private int maxLength;
	private String align;
	private String fontColor;
	private String fontSize;
	private boolean bold;
	private String backgroundColor;
	private boolean underline;
	private boolean oblique;
	/**
	 * This is the only boolean attribute that defaults to true.
	 */
	private boolean border;
	private String value;
	private String onclick;
	private String onkeydown;
	private String onchange;
	private String onblur;
	private String onfocus;
	private String ondblclick;
	private String labelValue;
	private String invalidMessage;

	private boolean hidden;
	private boolean required;
	private boolean readonly;
	/**
	 * Any value given through setColspan is replaced in doStartTag, because JSP calls attribute
	 * setters before doStartTag.
	 */
	private int colspan;
	private boolean nextTagFollowed;
	private boolean widthFixed;
	private int width;
	private String title;
	private String name;
	/**
	 * Replaced in doStartTag in the same way, so a value given through setDomID never reaches the
	 * impl.
	 */
	private String domID = null;

	private MMultiLineTextTagImpl impl = null;

	/**
	 * These defaults match release, so a new instance and a released instance start in the same
	 * state.
	 */
	public MMultiLineTextTag() {
		rowspan = 4;
		maxLength = 0;
		domID = null;
		impl = null;
		align = null;
		fontColor = null;
		fontSize = null;
		bold = false;
		backgroundColor = null;
		underline = false;
		oblique = false;
		border = true;
		value = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		invalidMessage = null;
	}

	@Override
	public int doStartTag() throws JspException {
		// A fresh UUID on each use keeps the DOM id unique when the tag appears several times on a
		// page.
		domID = "__dw_mform_mmultiLineText_" + StringUtil.getUUID();
		impl = new MMultiLineTextTagImpl();
		colspan = 2;
		if (hidden) {
			colspan = 0;
		}
		// The raw attribute is overwritten by the lookup result, and that result is what the impl
		// receives.
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		// The body, if any, is written straight to the page output instead of being buffered.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setFontSize(fontSize);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTitle(title);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setRowspan(rowspan);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);

		// getParent returns the nearest enclosing tag, which must implement MTagI; null means
		// there is no enclosing tag, and that is reported as a missing body tag.
		MTagI parent = (MTagI) getParent();

		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		// This must happen before release, because release sets impl to null.
		parent.addChild(impl);

		// Clears every attribute so a pooled instance does not carry values into its next use;
		// super.doEndTag then returns EVAL_PAGE so the rest of the page is processed.
		this.release();

		return super.doEndTag();
	}

	@Override
	public void release() {
		// Resets the same defaults as the constructor; doEndTag calls this as well as the
		// container.
		super.release();
		rowspan = 4;
		maxLength = 0;
		domID = null;
		impl = null;

		align = null;
		fontColor = null;
		fontSize = null;
		bold = false;
		backgroundColor = null;
		underline = false;
		oblique = false;
		border = true;
		value = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		invalidMessage = null;
	}

	@Override
	public void addChild(MImpl impl) throws JspException {

	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		// Returns null rather than an empty list; callers must allow for this.
		return null;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Has no effect on the impl, because doStartTag replaces colspan.
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
}
