/*
 * JSP tag handler for a text label inside a suffix container. doStartTag creates the
 * MUISuffixLabelTagImpl, so that tags nested in the body can attach children through addChild
 * while the body runs. doEndTag turns the fontSize word into pixels, copies the attributes and
 * layout settings onto the impl, hands the impl to the enclosing tag, and resets the handler
 * through release so it can be reused.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixLabelTag extends BodyTagSupport implements MUISTagI
{
	private static final long	serialVersionUID	= 1L;
	//label标签的字体相关属性
	private final int			SMALL_FONTSIZE		= 12;
	/**
	 * Pixel sizes chosen in doEndTag for fontSize small (12), medium (16) and large (20).
	 */
	private final int			MEDIUM_FONTSIZE	= 16;
	private final int			LARGE_FONTSIZE		= 20;

	private String				name					= null;

	private String				value					= null;

	private String				backgroundColor	= null;

	private String				fontSize				= "medium";

	private String				fontColor			= null;

	private String				domID					= null;

	private MUISuffixLabelTagImpl impl				= null;

	@Override
	public int doStartTag() throws JspException
	{
		// A new id on every use unless one was given, so a reused handler instance never repeats a DOM id.
		if (this.domID == null || "".equals(this.domID))
			this.domID = "__dw_mui_mform_suffix_" + StringUtil.getUUID();
		// The impl must exist before the body is evaluated, because addChild and getChildren
		// delegate to it; both need doStartTag to have run first.
		this.impl = new MUISuffixLabelTagImpl();
		// A missing value becomes a single space before it goes through LabelValueUtil in
		// doEndTag.
		if (this.value == null)
			this.value = " ";
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * fontSize is matched case-insensitively, so "LARGE" gives 20 px; any other word raises
	 * JspException before anything reaches the parent.
	 */
	@Override
	public int doEndTag() throws JspException
	{
		/*设置标签的最终字体*/
		if (this.fontSize.equalsIgnoreCase("small"))
			impl.setFinalFontSize(SMALL_FONTSIZE);
		else if (this.fontSize.equalsIgnoreCase("medium"))
			impl.setFinalFontSize(MEDIUM_FONTSIZE);
		else if (this.fontSize.equalsIgnoreCase("large"))
			impl.setFinalFontSize(LARGE_FONTSIZE);
		else
			throw new JspException("label标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		/*label的属性*/
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setName(this.name);
		// The impl gets the result of LabelValueUtil.getLabelValue, not the raw attribute.
		this.impl.setValue(LabelValueUtil.getLabelValue(this.value));
		this.impl.setDomID(this.domID);
		this.impl.setFontSize(this.fontSize);
		this.impl.setFontColor(this.fontColor);
		/*父标签属性*/
		this.impl.setHeightMode(1);
		this.impl.setWidthMode(2);
		this.impl.setTagType(1);
		// getParent returns the nearest enclosing tag handler; it is cast to MUISTagI, and null
		// means the tag has no enclosing tag at all.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(this.impl);
		// release runs before super.doEndTag and clears every field, so the next use of a pooled
		// handler gets fontSize "medium" and a newly generated domID.
		this.release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		this.name = null;
		this.value = null;
		this.backgroundColor = null;
		this.fontSize = "medium";
		this.fontColor = null;
		this.domID = null;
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

	/*---------------------------------------------------------------
	 * 						set方法
	 --------------------------------------------------------------*/
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
}
