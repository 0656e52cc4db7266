/*
 * Renders a multi-line text box from a JSP tag. Page attributes arrive through the setters.
 * doStartTag creates a fresh MUIMultiLineBoxTagImpl, so nested tags can register with it through
 * addChild. doEndTag checks rowspan, copies every attribute onto that impl, attaches the impl to
 * the enclosing MUISTagI, and then calls release so the handler starts again from its defaults.
 * addChild and getChildren only work between doStartTag and doEndTag, because impl is null outside
 * that window.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIMultiLineBoxTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name=null; //标签名称
	private String domID=null; //标签DOM ID，前缀加UUID
	private String labelValue=null;//标签左侧显示值
	private String value =null; //标签值
	private boolean border;//默认显示下边框
	private String onclick;//单击事件
	private String onchange;//文本框发生改变事件
	private String onblur;//失去焦点事件
	private String onfocus;//获得焦点事件
	private boolean hidden=false;//默认显示
	private boolean required=false;//是否非空
	private boolean readonly=false;//默认可编辑
	private int maxLength;
	private String backgroundColor;
	private String invalidMessage=null;//无效显示信息
	private String placeholder;//文本框中显示提示信息，用户点击后消失
	private int rowspan;//展示行数
	
	/**
	 * Created in doStartTag and set back to null by release; it collects the nested tags' impls
	 * and is what the parent receives.
	 */
	private MUIMultiLineBoxTagImpl impl ;

	/**
	 * These defaults (3 rows, bottom border on, no handlers) match the values release restores, so
	 * a new handler and a reused one behave the same.
	 */
	public MUIMultiLineBoxTag(){
		backgroundColor=null;
		placeholder=null;
		maxLength=0;
		rowspan=3;
		border=true;
		onclick=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		impl=null;
	}
	@Override
	public int doStartTag() throws JspException
	{
		// A new domID is generated on every start tag unless one was given through setDomID.
		if (domID == null || "".equals(domID))
			domID="__dw_mui_mform_mmultiLinebox_"+StringUtil.getUUID();
		impl = new MUIMultiLineBoxTagImpl();
		// The label is replaced here by whatever LabelValueUtil returns for it, and that is the
		// value doEndTag hands to impl.
		labelValue=LabelValueUtil.getLabelValue(labelValue);
		return EVAL_BODY_INCLUDE;
	}
	@Override
	public int doEndTag() throws JspException
	{
		/**
		 * 为了避免开发人员粗心错误配置rowspan过小，这里做判断
		 */
		if (readonly)		
		{
			if (rowspan<-1)
			{
				throw new JspException("MUIMultiLineBox标签属性值【rowspan】在只读模式下只能配置为 《-1(自适应)》 或者 《0或正整数》，请检查！");
			}
		} 
		else{
			if (rowspan<0)
			{
				throw new JspException("MUIMultiLineBox标签属性值【rowspan】在非只读模式下只能配置为《0或正整数》，请检查");
			}
		}
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setValue(value);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setRowspan(rowspan);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setBorder(border);
		// The border flag becomes a numeric bottom-border value: 1 when border is true, 0 when it
		// is false.
		if (border)
		{
			impl.setBorderBottom(1);
		}else {
			impl.setBorderBottom(0);
		}
		

		// A missing enclosing tag gives null and the error below. An enclosing tag that does not
		// implement MUISTagI makes this cast throw ClassCastException.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting here, before returning, means attributes from this use cannot leak into the
		// next use of the same handler instance.
		release();
		return super.doEndTag();
	}
	@Override
	public void release()
	{
		super.release();

		name = null; //标签名称
		domID = null; //标签DOM ID，前缀加UUID
		labelValue = null;//标签左侧显示值
		value = null; //标签值
		hidden = false;
		required = false;
		readonly = false;
		invalidMessage = null;
		backgroundColor=null;
		placeholder=null;
		maxLength=0;
		rowspan=3;
		border=true;
		onclick=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		impl=null;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setValue(String value)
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
	/**
	 * Delegates to impl, so this is only valid while the tag is open; before doStartTag or after
	 * release, impl is null.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}
	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

}
