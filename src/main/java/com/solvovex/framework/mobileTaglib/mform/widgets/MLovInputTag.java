/*
 * Builds a mobile-form input with a list-of-values lookup from a JSP custom tag. The container
 * calls the setters and then doStartTag, which creates an MLovInputTagImpl, a unique DOM id and
 * the colspan, and resolves labelValue. doEndTag copies every stored attribute into the impl and
 * adds it to the enclosing MTagI tag, then calls release so the tag object returns to its
 * defaults. The impl produces the output; this class only gathers attributes.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLovInputTag extends BodyTagSupport implements MTagI
{

	private static final long serialVersionUID = 1L;

	private String fillMapping = null;

	private int maxLength=0;

	private String lovUrl = null;

	private String lovJS = null;

	private String jsAfterFill = null;

	private String fieldsClearOnChange = null;

	/**
	 * Set in doStartTag; a value given through setDomID before that is overwritten.
	 */
	private String domID = null;

	private MLovInputTagImpl impl = null;

	private String align = null;

	private String fontColor = null;

	private boolean bold = false;

	private String backgroundColor = null;

	private boolean underline = false;

	private boolean oblique = false;

	/**
	 * Defaults to true, and release and the constructor put it back to true, unlike the other
	 * flags.
	 */
	private boolean border = true;

	private String value = null;

	private String onclick = null;

	private String onkeydown = null;

	private String onchange = null;

	private String onblur = null;

	private String onfocus = null;

	private String ondblclick = null;

	private String labelValue = null;

	private String invalidMessage = null;

	private boolean hidden = false;

	private boolean required = false;

	private boolean readonly = false;

	/**
	 * Set in doStartTag after the setters have run, so a colspan attribute has no effect on the
	 * impl.
	 */
	private int colspan = 0;

	private boolean nextTagFollowed = false;

	private boolean widthFixed = false;

	private int width = 0;

	private String title = null;

	private String name = null;
	
	/**
	 * True by default, like border, and reset to true on release.
	 */
	private boolean enterable=true;

	@Override
	public int doStartTag() throws JspException
	{
		// A new UUID on each start keeps element ids unique when the same tag object renders
		// several inputs.
		domID = "__dw_mform_mlovInput_" + StringUtil.getUUID();
		impl = new MLovInputTagImpl();
		// A visible input takes 2 columns and a hidden one 0, so hidden fields use no room in the
		// row.
		colspan = 2;
		if(hidden)
			colspan=0;

		// The label text goes through LabelValueUtil once, at start; the raw value itself is
		// passed to the impl unchanged.
		labelValue = LabelValueUtil.getLabelValue(labelValue);

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// Every attribute is copied here, including the null ones, so the impl sees exactly what
		// the page set, with colspan and domID from doStartTag.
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
		impl.setInvalidMessage(invalidMessage);
		impl.setEnterable(enterable);
		// The enclosing tag must implement MTagI. With no parent, the JspException asks the page
		// author to place a body tag at the top level.
		MTagI parent = (MTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Runs after the impl has been handed to the parent, so clearing impl here does not affect
		// what the parent holds.
		release();

		return super.doEndTag();
	}

	@Override
	public void release()
	{
		// Every field returns to its declared default, including the two true ones, border and
		// enterable. A pooled instance then behaves like a new one.
		super.release();
		fillMapping = null;
		maxLength=0;
		lovUrl = null;
		lovJS = null;
		jsAfterFill = null;
		fieldsClearOnChange = null;
		domID = null;
		impl = null;
		align = null;

		fontColor = null;

		bold = false;

		backgroundColor = null;

		underline = false;

		oblique = false;

		border = true;

		value = null;

		onclick = null;

		onkeydown = null;

		onchange = null;

		onblur = null;

		onfocus = null;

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

		invalidMessage = null;
		
		enterable=true;

	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setLovUrl(String lovUrl)
	{
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJS)
	{
		this.lovJS = lovJS;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnChange(String fieldsClearOnChange)
	{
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

	/**
	 * Sets the same defaults as release, so a new tag and a released one start alike.
	 */
	public MLovInputTag()
	{
		super();
		align = null;

		fontColor = null;

		bold = false;

		backgroundColor = null;

		underline = false;

		oblique = false;

		border = true;

		value = null;

		onclick = null;

		onkeydown = null;

		onchange = null;

		onblur = null;

		onfocus = null;

		ondblclick = null;

		labelValue = null;

		invalidMessage = null;

		hidden = false;

		required = false;

		readonly = false;

		colspan = 0;

		nextTagFollowed = false;

		widthFixed = false;

		width = 0;

		title = null;

		name = null;
		
		enterable=true;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}
	public void setEnterable(boolean enterable)
	{
		this.enterable = enterable;
	}
	/**
	 * An input takes no nested children; anything offered is ignored.
	 */
	@Override
	public void addChild(MImpl impl) throws JspException
	{

	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	@Override
	public List<MImpl> getChildren() throws JspException
	{
		return null;
	}
}
