/*
 * JSP tag that builds an office viewer component and hands it to the enclosing container tag.
 * doStartTag gives each use a fresh UUID dom id and a new OfficeViewerTagImpl, then lets the body
 * run. doEndTag copies the attributes onto that impl, looks up its data in scope, fixes its size
 * modes and adds it to the parent, which must itself be an STagI. Fields are cleared afterwards so
 * a pooled instance starts empty.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * 签章视图解析标签
 */

public class OfficeViewerTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String dataSource=null;
	private String onDestroy=null;
	private String domID = null;
	private OfficeViewerTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {

		// 生成domID
		this.domID = StringUtil.getUUID();

		// 实例化impl
		impl = new OfficeViewerTagImpl();

		return TagSupport.EVAL_BODY_INCLUDE;
	}

	/**
	 * do end tag.
	 * 
	 * @return EVAL_PAGE.
	 * @throws JspException
	 *             JspException.
	 */
	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setDomID(domID);
			impl.setOnDestroy(onDestroy);
			impl.setDataSource(dataSource);
			
			// The dataSource attribute is lower-cased and used as a scoped attribute name;
			// findAttribute searches page, request, session and application scope in turn.
			// Anything other than a String, including an absent attribute, sets the data to null.
			if(dataSource!=null&&!"".equals(dataSource)){
				String vds=null;
				Object o=pageContext.findAttribute(dataSource.toLowerCase());
				if(o instanceof String){
					vds=(String) o;
				}
				impl.setData(vds);
			}
			
			// 设置impl展示模式
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			impl.setTagType(1);
			
			// 获取标签最终嵌套的父容器
			STagI parent = (STagI) getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			// 将标签实现添加到父容器的child中
			parent.addChild(impl);
			// Clearing comes only after the impl has been added to the parent, because release
			// drops the impl reference.
			release();
		} catch (Exception e) {
			// Any failure, including a missing parent, is first reported to the page handler and
			// then rethrown wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}

		return super.doEndTag();
	}

	/**
	 * release this tag. {@inheritDoc}
	 */
	public void release() {
		this.name = null;
		this.dataSource=null;
		this.onDestroy=null;
		this.domID = null;
		this.impl = null;
	}

	/**
	 * add child tag. {@inheritDoc}
	 */
	public void addChild(SImpl impl) throws JspException {
		// NOTHING TO DO.
	}

	/**
	 * @return NULL.
	 */
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the onDestroy
	 */
	public String getOnDestroy() {
		return onDestroy;
	}

	/**
	 * @param onDestroy
	 *            the onDestroy to set
	 */
	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}

	/**
	 * @return the domID
	 */
	public String getDomID() {
		return domID;
	}

	/**
	 * @param domID
	 *            the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	

}
