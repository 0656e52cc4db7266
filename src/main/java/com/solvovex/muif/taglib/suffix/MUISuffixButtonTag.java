/*
 * Builds a MUISuffixButtonTagImpl from the JSP button attributes and attaches it to the enclosing
 * MUISTagI tag. doStartTag creates impl so that nested tags can add children, and sets the domID
 * and name defaults. doEndTag copies every attribute into impl, attaches it to the parent, then
 * resets the fields through release so a pooled handler starts clean.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixButtonTag extends BodyTagSupport implements MUISTagI  {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String value = null;
	private String iconId = null;
	private String iconAlign = "left";
	private boolean disabled = false;
	private String onclick = null;
	private String fontColor = null;
	private String backgroundColor=null;
	private String domID = null;
	private MUISuffixButtonTagImpl impl = null;

	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		// A new domID is made per use unless one was given; the name falls back to it when empty.
		if (this.domID == null || "".equals(this.domID))
			this.domID="dw_mui_suffix_button_"+StringUtil.getUUID();
		// impl must exist before the body runs, because nested tags call addChild on it.
		this.impl=new MUISuffixButtonTagImpl();
		if(name==null||"".equals(name)){
			name=this.domID;
		}
		// The body is written straight to the page output without buffering.
		return EVAL_BODY_INCLUDE; 
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		impl.setName(this.name);
		impl.setValue(this.value);
		impl.setIconAlign(this.iconAlign);
		impl.setIconId(this.iconId);
		impl.setDisabled(this.disabled);
		impl.setOnclick(this.onclick);
		impl.setFontColor(this.fontColor);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setDomID(this.domID);
		
		// The parent must implement MUISTagI; a missing parent means the tag sits outside any body
		// tag.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// release resets domID to null, so the next use generates a new id unless one is set
		// again; super.doEndTag then returns EVAL_PAGE.
		this.release();
		return super.doEndTag();
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		name = null;
		value = null;
		iconId = null;
		// iconAlign goes back to "left", the same default as its field, because the impl's genHTML
		// trims this value.
		iconAlign = "left";
		disabled = false;
		onclick = null;
		fontColor = null;
		backgroundColor=null;
		domID = null;
		impl = null;

	}
	public MUISuffixButtonTag() {
		this.fontColor = null;
		this.backgroundColor=null;
		this.impl = null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		// This delegates to impl, which is null before doStartTag and after doEndTag.
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

}
