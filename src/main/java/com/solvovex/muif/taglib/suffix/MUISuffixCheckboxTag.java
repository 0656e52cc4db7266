/*
 * Builds a MUISuffixCheckboxTagImpl from the JSP checkbox attributes and attaches it to the
 * enclosing MUISTagI tag. doStartTag generates the domID, resolves labelValue through
 * LabelValueUtil and checks valueAlign before the body runs. doEndTag copies all values into impl,
 * attaches it to the parent and resets the fields with release.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixCheckboxTag extends BodyTagSupport implements MUISTagI  {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private boolean value = false;
	private String labelValue = null;
	private boolean hidden = false;
	private String valueAlign = "left";
	private String backgroundColor=null;
	private boolean readonly = false;
	private String onchange = null;
	private String invalidMessage = null;
	private String fontColor = null;
	private String domID = null;
	private MUISuffixCheckboxTagImpl impl = null;

	
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		// The domID is always regenerated, and unlike the button the name does not fall back to
		// it.
		this.domID="__dw_mui_mform_checkbox_"+StringUtil.getUUID();
		this.impl=new MUISuffixCheckboxTagImpl();
		
		// The resolved label replaces the configured attribute, and that resolved value is what
		// impl receives.
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		// The check is exact and case-sensitive, so "Right" or "center" is rejected before the
		// body runs.
		if (!this.valueAlign.equals("left") && !this.valueAlign.equals("right"))
		{
			throw new JspException("标签MUICheckBox属性【valueAlign】配置错误：left、right。");
		}
		// The body is written straight to the page output.
		return EVAL_BODY_INCLUDE;
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		impl.setName(this.name);
		impl.setValue(this.value);
		impl.setLabelValue(this.labelValue);
		impl.setHidden(this.hidden);
		impl.setValueAlign(this.valueAlign);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setReadonly(this.readonly);
		impl.setOnchange(this.onchange);
		impl.setInvalidMessage(this.invalidMessage);
		impl.setFontColor(this.fontColor);
		impl.setDomID(this.domID);
		// The parent must implement MUISTagI or the cast fails; a null parent means there is no
		// enclosing body tag.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// release restores the defaults, including valueAlign "left", so the next use passes the
		// check unless the attribute is set again.
		this.release();
		return super.doEndTag();
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		this.name = null;
		this.value = false;
		this.labelValue = null;
		this.hidden = false;
		this.valueAlign = "left";
		this.backgroundColor=null;
		this.readonly = false;
		this.onchange = null;
		this.invalidMessage = null;
		this.fontColor = null;
		this.domID = null;
		this.impl = null;

	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The Boolean is unboxed into a primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setValue(Boolean value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}


	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		// This delegates to impl, which exists only between doStartTag and doEndTag.
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

}
