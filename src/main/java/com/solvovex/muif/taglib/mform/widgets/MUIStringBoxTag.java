/*
 * Renders a single-line text input in a mobile form as a JSP custom tag, gathering its attributes
 * into a MUIStringBoxTagImpl that the enclosing tag receives. doStartTag creates the impl and
 * resolves the label. The body is then evaluated so nested tags can attach children through
 * addChild. doEndTag copies every attribute onto the impl, adds it to the parent and calls
 * release, so a reused handler starts over from defaults.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIStringBoxTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String domID = null;
	private String labelValue = null;
	private String value = null;
	private boolean border = true;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private String backgroundColor = null;
	private String invalidMessage = null;
	private String placeholder = null;
	private String mask = null;
	/**
	 * Zero is the default and is passed to the impl unchanged; this tag places no limit on it.
	 */
	private int maxLength = 0;
	private String onclick = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private MUIStringBoxTagImpl impl = null;

	/**
	 * Clears the optional attributes to the same defaults release restores.
	 */
	public MUIStringBoxTag() {
		super();
		this.backgroundColor = null;
		this.placeholder = null;
		this.mask = null;
		this.maxLength = 0;
		this.onclick = null;
		this.onchange = null;
		this.onblur = null;
		this.onfocus = null;
		this.impl = null;
	}

	public int doStartTag() throws JspException {
		// A new DOM id is made on start unless one was given. Unlike the dropdown, no name is generated, so name
		// may stay null.
		if (this.domID == null) {
			this.domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		}
		// Must be created before the body is evaluated, since nested tags call addChild, which
		// delegates to this impl.
		this.impl = new MUIStringBoxTagImpl();
		// The label is resolved through LabelValueUtil before the body runs, and the resolved text
		// is what doEndTag later passes on.
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Every attribute is copied onto the impl before release below clears the fields.
		impl.setName(this.name);
		impl.setDomID(this.domID);
		impl.setLabelValue(this.labelValue);
		impl.setValue(this.value);
		impl.setBorder(this.border);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOnfocus(this.onfocus);
		impl.setHidden(this.hidden);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setMask(this.mask);
		impl.setMaxLength(this.maxLength);
		impl.setInvalidMessage(this.invalidMessage);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setPlaceholder(this.placeholder);
		// The bottom border width follows the border flag, 1 or 0, and the impl subtracts it again
		// when it writes the outer height.
		if (this.border) {
			impl.setBorderBottom(1);
		} else {
			impl.setBorderBottom(0);
		}
		impl.setBoxHeight(40);

		// The enclosing tag must implement MUISTagI; without one the page is rejected with the
		// missing-body-tag message.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// The parent now owns the impl; release drops this handler's reference and resets every
		// attribute for the next use.
		this.release();
		return super.doEndTag();
	}

	public void release() {
		super.release();
		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.value = null;
		this.border = true;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.placeholder = null;
		this.mask = null;
		this.maxLength = 0;
		this.onclick = null;
		this.onchange = null;
		this.onblur = null;
		this.onfocus = null;
		this.impl = null;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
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

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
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

	public void setBorder(boolean border) {
		this.border = border;
	}

	/**
	 * Only valid between doStartTag and doEndTag, while impl is non-null.
	 */
	public void addChild(MUISImpl impl) throws JspException {

		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

}
