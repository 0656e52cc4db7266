/*
 * JSP tag that declares a tree: doStartTag creates a DOM id and a separate session key, each from
 * a fresh UUID, and resolves the four margins. doEndTag copies its attributes into a new
 * SmartTreeTagImpl, fixes padding and sizing, stores an empty SmartTree in the session under that
 * key (the key the controller's handlers read), and hands the impl to the enclosing STagI parent.
 * Tags nested in the body add their impls through addChild, so impl must exist, meaning the calls
 * only work between doStartTag and the release at the end of doEndTag. release resets every
 * attribute to its default.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SmartTreeTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	
	//树的名称
	private String treeName = "smartTree";
	
	//叶子节点内容展示用的容器名称
	private String leafSheetContainer = "";
	
	/**
	 * There are no setters for domID or treeSessionId; both are regenerated in doStartTag.
	 */
	private String domID = null;
	private String className = "";
	private String initMethod = "";
	private boolean showIcon = true;
	private boolean haveCheckBox = false;
	private String treeSessionId;
	private boolean singlePath = true;
	private boolean isExpandRoot = true;
	/**
	 * Created in doStartTag and set to null in release; addChild and getChildren throw
	 * NullPointerException while it is null.
	 */
	private SmartTreeTagImpl impl;
	
	
	private boolean hidden = false;
	/**
	 * -1 means "not set": each side falls back to margin, then to 0.
	 */
	private int margin = -1;
	
	
	private int marginTop = -1;
	private int marginRight = -1;
	private int marginBottom = -1;
	private int marginLeft = -1;

	public SmartTreeTag() {
		treeSessionId=null;
		impl = null;
		hidden = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
	}

 
	public int doStartTag() throws JspException
	{
		// The DOM id and treeSessionId come from two separate UUID calls, so they differ.
		domID = "smarttree_"
				+ StringUtil.getUUID();
		//UUID（universally unique identifier）
		treeSessionId = StringUtil.getUUID();
		impl = new SmartTreeTagImpl();

		// 设置控件之间的外边距，未指定时取margin，margin也未指定时取0
		if (this.marginTop == -1) {
			if (this.margin == -1) {
				this.marginTop = 0;
			} else {
				this.marginTop = this.margin;
			}
		}
		if (this.marginRight == -1) {
			if (this.margin == -1) {
				this.marginRight = 0;
			} else {
				this.marginRight = this.margin;
			}
		}
		if (this.marginBottom == -1) {
			if (this.margin == -1) {
				this.marginBottom = 0;
			} else {
				this.marginBottom = this.margin;
			}
		}
		if (this.marginLeft == -1) {
			if (this.margin == -1) {
				this.marginLeft = 0;
			} else {
				this.marginLeft = this.margin;
			}
		}

		// --检查marginTop,marginRight,marginBottom,marginLeft是否负数
		if (this.marginLeft < 0 || this.marginTop < 0 || this.marginRight < 0
				|| this.marginBottom < 0) {
			throw new JspException("对名为【" + treeName + "】的标签【"
					+ this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// EVAL_BODY_INCLUDE writes the body straight to the page without buffering; nested tags
		// run during this pass and attach to impl.
		return EVAL_BODY_INCLUDE;

	}

	public int doEndTag() throws JspException
	{
		impl.setClassName(className);
		impl.setLeafSheetContainer(leafSheetContainer);
		impl.setDomID(domID);
		impl.setHaveCheckBox(haveCheckBox);
		impl.setInitMethod(initMethod);
		impl.setShowIcon(showIcon);
		impl.setSinglePath(singlePath);
		impl.setTreeName(treeName);
		impl.setIsExpandRoot(isExpandRoot);
		impl.setTreeSessionId(treeSessionId);

		
		impl.setHidden(this.hidden);
		// 设置标签的控件的外边距
		impl.setMarginBottom(this.marginBottom);
		impl.setMarginLeft(this.marginLeft);
		impl.setMarginRight(this.marginRight);
		impl.setMarginTop(this.marginTop);

		// 设置标签的控件的内边距
		impl.setPaddingBottom(5);
		impl.setPaddingLeft(5);
		impl.setPaddingRight(5);
		impl.setPaddingTop(5);
		// A hidden tree gets mode 0 and zero fixed sizes; a visible one gets mode 2 and leaves the
		// fixed sizes unset.
		if (this.hidden) {
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		} else {
			
			impl.setHeightMode(2);
			impl.setWidthMode(2);
		}
		impl.setTagType(1);
		
		try {
			// The session entry is created before the parent check, so the tree is already stored
			// when a missing parent raises the error.
			initTreeCache();
			// A parent that is not an STagI throws ClassCastException, which the catch below turns
			// into a JspException.
			STagI parent = (STagI) this.getParent();
			if (parent == null) {
				throw new JspException(
						"JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			parent.addChild(impl);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			// The handler is given the page context first, then the error is rethrown wrapped with
			// the tag name.
			throw new JspException("解析标签<dw:tree>时出现异常", e);
		}
		// Resets all fields here, so impl is null again once the tag has been added to its parent.
		this.release();
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}
	
	
	/**
	 * The AppException from SessionUtil is wrapped in a RuntimeException, which still lands in
	 * doEndTag's catch-all block.
	 */
	private void initTreeCache() throws InstantiationException, IllegalAccessException, BusinessException{
		SmartTree sTree = new SmartTree();
		sTree.setTreeSessionId(treeSessionId);
		try {
			SessionUtil.putObjectAlone((HttpServletRequest)this.pageContext.getRequest(),treeSessionId, sTree);
		} catch (AppException e) {
			throw new RuntimeException(e);
		}
		
		
	}
	
	/**
	 * Restores the same defaults as the field initializers, so a reused tag instance does not
	 * carry attributes from its previous use.
	 */
	public void release()
	{
		super.release();
		
		//以下属性恢复默认值
		treeName = "smartTree";
		leafSheetContainer = "";
		domID = null;
		className = "";
		initMethod = "";
		showIcon = true;
		haveCheckBox = false;
		singlePath = true;
		isExpandRoot = true;
		treeSessionId=null;
		
		//以下内部属性
		impl = null;
		hidden = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;

	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setInitMethod(String initMethod) {
		this.initMethod = initMethod;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public void setHaveCheckBox(boolean haveCheckBox) {
		this.haveCheckBox = haveCheckBox;
	}

	public void setSinglePath(boolean singlePath) {
		this.singlePath = singlePath;
	}

	public void setIsExpandRoot(boolean isExpandRoot) {
		this.isExpandRoot = isExpandRoot;
	}
	

	public String getLeafSheetContainer() {
		return leafSheetContainer;
	}


	public void setLeafSheetContainer(String leafSheetContainer) {
		this.leafSheetContainer = leafSheetContainer;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Nested tags register through this tag; the child goes into impl's list, not into this tag.
	 */
	public void addChild(SImpl impl) throws JspException
	{
		this.impl.addChild(impl);

	}

	public List<SImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();

	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
