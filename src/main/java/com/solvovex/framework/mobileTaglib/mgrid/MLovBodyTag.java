/*
 * JSP tag handler for the body of a list-of-values page. It builds an MLovBodyTagImpl, can add a
 * centred confirm button bar, and then either renders the whole body itself or hands it to an
 * enclosing tag. With no parent tag it acts as the top-level body: doStartTag reads the container
 * size from the _width and _height request parameters, and doEndTag lays out the impl and writes
 * its HTML, its script and its after-init script. When nested, the impl is passed to the parent
 * through MTagI.addChild. Child tags attach through addChild while the impl exists, between
 * doStartTag and release.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.widgets.MButtonTag;
import com.solvovex.framework.mobileTaglib.mform.widgets.MButtonsTag;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLovBodyTag extends BodyTagSupport implements MTagI
{

    private static final long serialVersionUID = 1L;
    private MLovBodyTagImpl impl=null;
    private boolean haveLovButtons=true;
    private String returnAction=null;
    private String dataWindowName=null;
    /**
     * Set only through setDataWindowDataSource and passed to the impl as its LOV data store.
     */
    private DataStore dataWindowDataSource=null;
    private MGridTagImpl lovImpl=null;
    /**
     * -1 means not read; a real size is filled in only for a top-level body.
     */
    private int containerWidth=-1;
    private int containerHeight=-1;   
    private String domID=null;
    private String autoFillCondition=null;
    public MLovBodyTag(){
        super();
        impl=null;
        haveLovButtons=true;
        returnAction=null;
        dataWindowName=null;
        dataWindowDataSource=null;
        lovImpl=null;
        containerWidth=-1;
        containerHeight=-1;
        domID=null;
        autoFillCondition=null;
    }
    public int doStartTag() throws JspException
    {
        try
        {
            impl=new MLovBodyTagImpl();            
            domID=StringUtil.getUUID();
            // Each start tag gets new ids. The return action is "mlovbody_" plus a UUID, and the
            // confirm button's onclick calls it with no arguments.
            returnAction="mlovbody_"+StringUtil.getUUID();        
            // A body with no enclosing tag is treated as the top-level tag and must be told its
            // container size.
            if(getParent()==null)
            {
                //如果不在其他Tag内部，则认为是顶层Tag，尝试获取校准参数
                String containerWidthInReq=pageContext.getRequest().getParameter("_width");
                String containerHeightInReq=pageContext.getRequest().getParameter("_height");
                // Both parameters must be present and non-empty. A non-numeric value such as "abc"
                // makes parseInt throw, and the catch below turns that into a JspException.
                if(containerWidthInReq==null || "".equals(containerWidthInReq) || containerHeightInReq==null || "".equals(containerHeightInReq))
                {
                    throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
                }
                containerWidth=Integer.parseInt(containerWidthInReq);
                containerHeight=Integer.parseInt(containerHeightInReq);
            }                
            return BodyTagSupport.EVAL_BODY_INCLUDE;
        }
        catch(Exception e)
        {
            // Every failure, including the JspException thrown above, goes to JspExceptionHandler
            // with the page context first and is then rethrown wrapped.
            JspExceptionHandler.HandleJspException(pageContext,e);
            throw new JspException(e);
        }
    }

    public int doEndTag() throws JspException
    {
        try
        {
            // findAttribute searches page, request, session and application scope in turn; an
            // absent attribute gives null query parameters.
            impl.setQueryParamsDO((DataObject)pageContext.findAttribute("__jsp_custom_para"));
            impl.setHaveLovButtons(haveLovButtons);
            impl.setLovDS(dataWindowDataSource);
            impl.setDataWindowName(dataWindowName);
            impl.setReturnAction(returnAction);
            impl.setDomID(domID);        
            impl.setAutoFillCondition(autoFillCondition);
            impl.setLovImpl(lovImpl);
            if(haveLovButtons)
            {
                // The button bar and its button are driven through the tag lifecycle by hand. The
                // page context and parent are set before the start calls, and the button's parent
                // is the bar, which in turn has this tag as its parent.
                MButtonsTag mbtns=new MButtonsTag();
                mbtns.setPageContext(pageContext);
                mbtns.setParent(this);
                mbtns.setName("lovButtons");
                mbtns.setAlign("center");
                mbtns.doStartTag();
                mbtns.doInitBody();
                MButtonTag mbtn=new MButtonTag();
                mbtn.setName("lov_Button");
                mbtn.setTitle("确定");
                mbtn.setValue("确定");
                mbtn.setOnclick(returnAction+"();");
                mbtn.setParent(mbtns);
                mbtn.setPageContext(pageContext);
                mbtn.doInitBody();
                mbtn.doStartTag();    
                mbtn.doAfterBody();
                mbtn.doEndTag();  
                mbtns.doAfterBody();
                mbtns.doEndTag();
            }
            // These modes are set before the layout calls below, which run only for a top-level
            // body.
            impl.setTagType(0);
            impl.setHeightMode(2);
            impl.setWidthMode(2);
            if(getParent()==null)
            {
                // Layout uses the container size read from the request in doStartTag.
                impl.handleWidth(containerWidth);
                impl.handleHeight(containerHeight);
                
                HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
                // When the request carries a trace string, it is written as an HTML comment before
                // the body markup.
                if(request.getAttribute("__requestTraceStr__")!=null)
                {
                     pageContext.getOut().print("<!--# "+request.getAttribute("__requestTraceStr__")+"#-->");
                     impl.setCallStackJson((String)request.getAttribute("__requestTraceStr__"));
                     impl.setCallStackJson("");
                }
                else
                {
                    impl.setCallStackJson("");
                }
                // The servlet path is recorded on the impl and also emitted as an HTML comment
                // ahead of the markup.
                impl.setJspPath(request.getServletPath());
                pageContext.getOut().print("<!--% "+request.getServletPath()+"%-->");                
                // Output order is the markup, then the impl's script in a deferred block marked
                // with _taglib_js_fragment, then the after-init script in a second deferred block.
                pageContext.getOut().print(impl.genHTML());
                pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");                
                pageContext.getOut().print(impl.genJS());
                pageContext.getOut().print("</script>");
                pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");                
                pageContext.getOut().print(impl.genAfterInitJS());
                pageContext.getOut().print("</script>");

            } 
            else
            {
                // The parent must implement MTagI; otherwise the cast fails, and the catch wraps
                // the error.
                MTagI parent=(MTagI)getParent();
                parent.addChild(impl);
            }
            // Reached only on success; the handler is reset for reuse.
            release();
            return BodyTagSupport.EVAL_PAGE;
        }
        catch(Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext,e);
            throw new JspException(e);
        }
    }

    /**
     * Restores every field to its constructor default, including -1 for both container sizes.
     */
    public void release()
    {
        super.release();
        impl=null;
        haveLovButtons=true;
        returnAction=null;
        dataWindowName=null;
        containerWidth=-1;
        containerHeight=-1;        
        domID=null;
        autoFillCondition=null;
        dataWindowDataSource=null;
        lovImpl=null;
    }
    public void addChild(MImpl impl) throws JspException
    {
        this.impl.addChild(impl);        
    }
    public List<MImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }
    /**
     * Returns the generated function name, or null outside the span between doStartTag and
     * release.
     */
    public String getReturnAction()
    {
        return returnAction;
    }
    public void setHaveLovButtons(boolean haveLovButtons)
    {
        this.haveLovButtons=haveLovButtons;
    }
    public boolean isHaveLovButtons()
    {
        return this.haveLovButtons;
    }
    public void setDataWindowName(String dataWindowName)
    {
        this.dataWindowName=dataWindowName;
    }
    public void setAutoFillCondition(String autoFillCondition) {
        this.autoFillCondition = autoFillCondition;
    }

    public void setDataWindowDataSource(DataStore dataWindowDataSource)
    {
        this.dataWindowDataSource=dataWindowDataSource;
    }
    public void setLovImpl(MGridTagImpl lovImpl)
    {
        this.lovImpl=lovImpl;
    }

}
