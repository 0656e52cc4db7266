/*
 * JSP body tag that collects checkbox attributes, checks valueAlign and hands a filled
 * MUICheckboxTagImpl to its enclosing tag. doStartTag creates a fresh impl and a UUID-based DOM id
 * and resolves the label text. While the body runs, nested tags attach themselves to that impl
 * through addChild. doEndTag copies the attributes onto the impl, sets border and height,
 * registers the impl with the parent and resets every field through release. addChild and
 * getChildren rely on doStartTag having run, because impl is null before it and after release.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 
 * 描述： 显示MUIFormLayout盒子中单条数据设置复选框标签的标签类<br>
 *
 */
public class MUICheckboxTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;
	
	private String name = null;
	private boolean value = false;
	private String labelValue = null;
	private boolean border = true; 
	private boolean hidden = false; 
	private String valueAlign = "left";
	private String backgroundColor = null;
	private boolean readonly = false;
	private String onchange = null;
	private String invalidMessage = null;
	private String domID = null;
	
	/**
	 * Created in doStartTag and given to the parent in doEndTag; it is null outside that span.
	 */
	private MUICheckboxTagImpl impl = null;
	
	public int doStartTag() throws JspException {

		// 生成控件元素ID
		domID = "__dw_mui_mform_checkbox_" + StringUtil.getUUID();
		impl =new MUICheckboxTagImpl();
		
		// 解析标签显示值
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		//判断valueAlign的配置
		if(valueAlign.equals("left") || valueAlign.equals("right")){
			
		}else{
			// Only the exact, case-sensitive strings "left" and "right" pass; anything else stops
			// the tag before its body runs.
			throw new JspException("标签MUICheckBox属性【valueAlign】配置错误：left、right。");
		}
			
		// EVAL_BODY_INCLUDE writes the body straight to output and runs nested tags, which can
		// then call addChild on this impl.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		
		//判断valueAlign的配置
		if(valueAlign.equals("left") || valueAlign.equals("right")){
			
		}else{
			throw new JspException("MUICheckBox属性【valueAlign】只能取值（'left' 或  'right'），请检查！");
		}
		impl.setName(name);
		impl.setValue(value);
		impl.setLabelValue(labelValue);
		impl.setBorder(border);
		impl.setHidden(hidden);
		impl.setValueAlign(valueAlign);
		impl.setBackgroundColor(backgroundColor);
		impl.setReadonly(readonly);
		impl.setOnchange(onchange);
		impl.setInvalidMessage(invalidMessage);
		impl.setDomID(domID);
		// The impl's bottom border width follows the border flag: 1 when shown, 0 when not.
		if (border) {
			impl.setBorderBottom(1);
		} else {
			impl.setBorderBottom(0);
		}
		// The box height is fixed at 40, while the impl's own height methods report 41 for a
		// visible checkbox.
		impl.setBoxHeight(40);
		// 通过父标签对象，将当前标签元素加入其中
		MUISTagI parent = (MUISTagI) this.getParent();
		
		
		// getParent returns null when there is no enclosing tag; a parent that does not implement
		// MUISTagI fails at the cast above.
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		// The parent gets the impl before release clears this tag's reference, so from here on the
		// parent holds it.
		parent.addChild(impl);
		
		// Resets attributes to their defaults right after each use, so a reused tag instance does
		// not carry values into its next occurrence.
		release();
		
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		name = null;
		value = false;
		labelValue = null;
		border = true;
		hidden = false;
		valueAlign = "left";
		backgroundColor = null;
		readonly = false;
		onchange = null;
		invalidMessage = null;
		domID = null;
		impl = null;
	}
	
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(Boolean value) {
		// Takes a Boolean and unboxes it into the primitive field.
		this.value = value;
	}
	

	/**
	 * @param labelValue
	 *            the labelValue to set
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	

	/**
	 * @param hidden
	 *            the hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @param valueAlign
	 *            the valueAlign to set
	 */
	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @param readonly
	 *            the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * @param onchange
	 *            the onchange to set
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	/**
	 * @param invalidMessage
	 *            the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	/**
	 * @param border
	 *            the border to set
	 */
	public void setBorder(boolean border) {
		this.border = border;
	}
	
	/**
	 * Delegates to the impl from doStartTag, so tags nested in the body become children of the
	 * rendered element.
	 */
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
