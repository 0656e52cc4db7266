/*
 * Builds a JSP tag handler for a password input, with the same life cycle as the numeric box tag.
 * doStartTag makes an id and a fresh MUIPasswordTagImpl, and nested tags add children to it
 * through addChild. doEndTag copies the fields into the impl, sets its bottom border and 40-pixel
 * box height, passes it to the enclosing MUISTagI and resets itself through release. Unlike the
 * numeric tag it has no mask or zero-display setting, and value defaults to null.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIPasswordTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Input name; the impl writes it into the password input's name attribute and into genJS's
	 * error message.
	 */
	private String name = null;
	
	/**
	 * 控件ID
	 */
	private String domID = null;
	
	/**
	 * Label文本
	 */
	private String labelValue = null;
	/**
	 * 文本值。
	 */
	private String value = null;
	
	/**
	 * 默认为true.
	 */
	private boolean border;
	
	/**
	 * 是否隐藏
	 */
	private boolean hidden = false;
	
	/**
	 * 是否必输
	 */
	private boolean required = false;
	/**
	 * 是否只读
	 */
	private boolean readonly = false;
	
	/**
	 * 控件背景颜色属性,十六进制字符串,如'#FF3366'
	 */
	private String backgroundColor;
	
	/**
	 * Passed to the impl unchanged; this class never reads it.
	 */
	private String invalidMessage = null;
	
	/**
	 * 输入框为空时显示的提示
	 */
	private String placeholder;
	
	/**
	 * 字符集最大可输入个数
	 */
	private int maxLength;
	
	/**
	 * 点击事件
	 */
	private String onclick;
	/**
	 * 输入值改变事件
	 */
	private String onchange;
	/**
	 * 失去焦点事件
	 */
	private String onblur;
	/**
	 * 获得焦点事件
	 */
	private String onfocus;
	
	/**
	 * Render model for the current use; null outside doStartTag to doEndTag because the
	 * constructor and release clear it.
	 */
	private MUIPasswordTagImpl impl = null;
	
	/**
	 * 标签初始化状态
	 */
	public MUIPasswordTag()
	{
		// Sets the defaults release restores, so a fresh handler and a reused one behave alike.
		super();
		backgroundColor = null;
		placeholder = null;
		maxLength = 0;
		border = true;
		onclick = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		impl = null;
	}
	
	/**
	 * Start:<br>
	 * 生成控件ID<br>
	 * 初始化国际化支持<br>
	 * 初始化Impl
	 */
	public int doStartTag() throws JspException
	{
		// A fresh id is generated per use of the tag unless one was given, so a reused handler does not repeat an id.
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_mpassword_" + StringUtil.getUUID();
		// A fresh impl per use keeps children from one use out of the next.
		impl = new MUIPasswordTagImpl();
		// The label attribute is replaced by LabelValueUtil.getLabelValue's result before the body
		// runs.
		labelValue =  LabelValueUtil.getLabelValue(labelValue);
		// EVAL_BODY_INCLUDE lets nested tags run and register children through addChild.
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * END:<br>
	 * 将Tag信息与属性导入到Impl中<br>
	 * 计算底部边框宽度<br>
	 * 将Impl信息导入父级标签中去<br>
	 * 重置组件Tag标签属性
	 */
	public int doEndTag() throws JspException
	{
		// All fields are copied before addChild below, so the parent only ever holds a filled
		// impl.
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setBorder(border);
		//计算底部边框
		if(border) {
			// 1 pixel of bottom border when border is on, 0 when off; the impl adds it to its
			// height and genHTML subtracts it for the div style.
			impl.setBorderBottom(1);
		}else {
			impl.setBorderBottom(0);
		}
		//高度为一行
		impl.setBoxHeight(40);

		// impl添加到父级标签中去
		MUISTagI parent = (MUISTagI) this.getParent();
		// A parent that is not a MUISTagI already fails the cast above with ClassCastException;
		// only a missing parent reaches this check.
		if (parent == null)
		{
			// body为最顶级标签，如果父级标签为空，则表示JSP页面未添加body标签-报错
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		
		// Runs after addChild so the parent already holds the impl; every field returns to its
		// default for the handler's next use.
		this.release();
		return super.doEndTag();
	}
	
	public void release()
	{
		super.release();
		
		name = null;
		
		domID = null;
		
		labelValue = null;
		
		// value goes back to null here, not to "0" as in the numeric box tag.
		value = null;
		
		hidden = false;
		
		required = false;
		
		readonly = false;
		
		invalidMessage = null;
		
		backgroundColor = null;
		
		placeholder = null;
		
		maxLength = 0;
		
		border = true;
		
		onclick = null;
		
		onchange = null;
		
		onblur = null;
		
		onfocus = null;
		
		impl = null;
	}
	
	/**
	 * 设置输入框最大可输入字符个数
	 * 
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
	
	/**
	 * 设置输入框背景色属性backgroundColor
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * 当输入框中显示为空时，placeholder的内容会显示为提示。
	 * 
	 * @param placeholder
	 */
	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}
	
	/**
	 * 
	 * @param invalidMessage
	 */
	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}
	
	/**
	 * 点击事件
	 * 
	 * @param onclick
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}
	
	/**
	 * 输入值改变事件
	 * 
	 * @param onchange
	 */
	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}
	
	/**
	 * 失去焦点事件
	 * 
	 * @param onblur
	 */
	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}
	
	/**
	 * 获得焦点事件
	 * 
	 * @param onfocus
	 */
	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}
	
	/**
	 * 
	 * @param domID
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	/**
	 * 
	 * @param labelValue
	 */
	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}
	
	/**
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * 
	 * @param value
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * 
	 * @param hidden
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	/**
	 * 
	 * @param required
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}
	
	/**
	 * 
	 * @param readonly
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}
	
	/**
	 * 
	 * @param border
	 */
	public void setBorder(boolean border)
	{
		this.border = border;
	}
	
	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		// Forwards to the impl made in doStartTag, so it works only during body evaluation.
		this.impl.addChild(impl);
	}
	
	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		// Returns the impl's own list, which genHTML and genJS iterate.
		return impl.getChildren();
	}
	
}
