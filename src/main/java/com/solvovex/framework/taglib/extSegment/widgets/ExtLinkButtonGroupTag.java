/*
 * JSP body tag that gathers the attributes of a link-button group into an
 * ExtLinkButtonGroupTagImpl and attaches that impl to the enclosing tag's logical tree. doStartTag
 * creates the impl and three DOM ids that share one UUID suffix. Nested tags evaluated in the body
 * add themselves through addChild, which delegates to the impl. doEndTag copies the attributes
 * into the impl, adds it to the parent, then calls release to restore the defaults for the next
 * use of the tag instance. A group with a functionId and no children is dropped when the current
 * user lacks that function.
 */
package com.solvovex.framework.taglib.extSegment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ExtLinkButtonGroupTag extends BodyTagSupport implements STagI {
	  	private static final long serialVersionUID = 1L;
	  	@BizSceneTagAttr
	  	private String name = null;
	  	@BizSceneTagAttr
		private String value = null;
	  	@BizSceneTagAttr
		private String title = null;
	  	@BizSceneTagAttr
		private String onclick ;
	  	@BizSceneTagAttr
		private String functionId;

		private String btnDomID;
		
		private String buttonGroupDomID;
		
		private String buttonGroupContainerDomID;
	  	
	  	/**
	  	 * release restores these defaults of 1 for colspan and 2 for buttonGroupColCount.
	  	 */
	  	private int colspan = 1;
	  	private int buttonGroupColCount = 2;
	  	private ExtLinkButtonGroupTagImpl impl = null;

	  	public ExtLinkButtonGroupTag() {
	  		//每个按钮组的唯一ID，作为主按钮的ID返回页面，供开发人员编程使用，需要在tag与impl间共享
	  		this.btnDomID = null;
			//按钮组下拉菜单DOM ID
	  		this.buttonGroupDomID = null;
			//按钮组下拉菜单容器的DOM ID
	  		this.buttonGroupContainerDomID = null;
	  		this.onclick = null;
	  		this.functionId = null;
	  	}
	@Override
	public int doStartTag() throws JspException {
		// One UUID feeds all three DOM ids, and also the name when none is given, so they all
		// belong to the same group.
		String domID = StringUtil.getUUID();
		this.btnDomID="linkButtonGroup_btn"+domID;
		this.buttonGroupDomID="linkButtonGroup_groupButton"+domID;
		this.buttonGroupContainerDomID="linkButtonGroup_groupButtonContainer"+domID;
		//初始化Impl
		impl = new ExtLinkButtonGroupTagImpl();
		
		if (name == null || "".equals(name)) {
			name = domID;
		}
		// A null value becomes an empty string; any other value is resolved through
		// LabelValueUtil.
		if (value == null) {
			value = "";
		}else{
			value = LabelValueUtil.getLabelValue(value);
		}
		// The body is evaluated, so child tags reach addChild while impl is set.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

	    try{
	    	// The permission check applies only when functionId is non-empty and the group has no
	    	// children; the tag is then released and nothing is added to the parent.
	    	if(this.functionId != null && !"".equals(functionId) && this.getChildren().size()<=0){
				HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				if(!user.hasFunction(functionId)){
					this.release();
					return EVAL_PAGE;
				}
			}
	    	
	    	impl.setName(name);
			impl.setValue(value);
			impl.setTitle(title);
			impl.setColspan(colspan);
			impl.setOnclick(onclick);
			//下拉菜单的列数
			impl.setButtonGroupColCount(buttonGroupColCount);
	    	//设置主按钮的ID
	    	impl.setBtnDomID(btnDomID);
			//按钮组下拉菜单DOM ID
	    	impl.setButtonGroupDomID(buttonGroupDomID);
			//按钮组下拉菜单容器的DOM ID
	    	impl.setButtonGroupContainerDomID(buttonGroupContainerDomID);
	    	//将当前对象加入逻辑tag树
	    	STagI parent = (STagI) this.getParent();
		    // The parent must implement STagI, and a missing parent is reported as a missing body
		    // tag.
		    if (parent == null) {
			    throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		    }
		    parent.addChild(impl);
		}
		catch (Exception e) {
			// The exception is first handed to JspExceptionHandler with the page context, then
			// rethrown wrapped.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<seg:linkButtonGroup>时出现异常",e);
		}

		// attachBizSceneTagInfo must run before release, because release nulls impl and the
		// annotated fields.
		impl.attachBizSceneTagInfo(this);
		this.release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		// Resets each field to its declared default so that a reused tag instance starts from
		// those defaults.
		name = null;
		colspan = 1;
		buttonGroupColCount = 2;
		value = null;
		title = null;
		impl = null;
		btnDomID=null;
		buttonGroupDomID=null;
		buttonGroupContainerDomID=null;		
		onclick = null;
		this.functionId = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
		// Delegates to impl, so it works only between doStartTag and release; impl is null outside
		// that span.
		this.impl.addChild(impl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}


	public int getButtonGroupColCount() {
		return buttonGroupColCount;
	}

	public void setButtonGroupColCount(int buttonGroupColCount) {
		this.buttonGroupColCount = buttonGroupColCount;
	}
	public ExtLinkButtonGroupTagImpl getImpl() {
		return impl;
	}
	public void setImpl(ExtLinkButtonGroupTagImpl impl) {
		this.impl = impl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
  		public String getOnclick() {
		return onclick;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
		public String getFunctionId() {
		return functionId;
	}
	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

}
