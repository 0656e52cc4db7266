/*
 * JSP tag for a tab container. doStartTag creates a fresh TabTagImpl and a generated DOM id;
 * nested tags run in the body and add their impls through addChild; doEndTag resolves margins and
 * height, picks the page shown first and hands the impl to the enclosing tag. addChild and
 * getChildren use impl, so they work only between doStartTag and the release call at the end of
 * doEndTag. release resets every attribute to its unset value.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 选项卡标签，子标签为tabPage。没有页签指定defaultDisplay时，第一个不隐藏的页签默认显示。
 */
public class TabTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String height = null;

	/**
	 * -1 means the attribute was not given; the side margins fall back to this one in doEndTag.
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

	private String domID = null;

	/**
	 * Created in doStartTag and cleared by release; addChild and getChildren dereference it, so
	 * calling them outside a tag run throws NullPointerException.
	 */
	private TabTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		impl = new TabTagImpl();
		// Each run gets a new UUID-based id, and a missing or empty name falls back to that id.
		domID = "dw_tab_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		// The body is evaluated straight into the page, so nested tags run and can reach this tag
		// through addChild.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException
	{
		// The body is evaluated only once.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// -1 means "not set": a side-specific margin wins over margin, both unset give 0.
			marginTop = marginTop == -1 ? (margin == -1 ? 0 : margin) : marginTop;
			marginRight = marginRight == -1 ? (margin == -1 ? 0 : margin) : marginRight;
			marginBottom = marginBottom == -1 ? (margin == -1 ? 0 : margin) : marginBottom;
			marginLeft = marginLeft == -1 ? (margin == -1 ? 0 : margin) : marginLeft;
			// Checked after resolving, so a negative value such as margin=-5 with no side margins,
			// or marginTop=-2, is rejected; only exactly -1 counts as unset.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
			{
				throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName()
						+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}
			impl.setName(name);
			impl.setDomID(domID);
			impl.setHeight(height);
			impl.setMarginTop(marginTop);
			impl.setMarginRight(marginRight);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			// size modes: 0 fixed value, 2 default
			if (height == null || "".equals(height))
			{
				impl.setHeightMode(2);
			}
			else
			{
				// A trailing px is dropped before parsing, so "300px" and "300" both give a fixed
				// content height of 300; any other unit makes Integer.parseInt throw, which lands
				// in the catch below.
				String h = height.endsWith("px") ? height.substring(0, height.length() - 2) : height;
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(h));
			}
			// Width always uses mode 2, as the tag has no width attribute.
			impl.setWidthMode(2);
			impl.setTagType(0);

			// Every child is cast to TabPageTagImpl, so a child of another type throws
			// ClassCastException here.
			List<SImpl> pages = impl.getChildren();
			boolean hasDefault = false;
			// First pass: any page whose defaultDisplay is true in any case counts, even if that
			// page is hidden.
			for (SImpl page : pages)
			{
				if ("true".equalsIgnoreCase(((TabPageTagImpl) page).getDefaultDisplay()))
				{
					hasDefault = true;
				}
			}
			// With no explicit default, the first page that is not hidden is made the default; if
			// every page is hidden, no page is marked.
			if (!hasDefault)
			{
				for (SImpl page : pages)
				{
					if (!page.isHidden())
					{
						((TabPageTagImpl) page).setDefaultDisplay("true");
						break;
					}
				}
			}
			impl.attachBizSceneTagInfo(this);
			// The enclosing tag must implement STagI; with no enclosing tag this throws.
			STagI parent = (STagI) getParent();
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			// Fields are reset here, after the impl has been handed to the parent.
			release();
			return EVAL_PAGE;
		}
		catch (Exception e)
		{
			// The handler gets the page context first, then the exception is wrapped and thrown in
			// every case, so a JspException raised above is wrapped once more.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public void release()
	{
		super.release();
		name = null;
		height = null;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		domID = null;
		impl = null;
	}

	public void addChild(SImpl tagImpl) throws JspException
	{
		this.impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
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
}
