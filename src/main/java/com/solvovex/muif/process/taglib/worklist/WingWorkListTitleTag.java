/*
 * Builds one work list title for each JSP tag occurrence. doStartTag creates a fresh
 * WingWorkListTitleTagImpl and a random DOM id, and doEndTag copies the attributes set through the
 * setters onto that impl. The impl is then handed to the enclosing WingWorklistTag through its
 * addChild. Tags nested inside this one pass their impls through addChild and getChildren, which
 * delegate to impl, so they work only after doStartTag has run. After the hand-off the attributes
 * are reset, so a reused handler starts from the defaults.
 */
package com.solvovex.muif.process.taglib.worklist;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class WingWorkListTitleTag  extends BodyTagSupport implements MUISTagI {
	
	private static final long serialVersionUID = 1L;
	
	private boolean refreshIconVisible=true;//是否显示刷新图标,默认显示
	private String backgroundColor=null;
	private String value=null;//显示的值
	private String fontColor="#3a3a3a";//字体颜色，默认#3a3a3a
	private boolean fontBold=false;//是否加粗
	private boolean fontUnderline=false;//是否下滑线
	private boolean fontOblique=false;//是否斜体
	private String domID;
	
	private boolean participatePI=false;//参与者，true则显示，默认false
	
	/**
	 * Created anew in each doStartTag, so children and settings from one occurrence of the tag do
	 * not carry into the next.
	 */
	private WingWorkListTitleTagImpl impl;
	
	public WingWorkListTitleTag(){
		super();
	}
	
	/**
	 * 生成tag唯一标识,并实例化impl对象
	 */
	@Override
	public int doStartTag() throws JspException {
		domID = "mui_workListTitle_" + StringUtil.getUUID();
		impl=new WingWorkListTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * 处理TAGEND
	 */
	@Override
	public int doEndTag() throws JspException {
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setBackgroundColor(backgroundColor);
		impl.setValue(value);
		impl.setDomID(domID);
		impl.setFontBold(this.fontBold);
		impl.setFontOblique(this.fontOblique);
		impl.setFontUnderline(this.fontUnderline);
		impl.setFontColor(this.fontColor);
		impl.setParticipatePI(participatePI);
		Tag parent = getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		// Only a WingWorklistTag parent is accepted, and this check is what lets the MUISTagI cast
		// on the next line succeed.
		if(!(parent instanceof WingWorklistTag))
			throw new JspException("workListTitle的只能放在workList标签下，请检查。");
		((MUISTagI) parent).addChild(impl);
		// Resets the attributes after they were copied, so the impl keeps this occurrence's
		// values. domID is not reset because each doStartTag overwrites it.
		release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		refreshIconVisible=true;//是否显示刷新图标,默认显示
		backgroundColor=null;
		value=null;//显示的值
		this.fontColor="#3a3a3a";//字体颜色，默认#3a3a3a
		this.fontBold=false;//是否加粗
		this.fontUnderline=false;//是否下滑线
		this.fontOblique=false;//是否斜体
		participatePI=false;
	}

	public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setFontBold(boolean fontBold) {
		this.fontBold = fontBold;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontOblique(boolean fontOblique) {
		this.fontOblique = fontOblique;
	}

	public void setFontUnderline(boolean fontUnderline) {
		this.fontUnderline = fontUnderline;
	}
	
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}
	
	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
	
	public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}
	
}
