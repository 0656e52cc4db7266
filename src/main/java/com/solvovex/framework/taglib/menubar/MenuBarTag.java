/*
 * Exposes the menu bar as a JSP tag. Attributes arrive through the setters, and doEndTag copies
 * them onto the MenuBarTagImpl that doStartTag creates. The impl then either goes to an enclosing
 * STagI parent for output or, with no parent, writes its HTML and a deferred script block to the
 * page itself. doStartTag must run before doEndTag and addChild, since both use the impl it
 * creates, and release returns every field to its default once output is done.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MenuBarTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	private String domID = null;

	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String container = null;
	@BizSceneTagAttr
	private int barTitleMaxLength = 16;
	@BizSceneTagAttr
	private int barTitleLeftPadding = 20;
	@BizSceneTagAttr
	private int barTitleRightPadding = 25;
	private String exitJS = null;
	private String perInfoJS = null;
	private String onExpand = null;
	private String onCollapse = null;

	private MenuBarTagImpl impl = null;

	private static final int MENU_BAR_HEIGHT = 34;

	/**
	 * Sets the same defaults that release restores; the three bar-title numbers must stay in step
	 * with both places and with MenuBarTagImpl.
	 */
	public MenuBarTag()
	{
		super();
		domID = null;
		impl = null;

		name = null;
		container = null;
		exitJS = null;
		perInfoJS = null;
		onExpand = null;
		onCollapse = null;
		barTitleMaxLength = 16;
		barTitleLeftPadding = 20;
		barTitleRightPadding = 25;
	}

	public int doStartTag() throws JspException
	{
		// A fresh UUID for each tag keeps the DOM id distinct when several menu bars share a page.
		domID = "menubar_" + StringUtil.getUUID();// 保证ID正确

		// Without a name the generated domID doubles as the name, which genJS later passes to
		// getObject to find the bar.
		if (name == null || "".equals(name))
		{
			name = domID;
		}

		impl = new MenuBarTagImpl();

		// The tag body is never evaluated.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			impl.setDomID(domID);
			impl.setName(name);
			impl.setContainer(container);
			impl.setExitJS(exitJS);
			impl.setPerInfoJS(perInfoJS);
			impl.setOnCollapse(onCollapse);
			impl.setOnExpand(onExpand);
			
			impl.setBarTitleMaxLength(barTitleMaxLength);
			impl.setBarTitleLeftPadding(barTitleLeftPadding);
			impl.setBarTitleRightPadding(barTitleRightPadding);

			// The bar gets a fixed content height of MENU_BAR_HEIGHT, 34, whatever it contains.
			impl.setHeightMode(0);
			impl.setFixContentHeight(MENU_BAR_HEIGHT);
			impl.setTagType(1);
			impl.setWidthMode(2); // 宽度自适应

			// The cast assumes any enclosing tag implements STagI; any other tag type raises
			// ClassCastException, which the catch below handles.
			STagI parent = (STagI) getParent();
			if (parent != null)
			{// 被嵌套标签，由父标签统一处理输出
				parent.addChild(impl);
			}
			else
			{// 未被嵌套标签，直接输出
				pageContext.getOut().println(impl.genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				// Without a parent, genJS puts its after-init call after the MenuBar script.
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println("</script>");
			}

			impl.attachBizSceneTagInfo(this);

			/**
			 * 资源释放
			 */
			release();

			return EVAL_PAGE;
		}
		catch (Exception e)
		{
			// Any failure, including one from genHTML or the parent, is first reported through the
			// page's exception handler and then still rethrown, so page processing stops.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public void release()
	{
		super.release();
		domID = null;
		impl = null;

		name = null;
		container = null;
		exitJS = null;
		perInfoJS = null;
		onExpand = null;
		onCollapse = null;
		barTitleMaxLength = 16;
		barTitleLeftPadding = 20;
		barTitleRightPadding = 25;
	}

	/**
	 * Children of nested tags are forwarded to the impl; this works only between doStartTag and
	 * release, while impl is set.
	 */
	public void addChild(SImpl impl) throws JspException
	{
		(this.impl).addChild(impl);
	}

	/**
	 * Always null; children added here are held by the impl, not by the tag.
	 */
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	// getter/setter
	public void setName(String name)
	{
		this.name = name;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}

	public String getExitJS()
	{
		return exitJS;
	}

	public void setExitJS(String exitJS)
	{
		this.exitJS = exitJS;
	}
	public String getPerInfoJS()
	{
		return perInfoJS;
	}

	public void setPerInfoJS(String perInfoJS)
	{
		this.perInfoJS = perInfoJS;
	}

	public String getOnExpand()
	{
		return onExpand;
	}

	public void setOnExpand(String onExpand)
	{
		this.onExpand = onExpand;
	}

	public String getOnCollapse()
	{
		return onCollapse;
	}

	public void setOnCollapse(String onCollapse)
	{
		this.onCollapse = onCollapse;
	}

	public void setBarTitleMaxLength(int barTitleMaxLength)
	{
		this.barTitleMaxLength = barTitleMaxLength;
	}

	public void setBarTitleLeftPadding(int barTitleLeftPadding)
	{
		this.barTitleLeftPadding = barTitleLeftPadding;
	}

	public void setBarTitleRightPadding(int barTitleRightPadding)
	{
		this.barTitleRightPadding = barTitleRightPadding;
	}

}
