/*
 * JSP tag for one page of a tab control. doStartTag checks that the parent is a TabTag, then
 * creates a TabPageTagImpl and a unique DOM id. The body runs once, and nested tags register
 * through addChild and addGrid. doEndTag copies the attributes into the impl, hands the impl to
 * the parent, and clears state through release. addChild and getChildren depend on the impl, so
 * they only work between doStartTag and doEndTag.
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
 * 选项卡中的一个页签，只能作为tab标签的子标签。页签中的表格通过addGrid登记，切换到该页签时唤醒。
 */
public class TabPageTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String labelValue = null;

	@BizSceneTagAttr
	private String labelColor = null;

	@BizSceneTagAttr
	private boolean defaultDisplay = false;

	@BizSceneTagAttr
	private boolean hidden = false;

	private String domID = null;

	// 页签中登记的表格名称，逗号分隔
	private StringBuffer monTags = null;

	private TabPageTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		// Checked before anything is created, so a misplaced tab page fails at once, and the error
		// message names the actual parent.
		if (!(getParent() instanceof TabTag))
		{
			throw new JspException("tabPage只能作为tab的子标签使用，现在它的父标签是【" + getParent() + "】!");
		}
		impl = new TabPageTagImpl();
		// A fresh UUID on each use keeps DOM ids distinct even when the handler object is reused.
		// An empty or missing name falls back to this id.
		domID = "dw_tabPage_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		// Cleared so that grid names from an earlier use of a reused handler are not carried over.
		monTags = null;
		// The body output goes straight to the page, and the body runs once, because doAfterBody
		// returns SKIP_BODY.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException
	{
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			impl.setName(name);
			impl.setDomID(domID);
			impl.setLabelValue(labelValue);
			impl.setLabelColor(labelColor);
			impl.setDefaultDisplay(String.valueOf(defaultDisplay));
			impl.setHidden(hidden);
			// Grid names reach the impl as one comma-separated string, or as null when none were
			// registered.
			impl.setmonTags(monTags == null ? null : monTags.toString());
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			impl.setTagType(0);
			impl.attachBizSceneTagInfo(this);
			// Safe to cast because doStartTag already required a TabTag parent; the impl is handed
			// over only after all of its attributes are set.
			STagI parent = (STagI) getParent();
			parent.addChild(impl);
			// Resets every attribute, so the handler holds no leftover state; the parent keeps its
			// own reference to the impl.
			release();
			return EVAL_PAGE;
		}
		catch (Exception e)
		{
			// The exception goes to JspExceptionHandler first and is then still rethrown wrapped.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public void release()
	{
		super.release();
		name = null;
		labelValue = null;
		labelColor = null;
		defaultDisplay = false;
		hidden = false;
		domID = null;
		monTags = null;
		impl = null;
	}

	/**
	 * 登记页签中的表格，切换到本页签时由客户端唤醒
	 */
	public void addGrid(String gridName)
	{
		// Names are joined with commas: addGrid("a") then addGrid("b") gives "a,b". Duplicates are
		// kept.
		if (monTags == null)
		{
			monTags = new StringBuffer(gridName);
		}
		else
		{
			monTags.append("," + gridName);
		}
	}

	public void addChild(SImpl tagImpl) throws JspException
	{
		// Delegates to the impl created in doStartTag; it is null before that call and after
		// release.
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

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setLabelColor(String labelColor)
	{
		this.labelColor = labelColor;
	}

	public void setDefaultDisplay(boolean defaultDisplay)
	{
		this.defaultDisplay = defaultDisplay;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
