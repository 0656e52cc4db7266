/*
 * JSP tag that collects button attributes, builds an MButtonTagImpl and attaches it to the
 * enclosing tag. doStartTag creates the impl and a generated DOM id, and the body may add children
 * to the impl through addChild. doEndTag copies every attribute into the impl, hands it to the
 * parent and clears the tag's state. When functionId is set and the current user lacks that
 * function, the button is dropped and nothing is added to the parent.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * 简述：按钮标签类.
 * <p/>
 * 详述：MForm中的按钮标签类。
 * 
 * @see MButtonTagImpl
 */
public class MButtonTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	
	private boolean widthFixed = false;
	private String value = null;
	private String assistIcon = null;
	private String assistTip = null;
	private String assistJSAction = null;
	private String metrialForPDID = null;

	private MButtonTagImpl impl = null;

	private boolean disabled = false;
	private String onclick = null;
	private String title = null;
	private String functionId = null;
	private int width = 0;
	private String name = null;
	private String domID = null;
	
	private String backgroundColor = null;
	private String fontColor = null;
	
	/**
	 * 生成HTML开始标签，设置DOMId为随机UUID，创建代表本按钮的HTML实现类实例。
	 * 
	 * @return EVAL_BODY_INCLUDE。
	 * @throws JspException
	 *             。
	 */
	public int doStartTag() throws JspException
	{
		// A fresh UUID each time the tag starts keeps the DOM id unique on the page even when a
		// tag instance is reused.
		domID = "dw_mbutton_" + StringUtil.getUUID();
		impl = new MButtonTagImpl();
		// Without a name the DOM id is used, so name becomes "dw_mbutton_" followed by the UUID.
		if (name == null || "".equals(name))
		{
			name = domID;
		}

		// EVAL_BODY_INCLUDE lets nested tags run and add themselves to impl through addChild.
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * 将标签属性设置到HTML实现类中，并将实现类加入父标签。
	 * 
	 * @return Tag.EVAL_PAGE。
	 * @throws JspException
	 *             。
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			if (functionId != null && !"".equals(functionId))
			{
			    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				// On a failed permission check, release discards impl and its children, so the
				// button never reaches the parent.
				if (!user.hasFunction(functionId))
				{
					release();
					return Tag.EVAL_PAGE;
				}
			}

			impl.setDisabled(disabled);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTitle(title);
			// The value is resolved through LabelValueUtil, and a null result becomes an empty
			// string so genHTML does not print "null".
			value = LabelValueUtil.getLabelValue(value) == null ? ""
					: LabelValueUtil.getLabelValue(value);
			impl.setValue(value);
			impl.setWidth(width);
			impl.setWidthFixed(widthFixed);
			impl.setAssistJSAction(assistJSAction);
			impl.setAssistIcon(assistIcon);
			impl.setAssistTip(assistTip);
			impl.setMetrialForPDID(metrialForPDID);
			impl.setBackgroundColor(backgroundColor);
			impl.setFontColor(fontColor);
			
			// The parent must implement MTagI; a null parent means the button is not inside the
			// page's body tag.
			MTagI parent = (MTagI) getParent();
			if (parent == null)
			{
				throw new JspException(
						"JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			parent.addChild(impl);

		} catch (Exception e)
		{
			// The error is passed to JspExceptionHandler with the page context, then rethrown
			// wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}

		// State is cleared only after the impl has been handed to the parent, which keeps its own
		// reference to it.
		release();
		return super.doEndTag();
	}

	/**
	 * Resets every attribute to its default; doEndTag calls it on both normal exits, so a reused
	 * tag instance carries no values into the next button.
	 */
	public void release()
	{
		super.release();
		widthFixed = false;
		value = null;
		assistIcon = null;
		assistTip = null;
		assistJSAction = null;
		metrialForPDID = null;

		domID = null;
		impl = null;
		disabled = false;
		onclick = null;
		title = null;
		functionId = null;
		width = 0;
		name = null;
		
		backgroundColor = null;
		fontColor = null;
	}

    /**
     * <p>是否按实际的宽度显示按钮
     * <p>注释：无
     * @param widthFixed 
     */
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	/**
	 * <p>设置按钮名称
	 * <p>注释：无
	 * @param value 
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * <p>设置按钮辅助操作按钮关联的JS操作
	 * <p>注释：无 
	 * @param assistJSAction 
	 */
	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	/**
	 * <p>设置按钮辅助操作按钮的图标CssName
	 * <p>注释：无 
	 * @param assistIcon 
	 */
	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	/**
	 * <p>设置按钮辅助操作按钮的提示
	 * <p>注释：无 
	 * @param assistTip 
	 */
	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	/**
	 * 以该button为物料为指定的资源包成员提供服务时的设置。
	 * @param metrialForPDID 物料提供的资源包成员的DID。
	 */
	public void setMetrialForPDID(String metrialForPDID) 
	{
		this.metrialForPDID = metrialForPDID;
	}

	/**
	 * <p>是否不可用状态
	 * <p>注释：无
	 * @param disabled ：true = 不可用； false = 可用
	 */
	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	/**
	 * <p>设置按钮响应函数
	 * <p>注释：无
	 * @param onclick 
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * <p>鼠标悬停显示信息
	 * <p>注释：无
	 * @param title 
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * <p>按钮绑定的功能
	 * <p>注释：无
	 * @param functionId 
	 */
	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

	/**
	 * <p>按钮长度(需要结合widthFixed属性)
	 * <p>注释：无
	 * @param width 
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * <p>设置标签impl的DomId。
	 * @param domID 。*/
	public void setDomID(String domID)
	{
		this.domID = domID;
	}


    /**
     * <p>设置按钮标签的名字
     * <p>注释：无
     * @param name 
     */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
     * 简述：设置自定义背景色<br/>
     * @param backgroundColor
     */
    public void setBackgroundColor(String backgroundColor)
    {
    	this.backgroundColor = backgroundColor;
    }

    /**
     * 简述：设置自定义文字颜色<br/>
     * @param fontColor
     */
    public void setFontColor(String fontColor)
    {
    	this.fontColor = fontColor;
    }

	/**
	 * Delegates to impl, so it works only between doStartTag and doEndTag while impl is set.
	 */
	public void addChild(MImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

}
