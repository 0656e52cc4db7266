/*
 * A JSP body tag that gathers panel attributes, applies defaults and checks, and hands a
 * configured MUIPanelTagImpl to its enclosing tag. doStartTag creates the impl and a random DOM
 * id, sets border widths and turns the -1 margin sentinels into real values. While the body runs
 * once, nested tags attach their own impls through addChild. doEndTag copies the attributes into
 * the impl, picks height and width modes, adds the impl to the parent tag, and then calls release.
 */
package com.solvovex.muif.taglib.panel;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIPanelTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	private String name;
	private String height;
	private int minHeight;
	private String width;
	private int minWidth;
	private boolean leftBorder;
	private boolean rightBorder;
	private boolean topBorder;
	private boolean bottomBorder;
	/**
	 * A value of -1 means unset. doStartTag replaces it with 0, and each per-side field falls back
	 * to this value before falling back to 0.
	 */
	private int margin;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	private String domID;
	/**
	 * Created in doStartTag and cleared by release, so addChild and getChildren only work between
	 * the start and end of the tag.
	 */
	private MUIPanelTagImpl impl;
	private boolean hidden;
	private String backgroundImage;
	private String backgroundColor;
	private String backgroundSize;

	public MUIPanelTag()
	{
		this.impl = null;
		this.name = null;
		this.height = null;
		this.width = null;
		this.leftBorder = false;
		this.rightBorder = false;
		this.topBorder = false;
		this.bottomBorder = false;
		this.margin = -1;
		this.marginTop = -1;
		this.marginRight = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
		this.domID = null;
		this.hidden = false;
		this.backgroundImage = null;
		this.backgroundColor = null;
		this.backgroundSize = null;
		this.minHeight = 0;
		this.minWidth = 0;
	}

	/**
	 * Returns 1, the value of EVAL_BODY_INCLUDE, so the body is written straight to the page and
	 * nested tags run and register their children. Any failure, including the negative-margin
	 * check below, goes to JspExceptionHandler with the page context and is then rethrown wrapped
	 * in a new JspException.
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			this.impl = new MUIPanelTagImpl();
			// A new id is made on each start tag, so two panels given the same name still get
			// different ids.
			this.domID = ("mui_panel_" + StringUtil.getUUID());
			if ((this.name == null) || ("".equals(this.name)))
			{
				this.name = this.domID; // 如果name没有定义的时候默认为domID一致
			}

			// Each enabled side passes a fixed width of 5 to the impl; a disabled side makes no
			// call here.
			if (this.leftBorder)
			{
				this.impl.setBorderLeft(5);
			}
			if (this.rightBorder)
			{
				this.impl.setBorderRight(5);
			}
			if (this.topBorder)
			{
				this.impl.setBorderTop(5);
			}
			if (this.bottomBorder)
			{
			    this.impl.setBorderBottom(5);
			}

			// Per-side values win over margin. For example, margin=8 with marginTop=2 and the
			// other sides unset gives top 2 and right, bottom and left 8; with nothing set, all
			// four sides become 0.
			if (this.marginTop == -1)
			{
				if (this.margin == -1)
					this.marginTop = 0;
				else
					this.marginTop = this.margin;
			}
			if (this.marginRight == -1)
			{
				if (this.margin == -1)
					this.marginRight = 0;
				else
					this.marginRight = this.margin;
			}
			if (this.marginBottom == -1)
			{
				if (this.margin == -1)
					this.marginBottom = 0;
				else
					this.marginBottom = this.margin;
			}
			if (this.marginLeft == -1)
			{
				if (this.margin == -1)
					this.marginLeft = 0;
				else
					this.marginLeft = this.margin;
			}
			// Only -1 counts as unset, so any other negative value reaches this check. For
			// example, margin=-3 with no per-side values makes all four sides -3 and throws.
			if ((this.marginLeft < 0) || (this.marginTop < 0) || (this.marginRight < 0) || (this.marginBottom < 0))
			{
				throw new JspException("对名为【" + this.name + "】的标签【" + getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}

			return 1;
		} catch (Exception e)
		{
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException(e);
		}
	}

	/**
	 * Returning SKIP_BODY ends the body after a single evaluation.
	 */
	public int doAfterBody() throws JspException
	{

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		// backgroundSize may be null, empty, or auto or fill in any letter case. Any other value
		// fails before the impl is touched.
		if ((this.backgroundSize != null) && (!"".equalsIgnoreCase(this.backgroundSize)) && (!"auto".equalsIgnoreCase(this.backgroundSize)) && (!"fill".equalsIgnoreCase(this.backgroundSize)))
		{
			throw new JspException("mPanel标签【backgroudSize】的属性值只能为【fill】或【auto】!");
		}
		this.impl.setName(this.name);
		this.impl.setDomID(this.domID);
		this.impl.setHeight(this.height);
		this.impl.setWidth(this.width);
		this.impl.setLeftBorder(this.leftBorder);
		this.impl.setRightBorder(this.rightBorder);
		this.impl.setTopBorder(this.topBorder);
		this.impl.setBottomBorder(this.bottomBorder);
		this.impl.setMarginBottom(this.marginBottom);
		this.impl.setMarginLeft(this.marginLeft);
		this.impl.setMarginRight(this.marginRight);
		this.impl.setMarginTop(this.marginTop);
		this.impl.setHidden(this.hidden);
		this.impl.setBackgroundImage(this.backgroundImage);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setBackgroundSize(this.backgroundSize);
		this.impl.setMinHeight(this.minHeight);
		this.impl.setMinWidth(this.minWidth);
		// A hidden panel gets mode 0 with fixed sizes of zero on both axes, whatever height and
		// width hold.
		if (this.hidden)
		{
			this.impl.setHeightMode(0);
			this.impl.setFixContentHeight(0);
			this.impl.setWidthMode(0);
			this.impl.setFixContentWidth(0);
		} else
		{
			// For height, auto or fit in any case gives mode 1, null or empty gives mode 2, and
			// anything else is a fixed size. For example, "120px" contains px, loses its last two
			// characters and parses to 120 with mode 0.
			if (("auto".equalsIgnoreCase(this.height)) || ("fit".equalsIgnoreCase(this.height)))
			{
				this.impl.setHeightMode(1);
			} else if ((this.height == null) || ("".equals(this.height)))
			{
				this.impl.setHeightMode(2);
			} else
			{
				if (this.height.indexOf("px") > -1)
					this.height = this.height.substring(0, this.height.length() - 2);
				this.impl.setHeightMode(0);
				this.impl.setFixContentHeight(Integer.parseInt(this.height));
			}
			// Width has no auto or fit keyword, so a non-numeric value such as "auto" reaches
			// Integer.parseInt and throws NumberFormatException.
			if ((this.width == null) || ("".equals(this.width)))
			{
				this.impl.setWidthMode(2);
			} else
			{
				if (this.width.indexOf("px") > -1)
					this.width = this.width.substring(0, this.width.length() - 2);
				this.impl.setWidthMode(0);
				this.impl.setFixContentWidth(Integer.parseInt(this.width));
			}
		}
		this.impl.setTagType(0);
		// The enclosing tag must implement MUISTagI, or the cast throws ClassCastException; with
		// no enclosing tag at all, the page is rejected.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);
		// Resets every field to its constructor default, including the -1 margin sentinels, so a
		// reused handler starts clean on its next doStartTag.
		release();
		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		this.impl = null;
		this.name = null;
		this.height = null;
		this.minHeight = 0;
		this.width = null;
		this.minWidth = 0;
		this.leftBorder = false;
		this.rightBorder = false;
		this.topBorder = false;
		this.bottomBorder = false;
		this.margin = -1;
		this.marginTop = -1;
		this.marginRight = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
		this.domID = null;
		this.hidden = false;
		this.backgroundImage = null;
		this.backgroundColor = null;
		this.backgroundSize = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setLeftBorder(boolean leftBorder)
	{
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder)
	{
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder)
	{
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder)
	{
		this.bottomBorder = bottomBorder;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	public void setBackgroundSize(String backgroundSize)
	{
		this.backgroundSize = backgroundSize;
	}

	/**
	 * Nested tags call this during the body to attach their impls to this panel's impl.
	 */
	public void addChild(MUISImpl tagImpl) throws JspException
	{
		this.impl.addChild(tagImpl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}
}
