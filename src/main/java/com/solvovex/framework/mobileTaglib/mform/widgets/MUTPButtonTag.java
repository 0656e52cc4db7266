/*
 * Button JSP tag that turns its attributes into an MUTPButtonTagImpl and hands it to the enclosing
 * MTagI tag. doStartTag creates the impl and a generated id. Any tags nested in its body reach
 * that impl through addChild, so they depend on doStartTag having run first. doEndTag checks the
 * optional function permission, copies every attribute onto the impl and registers it with the
 * parent. It then calls release, which resets all fields so the handler instance can be reused.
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

public class MUTPButtonTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	
	private boolean widthFixed = false;
	private String value = null;
	private String assistIcon = null;
	private String assistTip = null;
	private String assistJSAction = null;
	private String metrialForPDID = null;
	
	private MUTPButtonTagImpl impl = null;
	private String domID   =	null;
	private boolean disabled = false;
	private String onclick = null;

	private String title = null;
	
	private String functionId = null;
	private int width=0;
	private String name = null;
	
	private String backgroundColor = null;//按钮背景颜色
	private String fontColor = null;;//字体颜色
	

	
	public int  doStartTag()   throws JspException  
	{
		
		// A fresh id is generated on every start, so any value given through setDomID before this
		// point is replaced.
		domID = "dw_mutpbutton_"+StringUtil.getUUID() ; //自动生成id
		impl = new MUTPButtonTagImpl();
		// A missing or empty name falls back to the generated id, for example "dw_mutpbutton_"
		// followed by the UUID.
		if(name==null || "".equals(name))
		{
			name = domID;
		}
		// The body is evaluated so that nested tags run and call addChild on this tag while impl
		// exists.
		return EVAL_BODY_INCLUDE;

	}
	
	
	public int doEndTag() throws JspException
	{
		try{
			
			// The permission check applies only when a functionId is given; without one the button
			// is always registered.
			if(functionId!=null && !"".equals(functionId))
			{
				HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(req);
				
				//当前用户没有权限，直接end当前tag，不再输出任何内容
				if(user.hasFunction(functionId)==false)
				{
					// The impl is dropped without being added to the parent, so this button and
					// any children it collected produce no output.
					this.release();//释放资源
					return EVAL_PAGE;
				}
			}
			
			impl.setDisabled(disabled);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTitle(title);
			// The label is resolved through LabelValueUtil, and a null result becomes "" so that
			// genHTML never writes the text "null" as the label.
			value = LabelValueUtil.getLabelValue(value)==null?"":LabelValueUtil.getLabelValue(value);
			impl.setValue(value);
			impl.setWidth(width);
			impl.setWidthFixed(widthFixed); // 控件是否是固定宽度
			
			impl.setAssistJSAction(assistJSAction);
			impl.setAssistIcon(assistIcon);
			impl.setAssistTip(assistTip);
			
			impl.setMetrialForPDID(metrialForPDID);
			
			impl.setBackgroundColor(backgroundColor);
			impl.setFontColor(fontColor);

			
			// The cast requires the enclosing tag to implement MTagI; a null parent means there is
			// no enclosing tag at all.
			MTagI parent = (MTagI)this.getParent();
			if(parent==null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
		}catch(Exception e)
		{
			// The page-level handler runs first, and then the exception is rethrown wrapped, so
			// the page still aborts.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
		// This is reached only on the normal path; after an exception release is not called here.
		this.release();//释放资源
		return super.doEndTag();
	}
	
	
	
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
		impl = null ;
		disabled = false;
		onclick = null;
		title = null;
		functionId = null;
		width=0;
		name = null;
		backgroundColor = null;
		fontColor = null;
	}


	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}


	public void setValue(String value)
	{
		this.value = value;
	}


	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}


	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}


	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}


	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}


	public void setDisabled(boolean disabled) 
	{
		this.disabled = disabled;
	}


	public void setOnclick(String onclick) 
	{
		this.onclick = onclick;
	}


	public void setTitle(String title) 
	{
		this.title = title;
	}


	public void setFunctionId(String functionId) 
	{
		this.functionId = functionId;
	}


	public void setWidth(int width) 
	{
		this.width = width;
	}


	public void setDomID(String domID) 
	{
		this.domID = domID;
	}


	public void setName(String name) 
	{
		this.name = name;
	}


	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}


	/**
	 * Forwards to the impl, so it is valid only between doStartTag and release.
	 */
	public void addChild(MImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}



	public List<MImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}
}
