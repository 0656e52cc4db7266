/*
 * JSP tag that registers a panel close-button action with the enclosing container tag. All the
 * work happens in doStartTag, which builds a ResCloseButtonTagImpl with the function name and a
 * fixed zero height and width. It then adds the impl to the STagI parent and skips the body.
 * doEndTag only continues the page.
 */
package com.solvovex.framework.taglib.response;

import com.solvovex.framework.taglib.STagI;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 面板关闭按钮响应范围
 * 
 * 
 */
public class ResCloseButtonTag extends BodyTagSupport {
	private static final long serialVersionUID = 1L;

	private String closeBtnFnName = null;

	private ResCloseButtonTagImpl impl = null;

	@Override
	public int doEndTag() throws JspException {
		return TagSupport.EVAL_PAGE;
	}

	@Override
	public int doStartTag() throws JspException {
		// 实例化impl
		impl = new ResCloseButtonTagImpl();
		impl.setCloseBtnFnName(closeBtnFnName);

		// 设置impl展示模式
		impl.setHeightMode(0);
		impl.setFixContentHeight(0);
		impl.setTagType(1);
		impl.setWidthMode(0);
		impl.setFixContentWidth(0);

		// 获取标签最终嵌套的父容器
		STagI parent = (STagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		// 将标签实现添加到父容器的child中
		parent.addChild(impl);
		// release runs after the impl is handed over, since it nulls both the function name and
		// the impl reference.
		release();

		return TagSupport.SKIP_BODY;
	}

	/**
	 * release this tag. {@inheritDoc}
	 */
	public void release() {
		super.release();
		closeBtnFnName = null;
		impl = null;
	}

	/**
	 * @param closeBtnFnName
	 *            the closeBtnFnName to set
	 */
	public void setCloseBtnFnName(String closeBtnFnName) {
		this.closeBtnFnName = closeBtnFnName;
	}
}
