/*
 * JSP tag handler for an on/off switch inside a suffix container. doStartTag fills in defaults: a
 * generated domID, name falling back to domID, and a normalized labelValue. It also creates the
 * MUISuffixSwitchTagImpl that nested tags reach through addChild. doEndTag copies the attributes
 * onto the impl, registers the impl with the enclosing tag, and resets the handler through
 * release.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixSwitchTag extends BodyTagSupport implements MUISTagI
{
	private static final long	serialVersionUID	= 1L;

	private String				name					= null;

	/**
	 * Boolean attributes default to false here and are set back to false in release.
	 */
	private boolean			value					= false;

	private String				labelValue			= null;

	private boolean			hidden				= false;

	private String				backgroundColor	= null;

	private boolean			readonly				= false;

	private String				onchange				= null;

	private String				fontColor			= null;

	private String				domID					= null;

	private MUISuffixSwitchTagImpl impl				= null;

	@Override
	public int doStartTag() throws JspException
	{
		// A new id on each use unless one was given. It also serves as the name when none is given.
		if (this.domID == null || "".equals(this.domID))
			this.domID = "__dw_mui_mform_switch" + StringUtil.getUUID();
		// The impl must exist before the body runs, because addChild and getChildren delegate to
		// it.
		this.impl = new MUISuffixSwitchTagImpl();
		if (this.name == null || this.name.equals(""))
		{
			// With no name given, the switch is submitted under its domID, for example
			// __dw_mui_mform_switch followed by the UUID.
			this.name = this.domID;
		}
		// labelValue is normalized once here; doEndTag copies the result as it is.
		this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// Unlike the label tag, no height mode, width mode or tag type is set on the impl here.
		this.impl.setName(this.name);
		this.impl.setValue(this.value);
		this.impl.setLabelValue(this.labelValue);
		this.impl.setHidden(this.hidden);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setReadonly(this.readonly);
		this.impl.setOnchange(this.onchange);
		this.impl.setFontColor(this.fontColor);
		this.impl.setDomID(this.domID);
		// The nearest enclosing handler is cast to MUISTagI; null means there is no enclosing tag.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(this.impl);
		// Clearing the fields before super.doEndTag means a reused handler regenerates both domID
		// and the fallback name.
		this.release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		this.name = null;
		this.value = false;
		this.labelValue = null;
		this.hidden = false;
		this.backgroundColor = null;
		this.readonly = false;
		this.onchange = null;
		this.fontColor = null;
		this.domID = null;
		this.impl = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		// Valid only between doStartTag and the release in doEndTag, while impl is set.
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

	/*---------------------------------------------------------------
	 * 						set方法
	 --------------------------------------------------------------*/
	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
}
