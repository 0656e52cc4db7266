/*
 * JSP tag handler for the page body, which buffers nothing itself and drives a MUIBodyTagImpl.
 * doStartTag creates a fresh impl and a random dom id, and the outermost body reads the container
 * size from the _width and _height request parameters, failing the page if either is missing or
 * empty. Nested tags run while the body is evaluated and attach their impls through addChild,
 * which delegates to the impl. doEndTag validates backgroundSize, allows at most one ResTitle
 * child and copies the attributes onto the impl. A top-level body then writes HTML and two scripts
 * to the page, while a nested body hands its impl to the enclosing tag. release then clears every
 * field so the handler can be reused.
 */
package com.solvovex.muif.taglib.body;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.restitle.MUIResTitleTagImpl;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 
 * 标签实现类<br/>
 * MUIBodyTag-MUI-UI布局Tag
 *  tag类一般来说都只负责写业务。
	tag的实现类主要负责实现页面展现的逻辑<br/>
	Component-html标签
 */
public class MUIBodyTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	private String backgroundImage= null;
	
	private String backgroundColor= null;
	
	/**
	 * Must be empty, "auto" or "fill" in any letter case, which doEndTag checks before rendering.
	 */
	private String backgroundSize=null;

	/**
	 * Exists only between doStartTag and release, so addChild and getChildren must be called while
	 * the tag is open.
	 */
	private MUIBodyTagImpl impl = null;
	
	//layout 计算高宽度之用
	private int containerWidth = -1;
	/**
	 * -1 marks a size that was not read; only the outermost body replaces it with a request value.
	 */
	private int containerHeight = -1;
	
	private String domID=null;
	
	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			impl = new MUIBodyTagImpl();
			// The UUID suffix keeps ids distinct when several bodies share one page.
			domID = "mui_body_"+StringUtil.getUUID();
			// A nested body skips the parameter reading and keeps both sizes at -1.
			if(getParent()==null){
				//获取request中的containerWidth与containerHeight
				//提供给tag布局宽度、高度计算之用
				String containerWidthInReq = (pageContext.getRequest()).getParameter("_width");
				String containerHeightInReq = (pageContext.getRequest()).getParameter("_height");
				if(containerWidthInReq ==null || "".equals(containerWidthInReq)||containerHeightInReq ==null || "".equals(containerHeightInReq)){
					throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
				}
				// A non-numeric value such as "abc" makes parseInt throw NumberFormatException,
				// which the catch below turns into a JspException.
				containerWidth = Integer.parseInt(containerWidthInReq);
				containerHeight = Integer.parseInt(containerHeightInReq);
			}
		}
		catch (Exception e)
		{
			try {
				// Writes a marker comment with the servlet path to the page before the error is
				// reported and rethrown wrapped.
				pageContext.getOut().print("<!--% "+((HttpServletRequest)pageContext.getRequest()).getServletPath()+"%-->");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
		// EVAL_BODY_INCLUDE writes the body straight through, so nested tags finish and register
		// their children before doEndTag runs.
		return BodyTag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			if(backgroundSize !=null && !"".equalsIgnoreCase(backgroundSize))
			{
				if(!"auto".equalsIgnoreCase(backgroundSize) && !"fill".equalsIgnoreCase(backgroundSize))
				{
					throw new JspException("mBody标签【backgroudSize】的属性值只能为【fill】或【auto】!");
				}
			}
			//检查子元素中的ResTitle标签是否超过1个了
			checkMUIResTitle();
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			impl.setBackgroundImage(backgroundImage);
			impl.setBackgroundColor(backgroundColor);
			impl.setBackgroundSize(backgroundSize);
			impl.setDomID(domID);
			impl.setTagType(0);//设置Body标签类型
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			if(request.getAttribute("__requestTraceStr__")!= null){
				impl.setCallStackJson((String)request.getAttribute("__requestTraceStr__"));
				impl.setCallStackJson("");
			}
			else{
				impl.setCallStackJson("");
			}
			impl.setJspPath(request.getServletPath());
			// Sizing is applied before genHTML, which writes the content width and height into the
			// panel style.
			if(getParent() ==null)
			{
				impl.handleWidth(containerWidth);
				impl.handleHeight(containerHeight);
				pageContext.getOut().print("<!--% "+request.getServletPath()+"%-->");
				pageContext.getOut().print(impl.genHTML());
				// The component script and the after-init script go into separate deferred blocks;
				// deferred scripts run in document order, so the after-init code runs after the
				// panel is constructed.
				pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
				pageContext.getOut().print(impl.genJS());
				pageContext.getOut().print("</script>");
				pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().print(impl.genAfterInitJS());//生成afterInitFun
				pageContext.getOut().print("</script>");
			}
			else
			{
				// The enclosing tag must implement MUISTagI, otherwise the cast throws
				// ClassCastException.
				MUISTagI parent = (MUISTagI)getParent();
				parent.addChild(impl);
			}
			// Called here as well as by the container, so fields are cleared right after each use.
			release(); 
		}
		catch (IOException e)
		{
			// Only IOException is caught here; JspExceptions from the validation checks propagate
			// unchanged.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
		
		return BodyTag.EVAL_PAGE;
	}
	
	
	/**
	 * @throws JspException
	 * 检查Body标签中的ResTitle标签
	 */
	private void checkMUIResTitle() throws JspException{
		// instanceof also counts subclasses of MUIResTitleTagImpl.
		List<MUISImpl> childs = getChildren();
		int resTitleNum = 0;
		for(MUISImpl child : childs)
		{
			if(child instanceof MUIResTitleTagImpl){
				resTitleNum++;
			}
		}
		if(resTitleNum>1){
			throw new JspException("Response中只能配置一个ResTitle标签！请检查。");
		}
		
	}
	@Override
	public void release()
	{
		super.release();
		backgroundImage= null;
		backgroundColor= null;
		backgroundSize=null;

		impl = null;
		
		containerWidth = -1;
		containerHeight = -1;
		
		domID=null;
	}

	@Override
	public void addChild(MUISImpl pImpl) throws JspException
	{
		impl.addChild(pImpl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundSize(String backgroundSize)
	{
		this.backgroundSize = backgroundSize;
	}
}
