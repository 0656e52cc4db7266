/*
 * Handles a JSP tag that describes a search input widget together with its lov settings on a
 * mobile form. Attribute setters fill the fields. doStartTag assigns a fresh DOM id, creates an
 * MSearchLovInputTagImpl and fixes the column span. doEndTag copies every field onto the impl,
 * passes it to the enclosing tag through addChild and resets the handler with release. No data is
 * fetched here: the URL, script, search-key and source-key attributes travel to the impl
 * unchanged.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MSearchLovInputTag extends BodyTagSupport implements MTagI
{
	/**
	 * Sets the defaults that release restores: border starts as true and selectionMode as "multi".
	 * Fields not named here, such as maxLength or fillMapping, start from Java's null or 0
	 * defaults.
	 */
	public MSearchLovInputTag()
	{
		align=null;
		fontColor=null;
		bold=false;
        backgroundColor=null;
        underline=false;
        oblique=false;
        border=true;
		value=null;
		onclick=null;
		onkeydown=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		ondblclick=null;
		labelValue=null;
		invalidMessage=null;
		hidden=false;
		required=false;
		readonly=false;
		colspan=0;
		nextTagFollowed=false;
	    widthFixed=false;
	    width=0;
	    title=null;
	    name=null;
		lovJS=null;
		lovUrl=null;
		searchKeys=null;
		leftSourceKey=null;
		rightTopSourceKey=null;
		rightBottomSourceKey=null;
		selectionMode="multi";

	}

	public int doStartTag() throws JspException
	{
		// The UUID suffix gives each input its own DOM id, so several inputs on one page do not
		// clash.
		domID = "__dw_mform_msearchlovInput_"+StringUtil.getUUID();
	  	impl = new MSearchLovInputTagImpl();
	  	// colspan is recomputed for every tag, so setColspan has no lasting effect: it is 2 when
	  	// visible and 0 when hidden.
	  	colspan = 2;
	  	if(hidden)
	  	{
	  		colspan = 0;
	  	}
	  	labelValue = LabelValueUtil.getLabelValue(labelValue);
	    // The body is written to the output directly, not buffered.
	    return BodyTagSupport.EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspException
	{
	    // All fields reach the impl before release below resets them. selectionMode is passed even
	    // when the attribute was never given, so the impl then receives "multi".
	    impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTitle(title);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setFillMapping(fillMapping);
		impl.setMaxLength(maxLength);
		impl.setLovUrl(lovUrl);
		impl.setLovJS(lovJS);
		impl.setJsAfterFill(jsAfterFill);
		impl.setFieldsClearOnChange(fieldsClearOnChange);
		impl.setSearchKeys(searchKeys);
		impl.setSelectionMode(selectionMode);
		impl.setLeftSourceKey(leftSourceKey);
		impl.setRightBottomSourceKey(rightBottomSourceKey);
		impl.setRightTopSourceKey(rightTopSourceKey);
		impl.setInvalidMessage(invalidMessage);
		// getParent's result is cast to MTagI, so the enclosing tag must implement it. With no
		// enclosing tag, the JspException below is raised.
		MTagI parent = (MTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		// Resetting right after use means a reused handler starts from the constructor defaults
		// instead of this tag's attributes.
		this.release();
		return super.doEndTag();
	}

	public void	release()									//释放标签处理器资源
	{
	    	super.release();
			// The fields the constructor leaves to Java defaults are cleared here as well, so
			// every attribute is reset on each use.
			fillMapping=null;
			maxLength=0;
			lovJS=null;
			lovUrl=null;
			jsAfterFill=null;
			fieldsClearOnChange=null;
	    	domID = null;
	    	impl=null;
			align=null;
			fontColor=null;
			bold=false;
	        backgroundColor=null;
	        underline=false;
	        oblique=false;
	        // border and selectionMode go back to true and "multi", matching the constructor, not
	        // to false and null.
	        border=true;
			value=null;
			onclick=null;
			onkeydown=null;
			onchange=null;
			onblur=null;
			onfocus=null;
			ondblclick=null;
			labelValue=null;
			hidden=false;
			required=false;
			readonly=false;
			colspan=0;
			nextTagFollowed=false;
		    widthFixed=false;
		    width=0;
		    title=null;
		    name=null;
			searchKeys=null;
			leftSourceKey=null;
			rightTopSourceKey=null;
			rightBottomSourceKey=null;
			selectionMode="multi";
			invalidMessage=null;
	}

	/**
	 * The input has no child widgets: anything added is dropped, and getChildren returns null.
	 */
	public void addChild(final MImpl impl)	throws JspException
	{
	}
	public List<MImpl> getChildren() throws JspException
	{
		  return null;
	}
	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}
	public void setFieldsClearOnChange(String fieldsClearOnChange) {
		this.fieldsClearOnChange = fieldsClearOnChange;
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
	public void setBorder(boolean border)
	{
		this.border = border;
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
	public void setLovJS(String lovJS)
	{
		this.lovJS = lovJS;
	}
	public void setLovUrl(String lovUrl)
	{
		this.lovUrl = lovUrl;
	}
	public void setSearchKeys(String searchKeys)
	{
		this.searchKeys = searchKeys;
	}
	public void setLeftSourceKey(String leftSourceKey)
	{
		this.leftSourceKey = leftSourceKey;
	}
	public void setRightBottomSourceKey(String rightBottomSourceKey)
	{
		this.rightBottomSourceKey = rightBottomSourceKey;
	}
	public void setRightTopSourceKey(String rightTopSourceKey)
	{
		this.rightTopSourceKey = rightTopSourceKey;
	}
	public void setSelectionMode(String selectionMode)
	{
		this.selectionMode = selectionMode;
	}
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	private	String fillMapping;
	/**
	 * Stays 0 when the attribute is not given.
	 */
	private	int maxLength;
	private	String lovJS;
	private	String lovUrl;
	private	String jsAfterFill;
	private String fieldsClearOnChange;
	private	String domID = null;	//元件的domID
	/**
	 * Created fresh in each doStartTag and handed to the parent in doEndTag.
	 */
	private	MSearchLovInputTagImpl impl=null;
	private	String	align;
	private String fontColor;
	private boolean bold;
	private String backgroundColor;
    private boolean underline;
    private	boolean oblique;
    /**
     * Defaults to true in both the constructor and release.
     */
    private	boolean border;
	private	String	value;
	private	String	onclick;
	private	String	onkeydown;
	private	String	onchange;
	private	String	onblur;
	private	String	onfocus;
	private	String	ondblclick;
	private	String	labelValue;
	private	boolean hidden;
	private	boolean required;
	private	boolean readonly;
	private	int colspan;
	private	boolean nextTagFollowed;
	private	boolean widthFixed;
	private	int	width;
	private	String title;
	private	String name;
	private	String	searchKeys;
	private	String	leftSourceKey;
	private	String	rightTopSourceKey;
	private	String	rightBottomSourceKey;
	/**
	 * Defaults to "multi" rather than null.
	 */
	private String	selectionMode;
	private String  invalidMessage;

	private static final long serialVersionUID = 1L;



}
