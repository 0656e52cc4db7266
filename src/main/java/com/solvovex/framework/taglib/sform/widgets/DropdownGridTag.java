/*
 * JSP tag for a dropdown grid input field. It collects its attributes through setters, creates a
 * DropdownGridTagImpl and DOM id in doStartTag, and normalises colspan there. doEndTag then copies
 * every attribute into that impl and hands it to the enclosing STagI parent. doEndTag relies on
 * doStartTag having created the impl, and release afterwards clears the tag for reuse.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DropdownGridTag  extends BodyTagSupport implements STagI
{

	private static final long serialVersionUID = 1L;

	private String fillMapping = null;

	private String jsAfterFill = null;

	private String align;

	private String fontColor;

	private boolean bold;

	private String backgroundColor;

	private boolean underline;

	private boolean oblique;

	private String value;

	private String onclick;

	private String onkeydown;

	private String ondblclick;

	private String labelValue;

	private boolean hidden;

	private boolean required;

	private boolean readonly;

	private int colspan;

	private boolean nextTagFollowed;

	private boolean widthFixed;

	private int width;

	private String title;

	private String name;

	private String domID = null;

	private String ddgridDataName;
	
	private String visiableColNames;
	
	private String searchableColNames;
	
	private String widthConfig;
	
	private String patentId;
	
	private String invalideMessage;
	
	/**
	 * Created in doStartTag. After doEndTag, the parent keeps it and this field is cleared.
	 */
	private DropdownGridTagImpl impl = null;

	/**
	 * String grid settings start as "" rather than null; release restores the same values for the
	 * ones it resets.
	 */
	public DropdownGridTag()
	{
		align = null;
		fontColor = null;
		bold = false;
		backgroundColor = null;
		underline = false;
		oblique = false;
		value = null;
		onclick = null;
		onkeydown = null;
		ondblclick = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		ddgridDataName = null;
		visiableColNames = "";
		searchableColNames="";
		widthConfig="";
		patentId="";
	}

	public int doStartTag() throws JspException
	{
		// A fresh UUID per start keeps ids distinct even when one tag instance is reused.
		this.domID = "__dw_sform_lovInput_"+StringUtil.getUUID();
		this.impl = new DropdownGridTagImpl();

		// An unset or non-positive colspan defaults to 2 with a label, otherwise 1. Example:
		// labelValue "Name", colspan 0 gives 2.
		if (this.colspan <= 0)
		{
			if (labelValue == null)// 有标签，默认colspan为2，否则为1
			{
				this.colspan = 1;
			}
			else
			{
				this.colspan = 2;
			}
		}

		// An explicit colspan of 1 with a label fails here.
		if (labelValue != null && colspan <= 1)
		{
			throw new JspException("标签【" + name
					+ "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan
					+ "】,请检查!");
		}

		// Hidden fields end with colspan 0, but only after the label check has passed.
		if(this.hidden)
		{
			this.colspan = 0;
		}
		
	    // The label is resolved after validation; the checks above use the raw attribute.
	    this.labelValue=LabelValueUtil.getLabelValue(labelValue);
		return BodyTag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		this.impl.setAlign(this.align);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setBold(this.bold);
		this.impl.setColspan(this.colspan);
		this.impl.setDomID(this.domID);
		this.impl.setFontColor(this.fontColor);
		this.impl.setHidden(this.hidden);
		this.impl.setLabelValue(this.labelValue);
		this.impl.setName(this.name);
		this.impl.setNextTagFollowed(this.nextTagFollowed);
		this.impl.setOblique(this.oblique);
		this.impl.setOnclick(this.onclick);
		this.impl.setOndblclick(this.ondblclick);
		this.impl.setOnkeydown(this.onkeydown);
		this.impl.setReadonly(this.readonly);
		this.impl.setRequired(this.required);
		this.impl.setTitle(this.title);
		this.impl.setUnderline(this.underline);
		this.impl.setValue(this.value);
		this.impl.setWidth(this.width);
		this.impl.setWidthFixed(this.widthFixed);
		this.impl.setFillMapping(this.fillMapping);
		this.impl.setJsAfterFill(this.jsAfterFill);
		this.impl.setDdgridDataName(this.ddgridDataName);
		this.impl.setVisiableColNames(this.visiableColNames);
		this.impl.setSearchableColNames(this.searchableColNames);
		this.impl.setWidthConfig(this.widthConfig);
		this.impl.setPatentId(this.patentId);
		this.impl.setInvalideMessage(this.invalideMessage);
		
		// A missing parent throws JspException; a parent that is not an STagI fails the cast.
		STagI parent = (STagI) this.getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);

		// 把自己release掉
		this.release();
		return super.doEndTag();
	}

	// 释放自己：需要将父类中的属性及子类中的属性全部重置
	public void release()
	{
		// Resets the attributes listed here to their constructor defaults, so a pooled instance
		// starts the next use clean.
		super.release();
		this.fillMapping = null;
		this.jsAfterFill = null;
		this.domID = null;
		this.impl = null;
		this.align = null;
		this.fontColor = null;
		this.bold = false;
		this.backgroundColor = null;
		this.underline = false;
		this.oblique = false;
		this.value = null;
		this.onclick = null;
		this.onkeydown = null;
		this.ondblclick = null;
		this.labelValue = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.colspan = 0;
		this.nextTagFollowed = false;
		this.widthFixed = false;
		this.width = 0;
		this.title = null;
		this.name = null;
		this.ddgridDataName = null;
		this.visiableColNames = "";
		this.searchableColNames="";
		this.widthConfig="";
	}

	/**
	 * Leaf tag: it ignores children and reports none.
	 */
	public void addChild(SImpl impl) throws JspException
	{
	}
	
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}

	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDdgridDataName()
	{
		return ddgridDataName;
	}

	public void setDdgridDataName(String ddgridDataName)
	{
		this.ddgridDataName = ddgridDataName;
	}

	public String getVisiableColNames()
	{
		return visiableColNames;
	}

	public void setVisiableColNames(String visiableColNames)
	{
		this.visiableColNames = visiableColNames;
	}
	
	public String getSearchableColNames()
	{
		return searchableColNames;
	}

	public void setSearchableColNames(String searchableColNames)
	{
		this.searchableColNames = searchableColNames;
	}

	public boolean isWidthFixed()
	{
		return widthFixed;
	}

	public String getWidthConfig()
	{
		return widthConfig;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}

	public String getPatentId()
	{
		return patentId;
	}

	public void setPatentId(String patentId)
	{
		this.patentId = patentId;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}
}
