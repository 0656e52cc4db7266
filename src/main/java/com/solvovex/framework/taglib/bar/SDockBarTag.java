/*
 * Handles the dockBar JSP tag and owns the SDockBarTagImpl that its nested dockBarItem tags fill
 * in. doStartTag assigns a DOM id, defaults the name, checks autoCloseMode and creates the impl
 * before the body runs. addBarItem, addChild and getChildren therefore have a target only between
 * doStartTag and release. doEndTag copies the attributes and fixed layout settings into the impl
 * and registers it with the enclosing STagI parent.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP标签 dockBar <br>
 *
 */
public class SDockBarTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	/**
	 * 让【选中任意一个item后，所有窗口一直持有，直到最后关闭】
	 */
	private static final String AUTOCLOSEMODE_LAZIEST="laziest";
	/**
	 * 让【选中非当前item后，之前的item不自动关闭】
	 */
	private static final String AUTOCLOSEMODE_UNCLOSED="unclosed";

	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String container = null;
	private String domID = null;
	private SDockBarTagImpl impl = null;
	@BizSceneTagAttr
	private String align = null;
	@BizSceneTagAttr
	private String autoCloseMode = SDockBarTag.AUTOCLOSEMODE_LAZIEST;
	@BizSceneTagAttr
	private int maxItemCount = 0;
	@BizSceneTagAttr
	private int itemTitleMargin = 20;

	public SDockBarTag(){}

	public int doStartTag() throws JspException {
		try {
			// 为HTML元素的唯一ID赋值
			domID = "dw_dockbar_" + StringUtil.getUUID();

			// 如果没有指定标签的名称，则用domID填充
			if (name == null || "".equals(name)) {
				// An unnamed bar then uses its DOM id, e.g. dw_dockbar_ followed by the UUID, as
				// the name the generated JavaScript looks it up by.
				name = domID;
			}
			if("".equals(maxItemCount))
			{
				maxItemCount=0;
			}
			// A null value given to setAutoCloseMode makes equals throw here; the catch below
			// reports and rethrows it like any other failure.
			if(!autoCloseMode.equals(AUTOCLOSEMODE_LAZIEST) && !autoCloseMode.equals(AUTOCLOSEMODE_UNCLOSED))
			{
				throw new JspException("dockBar标签属性autoCloseMode的值必须为'laziest'或 'unclosed'!");
			}
			// Created here rather than in doEndTag because child items call addBarItem on it while
			// the body is evaluated.
			impl=new SDockBarTagImpl();
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBar>时出现异常",e);
		}


		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		try {
			impl.setDomID(domID);
			impl.setName(name);
			impl.setBarSheetContainer(container);
			impl.setAlign(align);
			impl.setAutoCloseMode(autoCloseMode);
			//固定高度 与 插入的HTML的高度一致
			impl.setHeightMode(0);
			impl.setFixContentHeight(46);
			impl.setTagType(1);
			impl.setWidthMode(2);
			impl.setMaxItemCount(maxItemCount);
			impl.setItemTitleMargin(itemTitleMargin);
			// The cast throws ClassCastException when the enclosing tag is not an STagI; that case
			// is reported through the same catch as a missing parent.
			STagI parent=(STagI)getParent();
			if(parent==null)
			{
				throw new JspException("JSP中必须含使用body作为顶级标签，请检查。");
			}
			parent.addChild(impl);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBar>时出现异常",e);
		}
		/**场景化标签：收集标签属性、生成标签名称 。**/
		impl.attachBizSceneTagInfo(this);
		/* 释放资源 */
		this.release();

		return EVAL_PAGE;
	}

	/**
	 * 释放资源<br>
	 * 对象成员属性恢复成默认值
	 */
	public void release() {
		super.release();
		name = null;
		this.align=null;
		container = null;
		domID = null;
		impl= null;
		autoCloseMode = SDockBarTag.AUTOCLOSEMODE_LAZIEST;
		maxItemCount=0;
		this.itemTitleMargin = 20;
	}

	/**
	 * 将Item添加进dockBar
	 * @param tag
	 */
	public void addBarItem(SDockBarItemTagImpl tag){
		impl.addBarItem(tag);
	}

	/**
	 * 设置名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 设置工作面板容器
	 * @param container
	 */
	public void setContainer(String container) {
		this.container = container;
	}

	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	/**
	 * 设置对齐方式
	 * @param align
	 */
	public void setAlign(String align) {
		this.align=align;
	}
	public void setAutoCloseMode(String autoCloseMode) {
		this.autoCloseMode = autoCloseMode;
	}
	/**
	 * 获取子标签最大个数，即最多显示的BarItem个数。
	 * @return
	 */
	public int getMaxItemCount() {
		return maxItemCount;
	}
	/**
	 * 设置子标签最大个数，即最多显示的BarItem个数。0为无限制。
	 * @param maxItemCount
	 */
	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}
	/**
	 * 设置子标签边距的像素数。
	 * @param itemTitleMargin
	 */
	public void setItemTitleMargin(int itemTitleMargin) {
		this.itemTitleMargin = itemTitleMargin;
	}

}
