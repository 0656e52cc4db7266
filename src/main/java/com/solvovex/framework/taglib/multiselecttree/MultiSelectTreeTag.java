/*
 * JSP tag handler for the multi-select tree. The container sets attributes through the setters,
 * then doStartTag creates a new MultiSelectTreeTagImpl, gives it a new DOM id and resolves the
 * margins. Nested tags in the body add themselves to that impl through addChild. doEndTag copies
 * every setting onto the impl and hands it to the enclosing tag. release then resets all fields to
 * their defaults, so a reused handler starts clean.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MultiSelectTreeTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	/* 标签属性 */
	private String treeName = "";
	/**
	 * This is replaced by a new UUID in every doStartTag, so each rendered tree gets its own
	 * element id.
	 */
	private String domID = null;
	private String showIcon = "true";
	private boolean singlePath = true;
	private boolean isExpandRoot = true;
	private String leafSheetContainer = "";
	private boolean readonly = false;
	// 多选树标签实现类
	private MultiSelectTreeTagImpl impl = null;

	/**
	 * 是否隐藏，默认为false
	 */
	private boolean hidden = false;

	/**
	 * 外边距，即树距离四周的距离，单位像素，不指定则不增加外边距.该属性如果被指定，则上、下、左、右外边距都等于该属性指定的值.
	 */
	private int margin = -1;
	/**
	 * 上外边距，即树距离上方的距离，单位像素，如果未指定，则等于margin的配置
	 */
	private int marginTop = -1;
	/**
	 * 右外边距，即树距离右方的距离，单位像素，如果未指定，则等于margin的配置
	 */
	private int marginRight = -1;
	/**
	 * 下外边距，即树距离下方的距离，单位像素，如果未指定，则等于margin的配置
	 */
	private int marginBottom = -1;
	/**
	 * 左外边距，即树距离左方的距离，单位像素，如果未指定，则等于margin的配置
	 */
	private int marginLeft = -1;

	@Override
	public int doStartTag() throws JspException {
		impl = new MultiSelectTreeTagImpl();
		domID = StringUtil.getUUID();
		// 初始化marginTop
		if (marginTop == -1) {
			// A value of -1 means unset. A side left unset takes margin, and if margin is also
			// unset the side becomes 0. For example, margin=8 with marginLeft=3 gives left 3 and
			// top, right and bottom 8.
			if (margin == -1) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}
		// 初始化marginRight
		if (marginRight == -1) {
			if (margin == -1) {
				marginRight = 0;
			} else {
				marginRight = margin;
			}
		}
		// 初始化marginBottom
		if (marginBottom == -1) {
			if (margin == -1) {
				marginBottom = 0;
			} else {
				marginBottom = margin;
			}
		}
		// 初始化marginLeft
		if (marginLeft == -1) {
			if (margin == -1) {
				marginLeft = 0;
			} else {
				marginLeft = margin;
			}
		}
		// 判断外边距配置是否合法
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
			// Any side that ends up negative fails here. This covers a side set negative directly
			// and one taken from a negative margin other than -1, such as margin=-2.
			throw new JspException("对名为【" + treeName + "】的标签【" + this.getClass().getName()
					+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// The body is included in the output, so nested tags run between start and end and
		// register with this impl.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		impl.setDomID(domID);
		impl.setShowIcon(showIcon);
		impl.setSinglePath(singlePath);
		impl.setTreeName(treeName);
		impl.setIsExpandRoot(isExpandRoot);
		impl.setLeafSheetContainer(leafSheetContainer);
		impl.setReadonly(readonly);

		impl.setHidden(hidden);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);

		// 多选树标签内边距
		impl.setPaddingBottom(5);
		impl.setPaddingLeft(5);
		impl.setPaddingRight(5);
		impl.setPaddingTop(5);

		// 设置容器高宽
		if (hidden) {
			// A hidden tree gets mode 0 and fixed content sizes of zero. A visible tree gets mode
			// 2 for both height and width.
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		} else {
			impl.setHeightMode(2);
			impl.setWidthMode(2);
		}

		impl.setTagType(1);
		// The enclosing handler must implement STagI, or the cast throws a ClassCastException. A
		// null parent means the tree is not inside the page's body tag.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// The fields are reset here before the handler can be reused. Dropping impl is harmless
		// because the parent already holds it.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		treeName = "";
		domID = null;
		showIcon = "true";
		singlePath = true;
		isExpandRoot = true;
		leafSheetContainer = "";
		readonly = false;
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

	public void setShowIcon(String showIcon) {
		this.showIcon = showIcon;
	}

	public void setSinglePath(boolean singlePath) {
		this.singlePath = singlePath;
	}

	public void setIsExpandRoot(boolean isExpandRoot) {
		this.isExpandRoot = isExpandRoot;
	}

	public void setLeafSheetContainer(String leafSheetContainer) {
		this.leafSheetContainer = leafSheetContainer;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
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

	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		// This only works between doStartTag and doEndTag, because impl is null before and after
		// that span.
		this.impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
