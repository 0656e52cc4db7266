/*
 * A JSP body tag that builds a single checkbox widget. doStartTag creates a fresh MCheckboxTagImpl
 * and a unique DOM id, and fixes the colspan and label text. doEndTag copies the fields into the
 * impl, registers it with the enclosing MTagI, and resets state through release. The tag accepts
 * no nested widgets: addChild drops them and getChildren returns null.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MCheckboxTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID=1L;
	private String value =null;
	private boolean required =false ;
	private boolean hidden =false ;
	private String labelValue =null;
	
	private String invalidMessage =null;
	
	private boolean readonly=false ;
	
	private String onclick;
	private String onkeydown;
	private String onchange;
	private String onblur;
	private String onfocus;
	private String ondblclick;
	
	private MCheckboxTagImpl impl = null;
	
	/**
	 * Overwritten in doStartTag: 2 normally, 0 when hidden, so setColspan has no lasting effect.
	 */
	private int colspan = 0;
	private boolean nextTagFollowed=false;
	private boolean widthFixed=false;
	private int width=0;
	private String title=null;
	private String name=null;
	/**
	 * Replaced in doStartTag with a prefix plus a UUID, so each rendering gets a distinct id and
	 * setDomID is overridden.
	 */
	private String domID=null;
	
	public MCheckboxTag()
	{
		super();
		impl=null;
		this.colspan = 0;
		this.nextTagFollowed=false;
		this.widthFixed=false;
		this.width=0;
		this.title=null;
		this.name=null;
	}
	
	public int doStartTag() throws JspException
	{
		domID = "__dw_mform_mcheckbox_"+StringUtil.getUUID();
		// A new impl is created each time, so an impl given through setImpl is discarded.
		impl = new MCheckboxTagImpl();
		
		this.colspan = 2;
		if(this.hidden)
			this.colspan = 0;
		// The label passed on is the LabelValueUtil.getLabelValue result, not the raw attribute.
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setColspan(colspan);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setTitle(title);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		
		impl.setRequired(required);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setReadonly(readonly);
		impl.setDomID(domID);
		
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setInvalidMessage(invalidMessage);

        // A parent that is not an MTagI fails this cast; a missing parent gives null and the
        // JspException below.
        MTagI parent = (MTagI)getParent();
        if(parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        parent.addChild(impl);
       
        // release nulls impl and resets the value, flag and layout fields before the superclass
        // end-tag result is returned.
        this.release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		value =null;
		required=false;
		hidden=false;
		labelValue=null;
		readonly=false;
		domID=null;
		
		impl=null;
		
		this.colspan=0;
		this.nextTagFollowed=false;
		this.widthFixed=false;
		this.width=0;
		this.title=null;
		this.name=null;
	}
	
	public void setValue(String value)
	{
		this.value=value;
	}
	
	public void setRequired(boolean required)
	{
		this.required=required;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}
	
	public void setLabelValue(String labelValue)
	{
		this.labelValue=labelValue;
	}
	
	public void setReadonly(boolean readonly)
	{
		this.readonly=readonly;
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
	
	public void setImpl(MCheckboxTagImpl impl)
	{
		this.impl = impl;
	}

	public void setColspan(int colspan)
	{
		this.colspan=colspan;
	}
	
	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed=nextTagFollowed;
	}
	
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed=widthFixed;
	}
	
	public void setWidth(int width)
	{
		this.width=width;
	}
	
	public void setTitle(String title)
	{
		this.title=title;
	}
	
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setName(String name)
	{
		this.name=name;
	}
	
	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage=invalidMessage;
	}
	/**
	 * Nested children are ignored, since a single checkbox holds no sub-widgets.
	 */
	public void addChild(MImpl impl) throws JspException
	{       
		return;
	}
	
	public List<MImpl> getChildren() throws JspException
	{
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
}
