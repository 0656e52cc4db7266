/*
 * JSP tag for a group of buttons that builds an MUTPButtonsTagImpl. Nested button tags add their
 * impls to it through addChild while the body runs. doEndTag copies align, colspan, visibility and
 * size modes onto the impl, registers it with the enclosing MTagI, and then resets the fields
 * through release.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 按钮放置区域
 * @see MUTPButtonTagImpl
 */
public class MUTPButtonsTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private String align = "center";//按钮组对齐方式
	private MUTPButtonsTagImpl impl;
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private String name = null;
	private String domID = null;
	private boolean hidden = false;

	public int  doStartTag()   throws JspException
	{
		// The id is regenerated on every start, so any domID set earlier is replaced.
		domID = "dw_mutpbuttons_"+StringUtil.getUUID() ; //自动生成id
		impl = new MUTPButtonsTagImpl();
		if(name==null || "".equals(name))
		{
			name = domID;
		}
		// Colspan is forced to 2, or to 0 when hidden, overriding any colspan attribute.
		colspan = 2;//默认占两个colspan
		if(hidden)
			colspan = 0;
		return EVAL_BODY_INCLUDE;

	}

	public int doEndTag() throws JspException
	{

		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setColspan(colspan);
		//设置按钮组是否隐藏
		impl.setHidden(hidden);
		// Hidden groups get zero modes and zero fixed sizes. Visible ones get height mode 1 and
		// width mode 2, the same values as the container tag.
		if(hidden){
		     impl.setHeightMode(0);
		     impl.setFixContentHeight(0);
		     impl.setWidthMode(0);
		     impl.setFixContentWidth(0);

		}else{
		    impl.setHeightMode(1);
		    impl.setWidthMode(2);

		}
		impl.setTagType(1);

		MTagI parent = (MTagI)this.getParent();
		if(parent==null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		// The parent receives the impl only after all its children have been added during the
		// body.
		parent.addChild(impl);

		this.release();//释放资源
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		// Resets the fields to their initial values for reuse of the handler; impl is replaced on
		// the next doStartTag.
		align = "center";
		colspan = 0;
		nextTagFollowed = false;
		domID = null;
		name = null;
		hidden = false;
	}


	public void setAlign(String align) {
		this.align = align;
	}


	public void setColspan(int colspan) {
		this.colspan = colspan;
	}


	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}


	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addChild(MImpl tagImpl) throws JspException
	{
		// Valid only after doStartTag has created impl.
		impl.addChild(tagImpl);
	}

	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	/**
	 * 设置此button组是否隐藏
	 * @param hidden
	 */
	public void setHidden(boolean hidden)
	{
	       this.hidden = hidden;
	}



}
