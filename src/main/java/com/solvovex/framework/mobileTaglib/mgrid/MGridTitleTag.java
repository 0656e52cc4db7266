/*
 * JSP tag handler for a grid title. It collects the text, colour and bold or oblique attributes,
 * gives the title a generated DOM id, and attaches the resulting MGridTitleTagImpl to its
 * enclosing MGridTag. doStartTag creates the impl and the id, and nested tags reach the impl
 * through addChild and getChildren while the body runs. doEndTag copies the attributes, registers
 * the impl as the grid's title and writes its HTML. Because the impl field links these steps,
 * addChild and getChildren work only between doStartTag and the release at the end of doEndTag.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridTitleTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;
    private String value=null;
    private String fontColor=null;
    private String backgroundColor=null;
    /**
     * Titles are bold unless the page sets bold to false; release restores true.
     */
    private boolean bold=true;
    private boolean oblique=false;
    private String domID=null;
    private MGridTitleTagImpl impl=null;
    public MGridTitleTag()
    {
        super();
        value=null;
        fontColor=null;
        backgroundColor=null;
        bold=true;
        oblique=false;
        domID=null;
        impl=null;
    }

    public int doStartTag() throws JspException
    {
        // A fresh UUID on every start tag gives each title use its own DOM id.
        domID=StringUtil.getUUID();
        impl=new MGridTitleTagImpl();
        return BodyTagSupport.EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        try
        {
            impl.setBackgroundColor(backgroundColor);
            impl.setBold(bold);
            impl.setFontColor(fontColor);
            impl.setOblique(oblique);
            impl.setValue(value);
            impl.setDomID(domID);
            // getParent returns the immediately enclosing tag, so a title wrapped in any other tag
            // inside the grid throws. The title is stored on the grid before its HTML is written.
            if(this.getParent() instanceof MGridTag)
            {
                MGridTag gTag=(MGridTag)getParent();
                gTag.setTitle(impl);
                // The page receives whatever genHTML returns; for MGridTitleTagImpl that is an
                // empty string, so no markup is added here.
                pageContext.getOut().write(impl.genHTML());
            }
            else
               throw new JspException("<gridTitle value=\""+value+"\" ....>必须直接嵌套在<grid>标签中使用！请检查JSP代码!");
            
        } catch(IOException e)
        {
                // Write failures from the page writer are wrapped in a JspException.
                throw new JspException(e);
            } 
            // This is reached only when no exception was thrown, and it clears the fields and
            // drops the impl.
            release();
        return super.doEndTag();
    }

    public void release()
    {
        super.release();
        value=null;
        fontColor=null;
        backgroundColor=null;
        bold=true;
        oblique=false;
        domID=null;
        impl=null;
    }

   


    /**
     * Returns null, not an empty list.
     */
    public List<MFormElementImplI> getChildTag()
    {
        return null;
    }


    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor=backgroundColor;
    }


    public void setFontColor(String fontColor)
    {
        this.fontColor=fontColor;
    }


    public void setBold(boolean bold)
    {
        this.bold=bold;
    }


    public void setOblique(boolean oblique)
    {
        this.oblique=oblique;
    }


    public void setValue(String value)
    {
        this.value=value;
    }


    public void addChild(MImpl impl) throws JspException
    {
        // This delegates to the impl, which is null before doStartTag and after release, so a call
        // outside that window fails with a NullPointerException.
        this.impl.addChild(impl);        
    }


    public List<MImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }


}
