/*
 * JSP body tag that lays out a lookup-list panel and gathers the components nested inside it.
 * doStartTag creates a fresh LovBodyTagImpl, a random DOM id and a random JavaScript function
 * name, and reads the container size from the request when the tag has no enclosing tag. Nested
 * tags attach their impls through addChild, and a nested LovTableTag passes back its grid name,
 * data store and impl through the setters before this tag's doEndTag runs. doEndTag copies that
 * state onto the impl and optionally adds a confirm-button bar. It then either prints the HTML and
 * scripts itself (top level) or hands the impl to its parent STagI, and finally clears every field
 * through release.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TitleButtonsTag;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LovBodyTag extends BodyTagSupport implements STagI{
	private static final long serialVersionUID = 1L;

	/**
	 * Created in doStartTag and nulled by release at the end of doEndTag; addChild and getChildren
	 * dereference it, so they only work while the tag body is being processed.
	 */
	private LovBodyTagImpl impl=null;
    private boolean haveLovButtons = true;
    /**
     * "lovbody_" plus a UUID; genJS defines a global window function under this name, which the
     * confirm button and LovTableTag's double-click both call.
     */
    private String returnAction = null;
    private String dataWindowName = null;
    private DataStore dataWindowDataSource = null;
    private GridTagImpl lovImpl = null;
    
    /**
     * -1 means "not read"; the real values are only filled in for a top-level tag, which is also
     * the only case that passes them to the impl.
     */
    private int containerWidth = -1;
    private int containerHeight = -1;

    private String domID = null;
    
    private String autoFillCondition = null;

    public int doStartTag() throws JspException {
    	try{
	    	impl = new LovBodyTagImpl();
	    	domID = StringUtil.getUUID();
	    	returnAction = "lovbody_"+StringUtil.getUUID();
	    	
	    	
	    	// Only a tag without an enclosing tag sizes itself from the request; both _width and
	    	// _height must be present and non-empty, and a non-numeric value makes parseInt throw,
	    	// which the catch below turns into a JspException.
	    	if(getParent()==null){//获取LovBody的宽、高参数
		    	String containerWidthInReq = ((HttpServletRequest)this.pageContext.getRequest()).getParameter("_width");
		    	String containerHeightInReq = ((HttpServletRequest)this.pageContext.getRequest()).getParameter("_height");
		    	if(containerWidthInReq==null||"".equals(containerWidthInReq)||
		    			containerHeightInReq==null||"".equals(containerHeightInReq)){
		    		throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
		    	}
		    	
		    	containerWidth = Integer.parseInt(containerWidthInReq);
		    	containerHeight = Integer.parseInt(containerHeightInReq);	    		
	    	}
	    	return EVAL_BODY_INCLUDE;
    	} catch (Exception e) {
			// The handler sees the original exception first; the rethrow then wraps it so the JSP
			// engine still aborts the tag.
			JspExceptionHandler.HandleJspException(pageContext,e);
    		throw new JspException(e);
		} 
    }

	public int doEndTag() throws JspException {
		try{
			//获取用户自定义参数
			impl.setQueryParamsDO((DataObject)this.pageContext.findAttribute("__jsp_custom_para"));
			impl.setHaveLovButtons(this.haveLovButtons);
			impl.setLovDS(this.dataWindowDataSource);
			impl.setDataWindowName(this.dataWindowName);
			impl.setReturnAction(this.returnAction);
			impl.setDomID(this.domID);
			impl.setAutoFillCondition(this.autoFillCondition);
			impl.setLovImpl(this.lovImpl);
			
			// The button bar is driven by hand with this tag as its parent, so its output exists
			// before the impl renders further down.
			if(haveLovButtons){
				TitleButtonsTag titleButtonsTag = new TitleButtonsTag();
				titleButtonsTag.setPageContext(pageContext);
				titleButtonsTag.setParent(this);
				titleButtonsTag.setName("lovButtons");
				titleButtonsTag.doStartTag();
				titleButtonsTag.doInitBody();
					//在titleButton之间嵌入一简单button
					PicButtonTag selectButton = new PicButtonTag();
					selectButton.setName("lov_Button");
					selectButton.setTitle("确定");
					selectButton.setIconId("tag_lov_check");
					// Clicking "确定" calls the window function that genJS defines under
					// returnAction, so both share the same confirm logic.
					selectButton.setOnclick(this.returnAction+"();");
					selectButton.setParent(titleButtonsTag);
					selectButton.setPageContext(pageContext);
					selectButton.doInitBody();
					selectButton.doStartTag();
					selectButton.doAfterBody();
					selectButton.doEndTag();
				titleButtonsTag.doAfterBody();
				titleButtonsTag.doEndTag();
			}
			impl.setTagType(0);//非grid,list,区块嵌套时一律参数为0
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			// Top-level path: size the impl from the request values, emit trace comments, then the
			// HTML, the fragment script and the after-init script.
			if(getParent()==null){
				impl.handleWidth(containerWidth);
				impl.handleHeight(containerHeight);
				
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				// When a trace string exists it is echoed as an HTML comment and stored for the
				// hidden trace div; otherwise an empty string is stored, so the div never prints
				// "null".
				if(request.getAttribute("__requestTraceStr__")!=null){
					pageContext.getOut().print("<!--# "+request.getAttribute("__requestTraceStr__")+"#-->");
					impl.setCallStackJson((String)request.getAttribute("__requestTraceStr__"));
				}else{
					impl.setCallStackJson("");
				}
				impl.setJspPath(request.getServletPath());
				pageContext.getOut().print("<!--% "+request.getServletPath()+"%-->");
				
				pageContext.getOut().print(impl.genHTML());
				pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
				pageContext.getOut().print(impl.genJS());
				pageContext.getOut().print("</script>");
				
				// Must follow genJS: in the single-row case genJS queues the auto-close script
				// through addAfterInitJS, so calling genAfterInitJS earlier would emit an empty
				// function.
				pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().print(impl.genAfterInitJS());
				pageContext.getOut().print("</script>");
				
			}else{
				// A nested body defers rendering to its parent, which must implement STagI; any
				// other parent type causes a ClassCastException, wrapped by the catch below.
				STagI parent = (STagI) getParent();
				parent.addChild(impl);
			}
			// Resets the instance so a container that reuses tag handlers starts the next use from
			// the defaults; the impl now belongs to the output or to the parent.
			release();
		}catch(Exception e){
			JspExceptionHandler.HandleJspException(pageContext,e);
    		throw new JspException(e);
		}
		return EVAL_PAGE;
	}
	
	/**
	 * 重置标签
	 */
	public void release(){
		// Restores every field to its declared initial value, including haveLovButtons back to
		// true.
		super.release();
		impl=null;
		haveLovButtons=true;
		returnAction=null;
		dataWindowName=null;
		containerWidth=-1;
		containerHeight=-1;
		domID=null;
		autoFillCondition = null;
		dataWindowDataSource = null;
		lovImpl = null;
	}

	/**
	 * Delegates to the impl, so a child's doEndTag must run between this tag's doStartTag and
	 * doEndTag.
	 */
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);		
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	

	/**
	 * Read by LovTableTag.doStartTag; it is already set because the parent's doStartTag runs
	 * before any child tag starts.
	 */
	public String getReturnAction(){
		return returnAction;
	}
	
	public void setHaveLovButtons(boolean haveLovButtons){
		this.haveLovButtons = haveLovButtons;
	}

	public void setDataWindowName(String dataWindowName){
		this.dataWindowName = dataWindowName;
	}
	
	public void setAutoFillCondition(String autoFillCondition) {
		this.autoFillCondition = autoFillCondition;
	}
	/**
	 * 接收Lov对应的DataSource
	 * @param dataWindowDataSource
	 */
	public void setDataWindowDataSource(DataStore dataWindowDataSource){
		this.dataWindowDataSource = dataWindowDataSource;
	}
	
	public void setLovImpl(GridTagImpl lovImpl){
		this.lovImpl = lovImpl;
	}
}
