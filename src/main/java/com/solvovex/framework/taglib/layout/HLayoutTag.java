/*
 * Renders a single-column layout panel that can be used like a div; the tag collects JSP
 * attributes and hands them to an HLayoutTagImpl, which produces the HTML and JavaScript.
 * doStartTag creates the impl before the body runs, so nested tags can register with it through
 * addChild. doEndTag resolves sizes, attaches the impl to the enclosing STagI parent and then
 * calls release.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/*! @brief	
 	一栏式布局标签，可以当成一个div标签使用
 */
public class HLayoutTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	private HLayoutTagImpl impl = null;

	private String domID = null;

	@BizSceneTagAttr
	private String backgroundImage = null;

	@BizSceneTagAttr
	private String backgroundColor = null;
	@BizSceneTagAttr
	private String width;
	@BizSceneTagAttr
	private String height;
	@BizSceneTagAttr
	private boolean hidden;

	/**
	 * -1 means "not set" for all five margin fields; release restores this value so a reused tag
	 * instance starts clean.
	 */
	private int margin = -1;

	private int marginTop = -1;
	private int marginRight = -1;
	private int marginBottom = -1;
	private int marginLeft = -1;

	@Override
	public int doStartTag() throws JspException {
		// The impl must exist before the body is evaluated, because nested tags call addChild,
		// which forwards to it.
		this.impl = new HLayoutTagImpl();
		domID = "dw_hlayout_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name)) {
			this.name = domID;
		}
		// Each side falls back to the shared margin, or to 0 when neither is set; e.g. margin=5
		// and marginTop=10 give top 10 and right/bottom/left 5.
		if (marginTop == -1) {
			if (margin == -1)
				marginTop = 0;
			else
				marginTop = margin;
		}
		if (marginRight == -1) {
			if (margin == -1)
				marginRight = 0;
			else
				marginRight = margin;
		}
		if (marginBottom == -1) {
			if (margin == -1)
				marginBottom = 0;
			else
				marginBottom = margin;
		}
		if (marginLeft == -1) {
			if (margin == -1)
				marginLeft = 0;
			else
				marginLeft = margin;
		}

		// Only an explicitly negative value other than -1 can reach this check, since -1 has
		// already been replaced.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0
				|| marginBottom < 0) {
			throw new JspException("对名为【" + this.name + "】" + "的标签【"
					+ this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}

		// EVAL_BODY_INCLUDE lets child tags run and register themselves before doEndTag builds the
		// layout.
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException {
		return Tag.SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		try {
			this.impl.setName(this.name);

			this.impl.setDomID(this.domID);
			this.impl.setBackgroundImage(this.backgroundImage);
			this.impl.setBackgroundColor(this.backgroundColor);
			this.impl.setMarginBottom(this.marginBottom);
			this.impl.setMarginLeft(this.marginLeft);
			this.impl.setMarginRight(this.marginRight);
			this.impl.setMarginTop(this.marginTop);
			this.impl.setHeight(height);
			this.impl.setWidth(width);
			this.impl.setHidden(hidden);
			
			// Height mode 1 is "auto", 2 is no height given, 0 is a fixed pixel height; width has
			// only modes 2 and 0.
			this.impl.setTagType(2);

			if ("auto".equalsIgnoreCase(height)) {
				this.impl.setHeightMode(1);
			} else if (height == null || "".equals(height)) {
				this.impl.setHeightMode(2);
			} else {
				// Any "px" causes the last two characters to be dropped, so "120px" becomes 120. A
				// value that still isn't an integer makes parseInt throw, which the catch below
				// turns into a JspException.
				if (height.indexOf("px") > -1) {
					height = height.substring(0, height.length() - 2);
				}
				this.impl.setHeightMode(0);
				this.impl.setFixContentHeight(Integer.parseInt(height));
			}

			if (width == null || "".equals(width)) {
				this.impl.setWidthMode(2);
			} else {
				if (width.indexOf("px") > -1) {
					width = width.substring(0, width.length() - 2);
				}
				this.impl.setWidthMode(0);
				this.impl.setFixContentWidth(Integer.parseInt(width));
			}

			// init runs here rather than in doStartTag because the children are only known once
			// the body has been processed.
			this.impl.init();

			STagI parent = (STagI) getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(this.impl);
			// The tag is passed while its attributes are still set; release below clears them
			// afterwards.
			this.impl.attachBizSceneTagInfo(this);
			release();
			return Tag.EVAL_PAGE;
		} catch (Exception ex) {
			// The handler gets the page context first; the exception is then rethrown wrapped so
			// the page still fails.
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	public void release() {
		super.release();
		this.name = null;
		this.domID = null;
		this.backgroundImage = null;
		this.backgroundColor = null;
		this.impl = null;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		height = null;
		width = null;
		hidden=false;
	}

	/**
	 * Valid only between doStartTag and release, while impl is non-null.
	 */
	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	public void setHidden(boolean hidden){
		this.hidden=hidden;
	}

}
