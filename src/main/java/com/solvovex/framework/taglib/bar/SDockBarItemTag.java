/*
 * Handles a dockBar item JSP tag. doStartTag gives the item a page-unique DOM id and a non-null
 * title, and the tag body is then emitted unchanged. doEndTag copies every attribute into a new
 * SDockBarItemTagImpl, attaches the scene attribute info, and hands the impl to the immediately
 * enclosing SDockBarTag. release runs at the end of doEndTag, so a reused handler starts from the
 * default values.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP标签 dockBarItem <br>
 *
 */
public class SDockBarItemTag extends BodyTagSupport  {
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String title = null;
	@BizSceneTagAttr
	private String url = null;
	@BizSceneTagAttr
	private String onSelect = null;
	@BizSceneTagAttr
	private String onUnSelect = null;
	@BizSceneTagAttr
	private boolean closeable = false;
	private String domID = null;

	public SDockBarItemTag(){
		closeable=false;
	}
	public int doStartTag() throws JspException {
		try {
			// 为HTML元素的唯一ID赋值
			domID = this.name+ StringUtil.getUUID();

			// 为标题赋空值
			if (title == null || "".equals(title)) {
				title = "";
			}

		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBarItem>时出现异常",e);
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		try {
			SDockBarItemTagImpl impl=new SDockBarItemTagImpl();
			impl.setDomID(domID);
			impl.setName(name);
			impl.setTitle(title);
			impl.setUrl(url);
			impl.setOnSelect(onSelect);
			impl.setOnUnSelect(onUnSelect);
			impl.setCloseable(closeable);
			/**场景化标签：收集标签属性、生成标签名称 。**/
			impl.attachBizSceneTagInfo(this);
			// Only the direct parent tag is checked, so an item nested inside some other tag
			// within dockBar is rejected.
			if(getParent() instanceof SDockBarTag)
			{
				SDockBarTag bars=((SDockBarTag)getParent());
				bars.addBarItem(impl);
			}else{
				throw new JspException("名称为【"+name+"】的【dockBarItem】标签 没有嵌套在【dockBar】标签下，请检查JSP代码!");
			}

		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBarItem>时出现异常",e);
		}
		/* 释放资源 */
		this.release();

		return EVAL_PAGE;
	}
	/**
	 * 释放资源<br>
	 * 对象成员属性恢复成默认值
	 */
	public void release() {
		name = null;
		title = null;
		url = null;
		onSelect = null;
		onUnSelect = null;
		domID = null;
		closeable = false;
	}

	public void setName(String name) {
		this.name =name;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}
	public void setOnUnSelect(String onUnSelect) {
		this.onUnSelect = onUnSelect;
	}

	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}

}
