/*
 * JSP tag for a segment, a container laid out in columns whose children are collected by a
 * SegmentTagImpl. doStartTag fills in defaults, resolves and checks the margins, and clamps the
 * fixed column count before letting the body run. Child tags then call addChild, which forwards to
 * the impl, so the impl must exist between start and end. doEndTag copies the resolved values to
 * the impl, adds it to the parent container, attaches the annotated attributes and resets every
 * field to its default.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * segment(段)的组件布局，将完全集成segment布局
 * 
 * 
 */
public class SegmentTag extends BodyTagSupport implements STagI {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;// 段名称

	@BizSceneTagAttr
	private int colspan = 4;

	@BizSceneTagAttr
	private int minHeight = 187;

	/**
	 * -1 means unset, in which case doStartTag uses colspan times 60; for example, 4 columns give
	 * 240.
	 */
	@BizSceneTagAttr
	private int minWidth = -1;// 为-1时按colspan计算

	@BizSceneTagAttr
	private String emptyViewMode = "normal";// 空视图模式

	@BizSceneTagAttr
	private String emptyMessage = "当前没有您可用的功能";

	@BizSceneTagAttr
	private boolean hidden = false;// 是否隐藏segment，默认不隐藏

	/**
	 * 段外边距
	 */
	@BizSceneTagAttr
	private int margin = -1;
	@BizSceneTagAttr
	private int marginTop = -1;

	@BizSceneTagAttr
	private int marginRight = -1;

	@BizSceneTagAttr
	private int marginBottom = -1;

	@BizSceneTagAttr
	private int marginLeft = -1;

	/**
	 * -1 means no fixed column count; any other value is clamped to the range 2 to 5 in
	 * doStartTag.
	 */
	@BizSceneTagAttr
	private int fixedColSpan = -1;

	private String domID = null;

	private SegmentTagImpl impl = null;

	/**
	 * construction.
	 */
	public SegmentTag() {
	}

	public int doStartTag() throws JspException {
		// 生成domID
		this.domID = "dw_segment_" + StringUtil.getUUID();

		// 实例化impl
		impl = new SegmentTagImpl();

		// Blank or null text attributes fall back to the same defaults that release restores.
		if (emptyViewMode == null || "".equals(emptyViewMode)) {
			emptyViewMode = "normal";
		}
		if (emptyMessage == null || "".equals(emptyMessage)) {
			emptyMessage = "当前没有您可用的功能";
		}

		// 未单独指定的外边距取margin，margin也未指定时取默认值（上0，右26，下20，左26）
		if (marginTop == -1) {
			if (margin == -1) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}
		if (marginRight == -1) {
			if (margin == -1) {
				marginRight = 26;
			} else {
				marginRight = margin;
			}
		}
		if (marginBottom == -1) {
			if (margin == -1) {
				marginBottom = 20;
			} else {
				marginBottom = margin;
			}
		}
		if (marginLeft == -1) {
			if (margin == -1) {
				marginLeft = 26;
			} else {
				marginLeft = margin;
			}
		}

		// Unset sides were resolved above, so only an explicit negative value reaches the
		// exception below, such as marginTop=-5 or margin=-3.
		if (marginLeft >= 0 && marginTop >= 0 && marginRight >= 0
				&& marginBottom >= 0) {
			if (minWidth == -1) {
				minWidth = colspan * 60;
			}
			// 固定列数限制在2到5之间
			if (fixedColSpan != -1) {
				// For example, 1 becomes 2 and 7 becomes 5.
				if (fixedColSpan < 2) {
					fixedColSpan = 2;
				} else if (fixedColSpan > 5) {
					fixedColSpan = 5;
				}
			}
			return TagSupport.EVAL_BODY_INCLUDE;
		}
		throw new JspException("对名为【" + name + "】的标签【"
				+ this.getClass().getName()
				+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
	}

	/**
	 * do end tag.
	 * 
	 * @return EVAL_PAGE.
	 * @throws JspException
	 *             JspException.
	 */
	public int doEndTag() throws JspException {
		// 设置标签的属性
		try {
			impl.setDomID(domID);
			impl.setName(name);
			impl.setColspan(colspan);
			impl.setMinHeight(minHeight);
			impl.setMinWidth(minWidth);
			impl.setEmptyMessage(emptyMessage);
			impl.setEmptyViewMode(emptyViewMode);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setFixedColSpan(fixedColSpan);
			// A hidden segment gets a fixed zero height and width. Otherwise mode 1 is used for
			// height and mode 2 for width.
			if (hidden) {// 隐藏时宽高均固定为0
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else {
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}

			impl.setTagType(1);
			impl.setHidden(hidden);

			// 获取标签最终嵌套的父容器
			STagI parent = (STagI) this.getParent();
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			// 将标签实现添加到父容器的child中
			parent.addChild(impl);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:segment>时出现异常", e);
		}

		// It is passed the tag while its attribute fields still hold this use's values; release
		// below resets them.
		impl.attachBizSceneTagInfo(this);
		release();

		return super.doEndTag();
	}

	/**
	 * Restores the same defaults the fields are declared with, so a reused tag instance behaves
	 * like a new one.
	 */
	public void release() {
		super.release();
		this.name = null;
		this.colspan = 4;
		this.minHeight = 187;
		this.minWidth = -1;
		this.emptyViewMode = "normal";
		this.emptyMessage = "当前没有您可用的功能";
		this.domID = null;
		this.impl = null;
		this.hidden = false;

		this.margin = -1;
		this.marginTop = -1;
		this.marginRight = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
		this.fixedColSpan = -1;
	}

	/**
	 * Children arriving from nested tags go to the impl, which exists only between doStartTag and
	 * release.
	 */
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setEmptyViewMode(String emptyViewMode) {
		this.emptyViewMode = emptyViewMode;
	}

	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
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

	public void setFixedColSpan(int fixedColSpan) {
		this.fixedColSpan = fixedColSpan;
	}
}
