/*
 * JSP tag handler for a list button. It collects the attributes set by the container and, at the
 * end tag, copies them into a fresh MUIListButtonTagImpl and hands that object to the enclosing
 * tag. doStartTag must run first, because it fixes domID and name and creates the impl that
 * doEndTag fills. The tag itself keeps no children.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIListButtonTag extends BodyTagSupport implements MUISTagI{

	private static final long serialVersionUID = 1L;
	private String domID;
	private String name = null;//MUIList组件功能所需，用于向通信提交数据时定义参数
	private boolean hidden;
	private String onclick;
	private String iconId;
	private String value;
	private String iconAlign;
	private MUIListButtonTagImpl impl;
	
	public MUIListButtonTag(){
		domID = null;
		hidden = false;
		onclick = null;
		iconId = null;
		value = null;
		iconAlign = "left";
	}

	@Override
	public int doStartTag() throws JspException {
		// A fresh domID is made on every start unless one was given through setDomID.
		if (domID == null || "".equals(domID))
			domID = "mui_listbutton_" + StringUtil.getUUID();
		
		
		// An absent or empty name falls back to the domID, so each button still has a parameter
		// name to submit under.
		if(name == null || "".equals(name)){
			name = domID;
		}
		impl = new MUIListButtonTagImpl();
		return EVAL_BODY_BUFFERED;
	}
	
	@Override
	public int doEndTag() throws JspException {

		impl.setDomID(domID);
		impl.setName(name);
		impl.setHidden(hidden);
		impl.setOnclick(onclick);
		impl.setIconId(iconId);
		impl.setValue(value);
		impl.setIconAlign(iconAlign);
		// Type, width mode and height mode are fixed at 1 here; the tag offers no attribute to
		// change them.
		impl.setTagType(1);
		impl.setWidthMode(1);
		impl.setHeightMode(1);
		// The enclosing tag must implement MUISTagI, otherwise the cast throws ClassCastException.
		// No enclosing tag at all gives the JspException, whose message asks for a body tag as the
		// top-level tag.
		MUISTagI parent = (MUISTagI)getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting after the hand-off lets a reused handler start again from the constructor
		// defaults. Because name is set back to null, the next use again derives it from a new
		// domID.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
	}

	@Override
	public void release() {
		super.release();
		name = null;
		domID = null;
		hidden = false;
		onclick = null;
		iconId = null;
		value = null;
		iconAlign = "left";
	}
	
	/*************************setter*******************************/

	public void setName(String name) {
		this.name = name;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return null;
	}
	
}
