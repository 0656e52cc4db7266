/*
 * JSP tag handler for a single link button. At start it assigns a fresh DOM id, defaults the name
 * and resolves the label. At end it checks the optional function permission, copies its attributes
 * into a new ExtLinkButtonTagImpl and hands that to the enclosing group tag. release clears every
 * field, so a reused handler starts from its defaults.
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

public class ExtLinkButtonTag extends BodyTagSupport implements STagI {
	private final static long serialVersionUID = 1;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String value = null;

	@BizSceneTagAttr
	private String onclick = null;

	@BizSceneTagAttr
	private String functionId = null;
	
	@BizSceneTagAttr
	private String domID = null;
	
	private ExtLinkButtonTagImpl impl = null;
	
	private int colspan=1;//列个数。默认是1；

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// A new id is generated on every start, replacing any value given through setDomID.
		domID = "linkButton_"+StringUtil.getUUID();
		impl = new ExtLinkButtonTagImpl();
		// A missing or empty name falls back to the generated id.
		if (name == null || "".equals(name)) {
			name = domID;
		}
		// The value is resolved here and resolved again by the impl when it renders HTML.
		value = LabelValueUtil.getLabelValue(value);
		return EVAL_BODY_INCLUDE;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		try {
			// When a functionId is given and the current user lacks it, the button is dropped: the
			// handler is released and the page continues without adding anything.
			if (functionId != null && !"".equals(functionId)) {
				HttpServletRequest request = (HttpServletRequest) (pageContext
						.getRequest());
				CurrentUser user = SessionUtil.getUser(request);
				if (!user.hasFunction(functionId)) {
					release();
					return EVAL_PAGE;
				}
			}
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setValue(value);
			impl.setColspan(colspan);

			STagI parent = (STagI) getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			//只能是父标签是groupTag的子标签
			if(!(parent instanceof ExtLinkButtonGroupTag)){
				throw new JspException("标签LinkButton作为LinkButtonGroup的子标签，请检查。");
			}else{
				parent.addChild(impl);
			}
			
			
		} catch (Exception e) {
			// Errors are passed to JspExceptionHandler for the page and then rethrown wrapped.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:linkButton>时出现异常", e);
		}
		// Runs only after the impl has been added to the parent; the release that follows clears
		// the handler for reuse.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}
	

	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.STagI#addChild(com.solvovex.framework.taglib.SImpl)
	 */
	public void addChild(SImpl impl) throws JspException {
		//无子标签
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.STagI#getChildren()
	 */
	public List<SImpl> getChildren() throws JspException {
		//无子标签
		return null;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		super.release();
		name = null;
		value = null;
		onclick = null;
		functionId = null;
		domID = null;
		impl = null;
		// colspan goes back to its default of 1, not 0.
		colspan=1;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setImpl(ExtLinkButtonTagImpl impl) {
		this.impl = impl;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

}
