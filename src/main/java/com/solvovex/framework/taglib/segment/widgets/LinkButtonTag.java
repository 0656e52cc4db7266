/*
 * JSP tag handler for a single link button: it collects the tag attributes, builds a
 * LinkButtonTagImpl and hands it to the enclosing tag. doStartTag must run first, because it
 * creates the impl and the DOM id. doEndTag skips the button when the current user lacks
 * functionId, otherwise copies every attribute onto the impl and attaches it to the parent, and
 * then resets the handler through release.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LinkButtonTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	
	@BizSceneTagAttr
	private String value = null;
	
	@BizSceneTagAttr
	private String tip = null;
	
	@BizSceneTagAttr
	private String onclick = null;
	
	@BizSceneTagAttr
	private String assistIcon = null;
	
	@BizSceneTagAttr
	private String assistTip = null;
	
	@BizSceneTagAttr
	private String assistJSAction = null;
	
	@BizSceneTagAttr
	private String metrialForPDID = null;
	
	@BizSceneTagAttr
	private String functionId = null;
	
	@BizSceneTagAttr
	private String multiAssistIcon = null;
	
	/**
	 * Generated per use in doStartTag as "linkButton_" followed by a UUID; it also serves as the
	 * name when no name is given.
	 */
	private String domID = null;
	
	private LinkButtonTagImpl impl = null;

	/**
	 * Defaults to one column, and release puts it back to 1.
	 */
	private int colspan = 1;

	public int doStartTag() throws JspException 
	{
		domID = "linkButton_" + StringUtil.getUUID();
		impl = new LinkButtonTagImpl();
		
		if (name == null || "".equals(name))
		{
			name = domID;
		} 
		
		// The label is resolved once here, so the impl receives the resolved text rather than the
		// raw attribute.
		value = LabelValueUtil.getLabelValue(value);
		
		return (EVAL_BODY_INCLUDE);
	}

	public int doEndTag() throws JspException 
	{
		try 
		{
			if (functionId != null && !"".equals(functionId)) 
			{
				HttpServletRequest request = (HttpServletRequest) pageContext
						.getRequest();

				CurrentUser user = SessionUtil.getUser(request);

				// When the user lacks the function, the handler is reset and 6 (Tag.EVAL_PAGE) is
				// returned; the rest of the page still renders, but no button is added to the
				// parent.
				if (!user.hasFunction(functionId)) 
				{
					release();
					return 6;
				}
			}
						
			impl.setAssistIcon(assistIcon);
			impl.setAssistJSAction(assistJSAction);
			impl.setAssistTip(assistTip);
			impl.setMultiAssistIcon(multiAssistIcon);
			impl.setDomID(domID);
			impl.setMetrialForPDID(metrialForPDID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTip(tip);
			impl.setValue(value);
			impl.setColspan(colspan);
			
			// The enclosing tag must implement STagI; the impl becomes one of its children.
			STagI parent = (STagI) getParent();
			if(parent == null) 
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			parent.addChild(impl);
		}
		catch (Exception e)
		{
			// The error goes to JspExceptionHandler first and is then rethrown with the tag name.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:linkButton>时出现异常", e);
		}

		// Must come before release, which nulls the impl and every attribute.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	/**
	 * Puts every field back to its default so that a reused handler instance starts fresh.
	 */
	public void release() 
	{
		super.release();

		name = null;
		value = null;
		tip = null;
		onclick = null;
		assistIcon = null;
		assistTip = null;
		assistJSAction = null;
		multiAssistIcon = null;
		metrialForPDID = null;
		functionId = null;
		domID = null;
		impl = null;
		colspan = 1;
	}

	/**
	 * Leaf tag: child registrations are ignored, and getChildren returns null.
	 */
	public void addChild(SImpl impl) throws JspException
	{
		return;
	}

	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setValue(String value) 
	{
		this.value = value;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public void setOnclick(String onclick) 
	{
		this.onclick = onclick;
	}

	public void setAssistIcon(String assistIcon) 
	{
		this.assistIcon = assistIcon;
	}
	
	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}
		
	public void setAssistJSAction(String assistJSAction) 
	{
		this.assistJSAction = assistJSAction;
	}
	
	public void setMetrialForPDID(String metrialForPDID) 
	{
		this.metrialForPDID = metrialForPDID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setImpl(LinkButtonTagImpl impl)
	{
		this.impl = impl;
	}

	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}
	
	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setMultiAssistIcon(String multiAssistIcon)
	{
		this.multiAssistIcon = multiAssistIcon;
	}
}
