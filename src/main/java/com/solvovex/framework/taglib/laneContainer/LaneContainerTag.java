/*
 * Builds a lane container whose nested tags become its children. doStartTag creates the impl
 * before the body runs, and the body is evaluated once into the page so inner tags can call
 * addChild on this tag. doEndTag turns the height and width attributes into size modes. It then
 * either hands the impl to an enclosing STagI tag or, when there is no parent tag, writes
 * standalone markup and script straight to the output. release restores every field to its
 * default.
 */
package com.solvovex.framework.taglib.laneContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 车道容器组件标签
 */
public class LaneContainerTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String height = null;

	private String width = null;

	private String domID = null;

	private boolean showLaneSwitcher = true;

	private LaneContainerTagImpl impl = null;


	public LaneContainerTag() {

	}

	public int doStartTag() throws JspException {
		domID = "dw_lanecontainer_" + StringUtil.getUUID();
		if( name == null || "".equals(name) ){
		   name = domID;
		}
		impl = new LaneContainerTagImpl();
		// Nested tags run now and add their impls through addChild, which is why impl must already
		// exist.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			impl.setShowLaneSwitcher(showLaneSwitcher);
			// Width below follows the same rule: empty means mode 2, while a value such as "300px"
			// becomes 300 with mode 0. A non-numeric value throws NumberFormatException, which is
			// caught below.
			if(height == null || "".equals(height)){
				impl.setHeightMode(2); // 默认高度自适应
			}else{
				if(height != null && height.indexOf("px") > -1){
					height = height.substring(0,height.length() - 2);//去除后面的px
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			if(width == null || "".equals(width)){
				impl.setWidthMode(2); // 默认宽度自适应
			}else{
				if(width != null && width.indexOf("px") > -1){
					width = width.substring(0,width.length() - 2);//去除后面的px
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
			impl.setTagType(1);
			STagI parent = (STagI) getParent();
			if (parent != null) {
				parent.addChild(impl);
			} else {
				// With no parent tag, the container fills 100% of its surroundings and its script
				// goes into a deferred script element.
				pageContext.getOut().println(impl.__genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println("</script>");
			}

			// 释放资源
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public void release() {
		super.release();
		this.name = null;
		this.height = null;
		this.width = null;
		this.domID = null;
		// true is the default, matching the field initializer.
		this.showLaneSwitcher = true;
		this.impl = null;
	}

	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setShowLaneSwitcher(boolean showLaneSwitcher) {
		this.showLaneSwitcher = showLaneSwitcher;
	}

}
