/*
 * Base for form child widgets that renders nothing and measures zero by default, so subclasses
 * override only what they produce, while after-init script is handed up to the parent.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

/**
 * Mform表单的子元素，是一个父类
 */
public class MUIFormElement extends MUISImpl{
	
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		return null;
	}

	@Override
	public String genJS() throws JspException {
		return null;
	}
	
	@Override
	public int calculateHeight() throws JspException{
		return 0;
	};
	
	@Override
	public int calculateWidth() throws JspException{
		return 0;
	};
	
	@Override
	public String toJSON() throws JspException{
		return super.toJSON();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Script climbs the parent chain; a missing parent is an error rather than a silent drop.
		MUISImpl parent = this.getParent();
		if(parent != null)
			parent.addAfterInitJS(afterInitJS);
		else
			throw new JspException("解析【MUIFormElement】时，找不到父元素。");
		
	}
	
}
