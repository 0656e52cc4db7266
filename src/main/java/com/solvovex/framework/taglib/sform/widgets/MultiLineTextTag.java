/*
 * Renders a multi-line text widget from a JSP custom tag. Setters collect the attributes.
 * doStartTag creates the MultiLineTextTagImpl, gives it a fresh DOM id, takes its column span from
 * the enclosing form or block, and checks the label against that span. doEndTag copies every
 * attribute into the impl and works out the label-to-content width ratio from the enclosing
 * FormTag. It then hands the impl to the parent tag and resets this handler, so doStartTag must
 * always run before doEndTag.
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

public class MultiLineTextTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private int rowspan = 4;

	@BizSceneTagAttr
	private int maxLength = 0;

	@BizSceneTagAttr
	private String align = null;

	@BizSceneTagAttr
	private String fontColor = null;

	@BizSceneTagAttr
	private String fontSize = null;

	@BizSceneTagAttr
	private boolean bold = false;

	@BizSceneTagAttr
	private String backgroundColor = null;

	@BizSceneTagAttr
	private boolean underline = false;

	@BizSceneTagAttr
	private boolean oblique = false;

	@BizSceneTagAttr
	private boolean border = true;

	@BizSceneTagAttr
	private String value = null;

	@BizSceneTagAttr
	private String onclick = null;

	@BizSceneTagAttr
	private String onkeydown = null;

	@BizSceneTagAttr
	private String onchange = null;

	@BizSceneTagAttr
	private String onblur = null;

	@BizSceneTagAttr
	private String onfocus = null;

	@BizSceneTagAttr
	private String ondblclick = null;

	@BizSceneTagAttr
	private String labelValue = null;

	@BizSceneTagAttr
	private boolean hidden = false;

	@BizSceneTagAttr
	private boolean required = false;

	@BizSceneTagAttr
	private boolean readonly = false;

	/**
	 * Zero or less means the span is taken from the parent's column count in doStartTag.
	 */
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

	// generated anew in doStartTag for every tag instance
	private String domID = null;

	@BizSceneTagAttr
	private String invalideMessage;
	@BizSceneTagAttr
	private String placeHolder = null;

	/**
	 * Created in doStartTag and filled in doEndTag; doEndTag dereferences it, so it fails if
	 * doStartTag did not run first.
	 */
	private MultiLineTextTagImpl impl = null;

	public MultiLineTextTag()
	{
		super();
	}

	public int doStartTag() throws JspException
	{
		domID ="__dw_sform_multiLineText_"+StringUtil.getUUID();;
		impl = new MultiLineTextTagImpl();

		// Only a span that is not positive is replaced, and only under a FormTag or
		// CollapsibleBlockTag; under any other parent an unset span stays at 0.
		if (colspan <= 0)
		{
			if (getParent() instanceof FormTag)
			{
				FormTag parentTag = (FormTag) getParent();
				colspan = parentTag.getColCount();
			}
			if (getParent() instanceof CollapsibleBlockTag)
			{
				CollapsibleBlockTag parentTag = (CollapsibleBlockTag) getParent();
				colspan = parentTag.getColCount();
			}
		}
		// Under the ext theme the label is resolved before the check below, so the check sees the
		// resolved value; under the default theme it sees the raw attribute.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		{
			// A label needs its own column plus at least one for content, so a span of 0 or 1 with
			// a label fails here. Hidden widgets are checked too, because their span is zeroed
			// only afterwards.
			if(labelValue != null && colspan <= 1) throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
		}
		// A hidden widget occupies no table columns.
		if (hidden)
		{
			colspan = 0;
		}
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// The tag body is written straight to the page without buffering.
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setFontSize(fontSize);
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
		impl.setRowspan(rowspan);
		impl.setMaxLength(maxLength);
		impl.setInvalideMessage(this.invalideMessage);
		impl.setPlaceHolder(this.placeHolder);

		// The parent must implement STagI; a missing parent passes the cast as null and is
		// rejected on the next line.
		STagI parent = (STagI) getParent();
		if(parent == null) throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		if(parent instanceof FormTag && labelValue != null)
		{
			if(! this.hidden)
			{
				// keep the form's label width and give the content the rest of the spanned columns
				String parentWidthScale = ((FormTag)parent).getWidthScale();
				// widthScale must be "label:content" with two integers. Example: "1:2" with
				// colspan 4 gives (1+2)*4/2-1 = 5, so the result is "2:10"; colspan 2 gives "2:4",
				// the same ratio as the form.
				int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
				double contentScale = (double) (parentLabelScale + parentContentScale) * (double) this.colspan / 2.0 - parentLabelScale;

				impl.setWidthScale(parentLabelScale*2+":"+(int)(contentScale*2.0));

			}else
			{
				// Hidden widgets keep the form's ratio unchanged, since they take no columns.
				impl.setWidthScale(((FormTag)parent).getWidthScale());
			}
			// The impl receives both its own adjusted ratio and the form's original one.
			impl.setFormWidthScale(((FormTag)parent).getWidthScale());
		}else
		if(parent instanceof CollapsibleBlockTag && labelValue != null)
		{
			// Inside a collapsible block the ratio comes from the form that holds the block,
			// computed the same way as above.
			STagI grandParent = (STagI)((CollapsibleBlockTag)parent).getParent();
			if(grandParent == null) throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			if(grandParent instanceof FormTag)
			{
				if(! this.hidden)
				{
					String grandParentWidthScale = ((FormTag)grandParent).getWidthScale();
					int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
					int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
					double contentScale =	(double) (grandParentLabelScale + grandParentContentScale) * (double) this.colspan / 2.0 - grandParentLabelScale;

					impl.setWidthScale(grandParentLabelScale*2+":"+ (int)(contentScale*2.0));
				}else
				{	
					impl.setWidthScale(((FormTag)grandParent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag)grandParent).getWidthScale());
			}else
			{
				// A block that is not inside a form falls back to a fixed 1:2 ratio.
				impl.setWidthScale("1:2");
			}
		}else
		{
			// Without a label, or under any other parent, the ratio is a fixed 1:2.
			impl.setWidthScale("1:2");
		}
		
		// The parent keeps this impl, so it survives release clearing this handler's reference.
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		// Handlers may be reused for later tags, so fields go back to their defaults before the
		// end-of-tag result is returned.
		release();
		return super.doEndTag();
	}

	/**
	 * Puts attribute fields back to their declared defaults, for example rowspan 4 and border
	 * true, and drops the impl and DOM id.
	 */
	public void release()
	{
		super.release();
		rowspan = 4;
		maxLength = 0;
		domID = null;
		impl = null;
		align = null;
		fontColor = null;
		fontSize = null;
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
		placeHolder = null;
	}

	/**
	 * This widget accepts no child widgets, so added children are discarded.
	 */
	public void addChild(SImpl impl) throws JspException
	{
	}

	public List<SImpl> getChildren() throws JspException
	{
		// Callers walking children must handle null rather than an empty list.
		return null;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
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

	/**
	 * Any id set here before the tag starts is overwritten by the one doStartTag generates.
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder = placeHolder;
	}
}
