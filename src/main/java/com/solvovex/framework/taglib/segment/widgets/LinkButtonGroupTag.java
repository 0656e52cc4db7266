/*
 * JSP tag for a group of link buttons inside a segment. doStartTag derives three DOM ids from one
 * UUID, defaults the name to that UUID and resolves value through LabelValueUtil. Nested tags then
 * add their impls via addChild. doEndTag copies the attributes into the impl and registers it with
 * the parent only when the impl reports a link button. Failures go through JspExceptionHandler and
 * are rethrown wrapped, and release resets every field.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LinkButtonGroupTag extends BodyTagSupport implements
		STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private String tip = null;
	private String btnDomID;
	private String buttonGroupDomID;
	private String buttonGroupContainerDomID;
	private int colspan = 1;  // 占用几列的显示空间
	private int buttonGroupColspan = 2; //几列显示
	private LinkButtonGroupTagImpl impl = null;

	public LinkButtonGroupTag() {
		super();
		btnDomID = null;
		buttonGroupDomID = null;
		buttonGroupContainerDomID = null;
	}

	@Override
	public int doStartTag() throws JspException {
		// 标签主动生成dom id
		String domID = StringUtil.getUUID();
		// All three ids share the same UUID suffix, so the button, the group and its container can
		// be matched to each other.
		btnDomID  = "linkButtonGroup_btn" + domID;
		buttonGroupDomID  = "linkButtonGroup_groupButton" + domID;
		buttonGroupContainerDomID = "linkButtonGroup_groupButtonContainer" + domID;
		this.impl = new LinkButtonGroupTagImpl();

		// A null or empty name falls back to the generated UUID.
		if (this.name == null || "".equals(this.name)) {
			this.name = domID;
		}
		// 属性值可以是key
		if(this.value == null){
			this.value = "";
		}else{
			this.value = LabelValueUtil.getLabelValue(this.value);
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			this.impl.setName(this.name);
			this.impl.setValue(this.value);
			this.impl.setTip(this.tip);
			this.impl.setColspan(this.colspan);
			this.impl.setButtonGroupColspan(this.buttonGroupColspan);
			this.impl.setBtnDomID(this.btnDomID);
			this.impl.setButtonGroupDomID(this.buttonGroupDomID);
			this.impl.setButtonGroupContainerDomID(this.buttonGroupContainerDomID);
			STagI parent = (STagI) this.getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			// 没有按钮的话，不显示
			if(this.impl.hasLinkButton()){
				// This check runs after the body has been processed, so it sees every child that
				// nested tags added through addChild.
				parent.addChild(this.impl);	
			}
		} catch (JspException e) {
			// A missing parent also ends up here, so it is passed to the handler and rewrapped
			// like any other failure.
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("解析标签<seg:linkButtonGroup>时出现异常", e);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("解析标签<seg:linkButtonGroup>时出现异常", e);
		}
		// Runs even when the impl was not added to the parent.
		impl.attachBizSceneTagInfo(this);
		this.release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		// Restores the same defaults as the field initialisers, including colspan 1 and
		// buttonGroupColspan 2.
		super.release();
		this.name = null;
		this.colspan = 1;
		this.buttonGroupColspan = 2;
		this.value = null;
		this.tip = null;
		this.impl = null;
		this.btnDomID = null;
		this.buttonGroupDomID = null;
		this.buttonGroupContainerDomID = null;
	}

	/**
	 * Relies on the impl created in doStartTag, so it only works while the tag body is being
	 * processed.
	 */
	public void addChild(SImpl impl) throws JspException {
		//把孩子加到自己的impl里
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	// 属性区开始
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setButtonGroupColspan(int buttonGroupColspan) {
		this.buttonGroupColspan = buttonGroupColspan;
	}
	// 属性区结束
}
