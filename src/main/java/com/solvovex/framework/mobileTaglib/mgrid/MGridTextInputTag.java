/*
 * JSP tag handler that turns a text-input grid column's attributes into an MGridTextInputTagImpl
 * and registers it with the enclosing MGridColumnsTag. doStartTag creates the impl and normalizes
 * dataType to string, number or date. It also fills default alignments and masks for that type and
 * rejects an empty name or an actionAfterBatchSet containing a parenthesis. doEndTag copies the
 * normalized attributes, including those inherited from MGridTextElement, onto the impl, hands it
 * to the parent and then resets the handler through release. The impl field carries state between
 * the two callbacks, so doEndTag depends on doStartTag having run first.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

public class MGridTextInputTag extends MGridTextElement
{
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to string, which gives left alignment and no default mask; release restores this
     * default because a JSP container may reuse handler instances.
     */
    private String dataType="string";
    private String mask;
    /**
     * Defaults to true and is reset to true by release.
     */
    private boolean zeroDisplayAs0=true;
    private String sourceType=null;
    private String sourceMask=null;
    private MGridTextInputTagImpl impl=null;
    private String tabFn=null;
    public MGridTextInputTag()
    {
        super();
        sourceType=null;
        mask=null;
        impl=null;
        tabFn=null;
    }

    public int doStartTag() throws JspException
    {        
        // A new impl is created on every start tag, so each tag use hands its own column object to
        // the parent.
        impl=new MGridTextInputTagImpl();
        // Matching ignores case and the value is rewritten to lower case, so "DATE" reaches the
        // impl as "date". Alignments only default when null, while the mask also defaults when
        // empty: for example, mask="" with dataType="number" becomes ###,###.00.
        if("date".equalsIgnoreCase(dataType))
        {
            dataType="date";
            bodyAlign=(bodyAlign==null)?"center":bodyAlign;
            tailAlign=(tailAlign==null)?"center":tailAlign;
            mask=(mask==null || "".equals(mask))?"yyyy-MM-dd":mask;            
        }
        else if("number".equalsIgnoreCase(dataType))
        {
            dataType="number";
            bodyAlign=(bodyAlign==null)?"right":bodyAlign;
            tailAlign=(tailAlign==null)?"right":tailAlign;
            mask=(mask==null || "".equals(mask))?"###,###.00":mask;            
        }
        else if("string".equalsIgnoreCase(dataType))
        {
            // The string branch sets no mask, so mask stays whatever the page set, possibly null.
            dataType="string";
            bodyAlign=(bodyAlign==null)?"left":bodyAlign;
            tailAlign=(tailAlign==null)?"left":tailAlign;                        
        }
        else
        {
            // Any other value lands here, including a null dataType, because
            // equalsIgnoreCase(null) returns false; the message names the tag and the rejected
            // value.
            throw new JspException("textInput标签【"+name+"】的dataType属性值【"+dataType+"】非法,可选值为【string、number、date】!");
        }
        // An absent head becomes an empty string, so the impl receives "" rather than null.
        if(head==null){head="";}
        // This check runs after the dataType check, so a tag with both a bad dataType and an empty
        // name reports the dataType error.
        if(name==null || "".equals(name))
        {
            throw new JspException("GridTextInput标签的name属性不能为空，请检查!");
        }
        // The attribute must be a bare function name: "refresh" passes, while "refresh()" throws.
        if(actionAfterBatchSet!=null && actionAfterBatchSet.indexOf("(")!=-1)
        {
            throw new JspException("GridTextInput标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
        }
        // Nested content is evaluated and written directly to the page.
        return MGridTextInputTag.EVAL_BODY_INCLUDE;
    }
    public int doEndTag() throws JspException
    {
        impl.setBodyAlign(bodyAlign);
        impl.setDataType(dataType);
        impl.setZeroDisplayAs0(zeroDisplayAs0);
        impl.setHead(head);
        impl.setHidden(hidden);
        impl.setMask(mask);
        impl.setName(name);
        impl.setOnblur(onblur);
        impl.setOnchange(onchange);
        impl.setOnclick(onclick);
        impl.setOndblclick(ondblclick);
        impl.setOnfocus(onfocus);
        impl.setOnkeydown(onkeydown);
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setSourceMask(sourceMask);
        impl.setSourceType(sourceType);
        impl.setTail(tail);
        impl.setTailAlign(tailAlign);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setBodyBold(bodyBold);
        impl.setBodyFontColor(bodyFontColor);
        impl.setBodyOblique(bodyOblique);
        impl.setHeadBold(headBold);
        impl.setHeadFontColor(headFontColor);
        impl.setHeadOblique(headOblique);
        impl.setTailBold(tailBold);
        impl.setTailFontColor(tailFontColor);
        impl.setTailOblique(tailOblique);
        impl.setBatchSet(batchSet);
        impl.setActionAfterBatchSet(actionAfterBatchSet);
        impl.setMaxLength(maxLength);
        impl.setTabFn(tabFn);
        // Only an immediately enclosing MGridColumnsTag is accepted; any other parent, or none,
        // throws with the tag's name. On success the impl is registered and the fields are cleared
        // before the superclass end handling runs.
        if(getParent() instanceof MGridColumnsTag)
        {
            MGridColumnsTag gt=(MGridColumnsTag)getParent();
            gt.addColumn(impl); 
            release();
            return super.doEndTag();
        }
        throw new JspException("名称为【"+name+"】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
    }

    /**
     * Resets the fields of this class to their constructor defaults after the superclass reset:
     * dataType to "string", zeroDisplayAs0 to true, and the rest to null.
     */
    public void release()
    {
        super.release();
        dataType="string";
        zeroDisplayAs0=true;
        sourceMask=null;
        sourceType=null;
        mask=null;
        impl=null;
        tabFn=null;
    }
    public void setDataType(String dataType)
    {
        this.dataType=dataType;
    }

    public void setMask(String mask)
    {
        this.mask=mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0)
    {
        this.zeroDisplayAs0=zeroDisplayAs0;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType=sourceType;
    }

    public void setSourceMask(String sourceMask)
    {
        this.sourceMask=sourceMask;
    }

    /**
     * doStartTag replaces whatever impl is set here, so a value set before the start tag is
     * discarded.
     */
    public void setImpl(MGridTextInputTagImpl impl)
    {
        this.impl=impl;
    }

    public void setTabFn(String tabFn){
        this.tabFn=tabFn;
    }
}
