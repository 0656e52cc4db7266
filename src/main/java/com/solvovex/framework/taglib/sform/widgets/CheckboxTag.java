/*
 * Builds a checkbox form widget from a JSP tag. doStartTag gives it a unique DOM id, creates a
 * fresh CheckboxTagImpl and settles colspan and labelValue. doEndTag copies every attribute onto
 * that impl and derives its label:content width scale from the enclosing FormTag, either directly
 * or through a CollapsibleBlockTag. It then hands the impl to the parent tag. The tag instance
 * holds state only between those two calls, and release, called at the end of doEndTag, clears it
 * so a reused instance starts again from the defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 复选框标签。
 */
public class CheckboxTag extends BodyTagSupport implements STagI
{
    private final static long serialVersionUID = 1L;
    
    /**
     * Sets the same defaults that release restores, so a new instance and a released one start
     * alike.
     */
    public CheckboxTag() 
    {   
        impl = null;
        colspan = 0;
        nextTagFollowed = false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
    }
	
	/**
	 * Runs before the body; the impl is created here so that it already exists when doEndTag fills
	 * it.
	 */
	public int doStartTag() throws JspException
	{
	    // 元素有唯一性
	    domID = "__dw_sform_checkbox_"
			+ StringUtil.getUUID();
		
		// 建立实现类
		impl = new CheckboxTagImpl();
	    
		// Under the ext theme labelValue passes through LabelValueUtil before the colspan checks
		// below, so those checks see the converted value; the default theme converts it only after
		// them.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		// An unset or non-positive colspan defaults to 1 for a bare checkbox and to 2 when a label
		// is present, one cell for the label and one for the box.
		if (this.colspan <= 0) {
   	        if (this.labelValue == null)
   	            this.colspan = 1;
   	        else this.colspan = 2;
    	}
        
        // A label needs at least two cells: colspan=1 with a label throws here, while the same
        // label with colspan left unset has just become 2 and passes.
        if ((this.labelValue != null) && (this.colspan <= 1)) {
            throw new JspException("标签【" + this.name
                + "】配置了labelValue时，colspan属性必须大于1，" + "当前colspan值为【"
                + this.colspan + "】," + "请检查!");
        }
        
        // A hidden checkbox occupies no columns, whatever colspan was set to or defaulted to.
        if (hidden)
			colspan = 0;
        
		// 尝试解析labelValue
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			labelValue = LabelValueUtil.getLabelValue(labelValue);	
		
		// The body is written straight to the output with no buffering.
		return EVAL_BODY_INCLUDE;
	}
    
	/**
	 * Relies on doStartTag having run first, since it fills the impl created there before choosing
	 * its width scale and attaching it to the parent.
	 */
	public int doEndTag() throws JspException
	{
	    /*********设置Impl属性*********/
    	impl.setColspan(this.colspan);
    	impl.setName(this.name);
    	impl.setNextTagFollowed(this.nextTagFollowed);
    	impl.setTitle(this.title);
    	impl.setValue(this.value);
    	impl.setWidth(this.width);
    	impl.setWidthFixed(this.widthFixed);
    	impl.setRequired(this.required);
    	impl.setHidden(this.hidden);
    	impl.setLabelValue(this.labelValue);
    	impl.setReadonly(this.readonly);
    	impl.setDomID(this.domID);
    	impl.setOnblur(this.onblur);
        impl.setOnchange(this.onchange);
        impl.setOnclick(this.onclick);
        impl.setOndblclick(this.ondblclick);
        impl.setOnfocus(this.onfocus);
        impl.setOnkeydown(this.onkeydown);
        impl.setInvalideMessage(this.invalideMessage);
        
		// 根据父标签或爷爷标签的宽度比例计算本标签的宽度比例
		/*********获取父标签以及爷爷标签*********/
    	STagI sTagParent = (STagI)getParent();
    	
    	// getParent returns null when the tag is not nested in another tag, which is reported as a
    	// missing body tag; any enclosing tag must implement STagI for the cast.
    	if(sTagParent == null)
    		throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
    	
    	// Width scales are derived only when there is a label; a checkbox without labelValue
    	// always gets the fixed "1:2" from the last branch.
    	if (sTagParent instanceof FormTag 
    			&& labelValue != null) 
    	{
        	if (!hidden) {
        		// The form's widthScale must be "label:content" with an integer on each side of
        		// the colon, otherwise the split or parse below fails.
        		String widthScale = ((FormTag) sTagParent).getWidthScale();
        		int defaultLabelWeight = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
        		int defaultContentWeight = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
        		// Spreads the form's per-pair weight over colspan and keeps the label at its
        		// default weight, giving the rest to the content; form "1:2" with colspan 4 gives
        		// (1+2)*4/2.0-1 = 5.
        		double defaultContentWeightCount = (defaultLabelWeight+defaultContentWeight)*colspan/2.0 - defaultLabelWeight;
        		
        		// Doubling both sides keeps the ratio and removes the .5 that an odd colspan
        		// leaves before the int cast: "1:2" with colspan 4 yields "2:10", and with colspan
        		// 3 it gives 3.5, so "2:7".
        		defaultLabelWeight = defaultLabelWeight * 2;
        		defaultContentWeightCount = defaultContentWeightCount * 2;
        		impl.setWidthScale(defaultLabelWeight + ":" + (int)defaultContentWeightCount);
        	} 
        	else {
        		// A hidden checkbox takes the form's scale unchanged, since its colspan was forced
        		// to 0.
        		impl.setWidthScale(((FormTag)sTagParent).getWidthScale());
        	}
        	// The form's own scale is passed along as well, whether the checkbox is visible or
        	// hidden.
        	impl.setFormWidthScale(((FormTag)sTagParent).getWidthScale());
        }
    	else if((sTagParent instanceof CollapsibleBlockTag) 
    			&& labelValue != null){
    		// Inside a collapsible block the width comes from the block's parent, which must be
    		// the FormTag for the same calculation to apply.
    		STagI sTagGrandParent = (STagI)((CollapsibleBlockTag) sTagParent).getParent();
    		
    		if(sTagGrandParent == null)
    			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
	    	
	    	if (sTagGrandParent instanceof FormTag) 
	    	{
	        	if (!hidden) {
	        		String widthScale = ((FormTag) sTagGrandParent).getWidthScale();
	        		int defaultLabelWeight = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
	        		int defaultContentWeight = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
	        		double defaultContentWeightCount = (defaultLabelWeight+defaultContentWeight)*colspan/2.0 - defaultLabelWeight;
	        		
	        		defaultLabelWeight = defaultLabelWeight * 2;
	        		defaultContentWeightCount = defaultContentWeightCount * 2;
	        		impl.setWidthScale(defaultLabelWeight + ":" + (int)defaultContentWeightCount);
	        	} 
	        	else {
	        		impl.setWidthScale(((FormTag)sTagGrandParent).getWidthScale());
	        	}
	        	impl.setFormWidthScale(((FormTag)sTagGrandParent).getWidthScale());
	        }	
	    	else {
        		// A labelled checkbox inside a collapsible block whose parent is not a form falls
        		// back to "1:2".
        		impl.setWidthScale("1:2");
	    	}
        }
	    else {
    		impl.setWidthScale("1:2");
    	}
    	
		/*********附加业务场景标签信息*********/
		impl.attachBizSceneTagInfo(this);
				
		/*********将impl加入父标签*********/
		sTagParent.addChild(impl);
		
		// Clears the instance before returning, so nothing from this use carries into the next use
		// of the same tag object.
		release();
		
    	return super.doEndTag();
	}

	public void release()
	{
		super.release();
		
		value = null;
		required = false;
		hidden = false;
		labelValue = null;
		readonly = false;
		
		domID = null;
		impl = null;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name= null;
	}
    
    /**
     * A checkbox takes no child widgets: anything added is dropped, and getChildren returns null
     * rather than an empty list, so callers cannot iterate it.
     */
    public void addChild(SImpl impl) throws JspException
    {
    	return;
    }

    public List<SImpl> getChildren() throws JspException
    {
    	return null;
    }
	
    public void setValue(String value)
    {
        this.value = value;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setImpl(CheckboxTagImpl impl)
    {
        this.impl = impl;
    }

    @BizSceneTagAttr
    private String value = null;
    @BizSceneTagAttr
    private boolean required = false;
    @BizSceneTagAttr
	private boolean hidden = false;
    @BizSceneTagAttr
	private String labelValue = null;
    @BizSceneTagAttr
	private boolean readonly = false;
    @BizSceneTagAttr
    private String invalideMessage;
    @BizSceneTagAttr
    private String onclick;
    @BizSceneTagAttr
    private String onkeydown;
    @BizSceneTagAttr
    private String onchange;
    @BizSceneTagAttr
    private String onblur;
    @BizSceneTagAttr
    private String onfocus;
    @BizSceneTagAttr
    private String ondblclick;
    // 对SImpl的引用
    private CheckboxTagImpl impl = null;
	
	/*********其它封装的Tag常用标签属性start*********/
	@BizSceneTagAttr
	private int colspan = 0;
	
	@BizSceneTagAttr
    private boolean nextTagFollowed = false;
	
	@BizSceneTagAttr
	private boolean widthFixed = false;
	
	@BizSceneTagAttr
	private int width = 0;
	
	@BizSceneTagAttr
	private String title = null;
	
	@BizSceneTagAttr
	private String name = null;
	
	// 提供给标签作为id属性使用
    private String domID = null;

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
	/*********其它封装的Tag常用标签属性end*********/

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }
}
