/*
 * JSP body tag that gathers date-box attributes and hands a filled MUIDateBoxTagImpl to its
 * enclosing tag. doStartTag keeps a domID set by the page or generates one, defaults the display
 * mask, resolves the label text and creates the impl. While the body runs, nested tags attach to
 * that impl through addChild. doEndTag copies all attributes onto the impl, sets border and box
 * height, registers the impl with the parent and then resets every field through release. addChild
 * and getChildren work only between start and end, because impl is null otherwise.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIDateBoxTag extends BodyTagSupport implements MUISTagI {

	
	private static final long serialVersionUID = 1L;

	private String name = null;
	/**
	 * Optional; when it is null or empty, doStartTag fills it with a prefixed UUID.
	 */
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
	/**
	 * Display format; doStartTag sets it to "yyyy-MM-dd" when it is unset or empty.
	 */
	private String mask = null;
	private String onclick = null;
	private String onchange = null;
	private String sourceType = "date";
	/**
	 * Unlike mask, these two defaults come from the field initializers and release restores them,
	 * rather than doStartTag filling them in.
	 */
	private String sourceMask = "yyyy-MM-dd";
	/**
	 * The year bounds stay strings and are passed to the impl without parsing or range checks.
	 */
	private String beginYear;
	private String endYear;
	
	private MUIDateBoxTagImpl impl = null;

	public int doStartTag() throws JspException {

		// 生成控件元素ID
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		// A new impl for each occurrence of the tag; it must exist before the body runs because
		// nested tags add themselves to it.
		impl =new MUIDateBoxTagImpl();
		
		// Example: mask="" becomes "yyyy-MM-dd", while mask="yyyy/MM" is kept as given.
		if(this.mask == null || "".equals(mask)){
			this.mask = "yyyy-MM-dd";
		}
		
		// 解析标签显示值
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		// EVAL_BODY_INCLUDE writes the body straight to output and runs nested tags so they can
		// call addChild.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		
		
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setBorder(border);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setMask(mask);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setSourceMask(sourceMask);
		impl.setSourceType(sourceType);
		impl.setBeginYear(beginYear);
		impl.setEndYear(endYear);
		// The bottom border width is 1 when border is true and 0 when it is false.
		if (border) {
			impl.setBorderBottom(1);
		} else {
			impl.setBorderBottom(0);
		}
		impl.setBoxHeight(40);
		// 通过父标签对象，将当前标签元素加入其中
		MUISTagI parent = (MUISTagI) this.getParent();
		
		// There is no enclosing tag, so the impl has nowhere to be registered.
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		parent.addChild(impl);
		
		
		// Resets every attribute after the impl is handed over, so a reused instance starts clean
		// on its next occurrence.
		release();
		
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		name = null;
		// Cleared so the next occurrence generates a new id unless the page sets one again.
		domID = null;
		labelValue = null;
		value = null;
		border = true;
		hidden = false;
		required = false;
		readonly = false;
		invalidMessage = null;
		backgroundColor = null;
		placeholder = null;
		// Reset to null rather than to the default; doStartTag supplies "yyyy-MM-dd" again on the
		// next use.
		mask = null;
		onclick = null;
		onchange = null;
		sourceType = "date";
		sourceMask = "yyyy-MM-dd";
		beginYear = null;
		endYear = null;
		impl = null;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * @param placeholder
	 *            the placeholder to set
	 */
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

	/**
	 * @param domID the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * @param labelValue
	 *            the labelValue to set
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 是否隐藏
	 * 
	 * @param hidden
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * 是否必填
	 * 
	 * @param required
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * 是否只读
	 * 
	 * @param readonly
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}
	
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * 是否显示底部边框
	 * 
	 * @param border
	 */
	public void setBorder(boolean border) {
		this.border = border;
	}

	/**
	 * 开始年份
	 * @param beginYear
	 */
	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}

	/**
	 * 结束年份
	 * @param endYear
	 */
	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}
	
	/**
	 * Delegates to the impl from doStartTag, so tags nested in the body become children of the
	 * date box.
	 */
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}
	
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
