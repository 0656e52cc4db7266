/*
 * Tag handler for a cascading dropdown form field that builds a MUICascadeDropdownTagImpl and
 * attaches it to the enclosing tag. doStartTag creates the impl, generates a DOM id when none is
 * set, defaults the name to that id and replaces labelValue with the result of
 * LabelValueUtil.getLabelValue. doEndTag copies the attributes onto the impl, adds the cascade
 * data as JSON, sets bottom border and box height, hands the impl to the parent and resets every
 * field. Nested tags add children to the impl, which exists only between the two calls.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.mform.widgets.cascadeDropdown.CascadeDropdownDS;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUICascadeDropdownTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String labelValue = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private String backgroundColor = null;
	private String invalidMessage = null;
	private String dsCode = null;
	private boolean border=true;
	private String value = null;
	private String onchange = null;
	private String domID = null;
	private MUICascadeDropdownTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		// A new DOM id is generated on every start unless one was given. It also becomes the name when none is given.
		if (this.domID == null || "".equals(this.domID))
			this.domID = "__dw_mui_mform_mcascadedropdown_" + StringUtil.getUUID();
		this.impl = new MUICascadeDropdownTagImpl();

		if (this.name == null || this.name.equals(""))
		{
			this.name = this.domID;
		}

		// The attribute value is passed through LabelValueUtil, and the result is what doEndTag
		// copies to the impl.
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{

		this.impl.setName(this.name);
		this.impl.setDomID(this.domID);
		this.impl.setLabelValue(this.labelValue);
		this.impl.setBorder(this.border);
		this.impl.setOnchange(this.onchange);
		this.impl.setHidden(this.hidden);
		this.impl.setReadonly(this.readonly);
		this.impl.setRequired(this.required);
		this.impl.setInvalidMessage(this.invalidMessage);
		this.impl.setValue(this.value);
		this.impl.setBackgroundColor(this.backgroundColor);

		try
		{
			// getCascadeData can throw AppException, which is not a JspException, so it is wrapped
			// to fit the tag method's signature.
			this.impl.setCascadeData(getCascadeData());
		} catch (AppException e)
		{
			throw new JspException(e);
		}

		// The impl subtracts this bottom border from its rendered height and adds it in
		// calculateElementHeight, so a bordered element is 1 taller than one without.
		if (this.border)
		{
			this.impl.setBorderBottom(1);
		} else
		{
			this.impl.setBorderBottom(0);
		}
		this.impl.setBoxHeight(40);

		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(this.impl);
		// Fields go back to their defaults before returning; the parent already holds the impl.
		release();
		return super.doEndTag();
	}

	@Override
	public void release()
	{
		super.release();
		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.border = true;
		this.onchange = null;
		this.dsCode = null;
		this.value = null;
		this.impl = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

	/**
	 * Finds the data source named by dsCode with pageContext.findAttribute, which searches page,
	 * request, session and application scope in that order. A blank dsCode or a name not found
	 * falls back to an empty CascadeDropdownDS, whose JSON is sent instead of failing; an
	 * attribute of another type fails the cast with ClassCastException.
	 */
	private String getCascadeData() throws AppException
	{
		CascadeDropdownDS ds;
		if (dsCode == null || dsCode.equals(""))
		{
			ds = new CascadeDropdownDS();
		} else
		{
			ds = (CascadeDropdownDS) pageContext.findAttribute(this.dsCode);
		}
		ds = ds == null?new CascadeDropdownDS():ds;
		return ds.toJSON();
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setName(String name)
	{
		this.name = name;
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
	
	public void setBorder(boolean border)
	{
		this.border = border;
	}
	
	public void setDsCode(String dsCode){
		this.dsCode = dsCode;
	}

	public void setValue(String value){
		this.value = value;
	}
	
}
