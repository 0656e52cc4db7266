/*
 * A JSP body tag that collects a layout panel's attributes, resolves their defaults in doStartTag
 * and, in doEndTag, copies them onto a PanelTagImpl that it attaches to the enclosing STagI tag.
 * doStartTag creates the impl and gives it a generated DOM id, fills in the margins and checks
 * them, and under the "ext" theme with a title set walks the ancestor tags to pick a nesting level
 * and decide whether to wrap the panel in a fieldset. Tags nested in the body register through
 * addChild, which forwards to the impl, so children can only be added between doStartTag and
 * doEndTag. doEndTag works out the size modes, attaches either the impl or a FieldSetTagImpl that
 * wraps it, then calls release so a reused tag instance starts from the defaults.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class PanelTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String height = null;

	@BizSceneTagAttr
	private int minHeight;

	@BizSceneTagAttr
	private String width = null;

	@BizSceneTagAttr
	private int minWidth;

	@BizSceneTagAttr
	private boolean leftBorder = false;

	@BizSceneTagAttr
	private boolean rightBorder = false;

	@BizSceneTagAttr
	private boolean topBorder = false;

	@BizSceneTagAttr
	private boolean bottomBorder = false;

	/**
	 * A value of -1 means "not set". Any side margin that is still -1 in doStartTag takes this
	 * value, or 0 if this is also -1.
	 */
	@BizSceneTagAttr
	private int margin = -1;

	/**
	 * -1 means "not set"; doStartTag resolves it from margin.
	 */
	@BizSceneTagAttr
	private int marginTop = -1;

	@BizSceneTagAttr
	private int marginRight = -1;

	@BizSceneTagAttr
	private int marginBottom = -1;

	@BizSceneTagAttr
	private int marginLeft = -1;

	/**
	 * Generated in doStartTag as "dw_panel_" plus a UUID, and also used as name when no name is
	 * given.
	 */
	private String domID = null;

	/**
	 * Built fresh in each doStartTag, filled by addChild and doEndTag, and set to null by release.
	 */
	private PanelTagImpl impl = null;

	@BizSceneTagAttr
	private boolean hidden = false;

	@BizSceneTagAttr
	private String backgroundImage = null;

	@BizSceneTagAttr
	private String backgroundColor = null;

	// used to generate a fieldset when the theme is ext
	@BizSceneTagAttr
	private boolean transferFlag;

	@BizSceneTagAttr
	private int borderWidth;

	@BizSceneTagAttr
	private String borderColor;

	@BizSceneTagAttr
	private int borderRadiusWidth;

	// used to generate a fieldset when the theme is ext
	@BizSceneTagAttr
	private String title = null;

	/**
	 * Nesting depth for the "ext" fieldset conversion. Nested titled panels read it through
	 * getLevel, and it is raised by one when this panel is converted.
	 */
	@BizSceneTagAttr
	private int level;

	@BizSceneTagAttr
	private boolean expandable;

	/**
	 * EXTJS风格特有属性：fieldset的href属性
	 */
	@BizSceneTagAttr
	private String href;

	/**
	 * EXTJS风格特有属性：fieldset的hrefJS属性
	 */
	private String hrefJS;

	/**
	 * EXTJS风格特有属性：fieldset的collapsed属性
	 */
	@BizSceneTagAttr
	private boolean collapsed;

	/**
	 * Sets the same defaults as release, so a new instance and a released one start alike:
	 * expandable true, border width 5, margins -1.
	 */
	public PanelTag() {
		super();
		name = null;
		title = null;
		height = null;
		width = null;
		leftBorder = false;
		rightBorder = false;
		topBorder = false;
		bottomBorder = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		domID = null;
		hidden = false;
		backgroundImage = null;
		backgroundColor = null;
		minHeight = 0;
		minWidth = 0;
		level = 0;
		expandable = true;
		borderWidth = 5;
		borderColor = "#E6EEF8";
		borderRadiusWidth = 0;
		href = null;
		hrefJS = null;
		collapsed = false;
	}

	/**
	 * Must run before any child tag calls addChild, because it creates the impl that those calls
	 * forward to.
	 */
	public int doStartTag() throws JspException {
		try {
			impl = new PanelTagImpl();
			domID = "dw_panel_" + StringUtil.getUUID();
			if (name == null || "".equals(name))
				name = domID;
			// An empty color is reset because borderColor goes straight into the border CSS that
			// the impl writes.
			if (borderColor == null || "".equals(borderColor))
				borderColor = "#E6EEF8";
			// The sides that are switched on each get the single borderWidth value; there is no
			// per-side width.
			if (leftBorder) {
				impl.setBorderLeft(borderWidth);
			}
			if (rightBorder) {
				impl.setBorderRight(borderWidth);
			}
			if (topBorder) {
				impl.setBorderTop(borderWidth);
			}
			if (bottomBorder) {
				impl.setBorderBottom(borderWidth);
			}
			// Each side keeps its own value if set, otherwise takes margin, otherwise 0. For
			// example margin=8 and marginLeft=3 give top 8, right 8, bottom 8, left 3.
			if (marginTop == -1) {
				if (margin == -1) {
					marginTop = 0;
				} else {
					marginTop = margin;
				}
			}
			if (marginRight == -1) {
				if (margin == -1) {
					marginRight = 0;
				} else {
					marginRight = margin;
				}
			}
			if (marginBottom == -1) {
				if (margin == -1) {
					marginBottom = 0;
				} else {
					marginBottom = margin;
				}
			}
			if (marginLeft == -1) {
				if (margin == -1) {
					marginLeft = 0;
				} else {
					marginLeft = margin;
				}
			}

			// A negative value can still reach this point if it was set explicitly or came from
			// margin. For example margin=-2 with no side margins set makes all four sides -2,
			// which is rejected.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
				throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName()
						+ "】指定的外边距属性不能为负值，" + "请检查标签属性是否配置正确!");
			}
			//增加控制：如果是EXTJS风格，且标签设置了title属性值，则转换为内部fieldset标签，并且提升一层，生成专用的转化标签impl
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
				// The level is copied from the nearest FieldSetTag, PanelTag or BodyTag ancestor;
				// the first of these found stops the walk.
				if (this.title != null) {
					Tag pTag = this.getParent();
					while (pTag != null) {
						if (pTag instanceof FieldSetTag) {
							this.level = ((FieldSetTag) pTag).getLevel();
							break;
						} else if (pTag instanceof PanelTag) {
							this.level = ((PanelTag) pTag).getLevel();
							break;
						} else if (pTag instanceof BodyTag) {
							this.level = ((BodyTag) pTag).getLevel();
							break;
						}
						pTag = pTag.getParent();
					}
					pTag = this.getParent();
					// When no ancestor gave a level, any TabPageTag above this tag, however far
					// up, starts the count at 1.
					if (this.level == 0) {
						while (pTag != null) {
							if (pTag instanceof TabPageTag) {
								//如果是处于页签中的panel，则初始化level为1
								this.level = 1;
								break;
							}
							if (this.title == null) {
								break;
							}
							pTag = pTag.getParent();
						}
					}

					// Only levels 0 and 1 convert, becoming 1 and 2. A titled panel under an
					// ancestor at level 2 stays at 2 and is rendered as a plain panel. This limits
					// fieldset nesting to two levels.
					if (this.level < 2) {
						this.level++;
						transferFlag = true;
						return EVAL_BODY_INCLUDE;
					} else {
						this.transferFlag = false;
					}
				} else {
					this.transferFlag = false;
				}
			}

			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			// Every failure, including the margin check above, is reported to the page's handler
			// before it is rethrown wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	/**
	 * Returning SKIP_BODY means the body is evaluated only once.
	 */
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	/**
	 * Assumes doStartTag already ran on this instance, since impl is created there.
	 */
	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setLeftBorder(leftBorder);
		impl.setRightBorder(rightBorder);
		impl.setTopBorder(topBorder);
		impl.setBottomBorder(bottomBorder);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		impl.setHidden(hidden);
		impl.setBackgroundImage(backgroundImage);
		impl.setBackgroundColor(backgroundColor);
		impl.setMinHeight(minHeight);
		impl.setMinWidth(minWidth);
		impl.setBorderWidth(borderWidth);
		impl.setBorderColor(borderColor);
		impl.setBorderRadiusWidth(borderRadiusWidth);

		// size modes: 0 fixed value, 1 auto, 2 default
		if (hidden) {
			// A hidden panel gets fixed sizes of zero, whatever height and width say.
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		} else {
			// Only height accepts "auto"; width has no auto branch.
			if ("auto".equalsIgnoreCase(height)) {
				impl.setHeightMode(1);
			} else {
				if (height == null || "".equals(height)) {
					impl.setHeightMode(2);
				} else {
					// When "px" occurs, the last two characters are cut off, so "300px" becomes
					// 300. A value that is not a whole number throws NumberFormatException out of
					// doEndTag.
					if (height.indexOf("px") > -1) { // 如果有px，先去掉
						height = height.substring(0, height.length() - 2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(height));
				}
			}

			if (width == null || "".equals(width)) {
				impl.setWidthMode(2);
			} else {
				if (width.indexOf("px") > -1) {
					width = width.substring(0, width.length() - 2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
		}
		impl.setTagType(0);

		// The parent must implement STagI. A null parent means this panel is the outermost tag on
		// the page.
		STagI parent = (STagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// Under any theme other than "default" or "ext", the impl is not attached to the parent.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) { //如果是系统默认风格，生成PANEL标签impl
			parent.addChild(impl);
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) { //如果是EXTJS风格，生成FIELDSET标签impl
			if (!transferFlag) { //直接加panel标签
				parent.addChild(impl);
			} else { //转换为fieldset标签
				// The wrapper has fixed settings: 1px borders on all sides, margins of 10 and a
				// minimum height of 62. It takes hidden, expandable, level and the title from the
				// panel.
				FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
				String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
				//边框
				fieldSetImpl.setBorderLeft(1);
				fieldSetImpl.setBorderRight(1);
				fieldSetImpl.setBorderTop(1);
				fieldSetImpl.setBorderBottom(1);
				//标签ID
				fieldSetImpl.setName(fieldSetImplDomID);
				fieldSetImpl.setDomID(fieldSetImplDomID);
				//缩进
				fieldSetImpl.setMarginBottom(10);
				fieldSetImpl.setMarginLeft(10);
				fieldSetImpl.setMarginRight(10);
				fieldSetImpl.setMarginTop(10);
				//基本属性
				fieldSetImpl.setHidden(hidden);
				fieldSetImpl.setExpandable(expandable);
				fieldSetImpl.setLevel(level);
				fieldSetImpl.setLabelValue(title);
				//设定panel转成fieldset后的最小高度
				fieldSetImpl.setMinHeight(62);
				//当前生成的fieldset没有真实的标签存在
				fieldSetImpl.setHasTag(false);
				
				/**
				 * 属性设定：href、hrefJS、collapsed
				 */
				fieldSetImpl.setHref(href);
				fieldSetImpl.setHrefJS(hrefJS);
				fieldSetImpl.setCollapsed(collapsed);

				//高度宽度模式
				if (hidden) {
					fieldSetImpl.setHeightMode(0);
					fieldSetImpl.setFixContentHeight(0);
					fieldSetImpl.setWidthMode(0);
					fieldSetImpl.setFixContentWidth(0);
				} else {
					//高度和宽度模式继承PANEL
					if (impl.getHeightMode() != 2) {
						fieldSetImpl.setHeightMode(1);
					} else {
						fieldSetImpl.setHeightMode(2);
					}
					if (impl.getWidthMode() != 2) {
						fieldSetImpl.setWidthMode(1);
					} else {
						fieldSetImpl.setWidthMode(2);
					}
				}
				//如果标签的Parent是tab_page，那么左右缩进取消
				if (this.getParent() instanceof TabPageTag) {
					fieldSetImpl.setMarginLeft(0);
					fieldSetImpl.setMarginRight(0);
				}
				fieldSetImpl.setTagType(6);

				// The panel becomes the fieldset's only child, and only the fieldset is attached
				// to the enclosing tag.
				fieldSetImpl.addChild(impl);
				parent.addChild(fieldSetImpl);
			}
		}

		impl.attachBizSceneTagInfo(this);

		// After this, impl is null, so addChild or getChildren on this instance fails until the
		// next doStartTag.
		release();
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		impl = null;
		name = null;
		title = null;
		height = null;
		minHeight = 0;
		width = null;
		minWidth = 0;
		leftBorder = false;
		rightBorder = false;
		topBorder = false;
		bottomBorder = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		domID = null;
		hidden = false;
		backgroundImage = null;
		backgroundColor = null;
		level = 0;
		expandable = true;
		borderWidth = 5;
		borderColor = "#E6EEF8";
		borderRadiusWidth = 0;
		href = null;
		hrefJS = null;
		collapsed = false;
	}

	/**
	 * Children of this tag go into the panel impl, not into the fieldset wrapper, even when the
	 * panel is converted.
	 */
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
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

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public boolean isHidden() {
		return hidden;
	}

	// used to generate a fieldset when the theme is ext
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Read by a nested titled PanelTag during its own doStartTag to work out its level.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setImpl(PanelTagImpl impl) {
		this.impl = impl;
	}

	public void setTransferFlag(boolean transferFlag) {
		this.transferFlag = transferFlag;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderRadiusWidth() {
		return borderRadiusWidth;
	}

	public void setBorderRadiusWidth(int borderRadiusWidth) {
		this.borderRadiusWidth = borderRadiusWidth;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHrefJS() {
		return hrefJS;
	}

	public void setHrefJS(String hrefJS) {
		this.hrefJS = hrefJS;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

}
