/*
 * JSP tag for a form title. doStartTag fixes the id and name and creates a fresh
 * MUIFormTitleTagImpl, the body is evaluated so nested tags can attach children to that impl, and
 * doEndTag copies the attributes onto the impl, hands it to the enclosing tag and resets itself.
 * addChild and getChildren use the impl, which exists only between the start and end calls, so
 * that order is required.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUIFormTitle标签类，用于浏览器基于MUI Framework的JSP页面中。
 */
public class MUIFormTitleTag extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	
	//标签属性
	private String name = null;
	private String domID = null;
	private String backgroundColor = null;
	private String value = null;
	private String iconId;
	
	private MUIFormTitleTagImpl impl = null;
	
	public MUIFormTitleTag(){
		iconId = "tag_mform_title";
	}
	
	@Override
	public int doStartTag() throws JspException{
		// Every start tag generates a new UUID-based domID unless one was given through setDomID.
		// An empty or missing name falls back to this domID.
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_mformTitle_" + StringUtil.getUUID();
		if(name == null || "".equals(name))
			name = domID;
		impl = new MUIFormTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException{
			
		impl.setBackgroundColor(backgroundColor);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setValue(value);
		impl.setIconId(iconId);
		// Fixed 7px vertical margins; with the impl's 45px base the title reports 59px.
		impl.setMarginTop(7);
		impl.setMarginBottom(7);
		
		// The enclosing tag must implement MUISTagI to take the impl.
		MUISTagI parent = (MUISTagI) getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting here lets the container reuse this instance for the next title.
		release();
		return super.doEndTag();
	}

	@Override
	public void release(){
		super.release();
		
		this.name = null;
		domID = null;
		backgroundColor = null;
		value = null;
		impl = null;
		// iconId goes back to its default because the constructor runs only once per instance.
		iconId = "tag_mform_title";
	}

	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
		
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
}
