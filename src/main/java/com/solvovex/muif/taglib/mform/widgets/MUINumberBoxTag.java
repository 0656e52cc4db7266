/*
 * Builds a JSP tag handler for a numeric input box. Attribute setters fill the fields, and
 * doStartTag creates an id and a fresh MUINumberBoxTagImpl. While the body runs, nested tags
 * register children on that impl through addChild. doEndTag copies every field into the impl, sets
 * its bottom border and a 40-pixel box height, and hands it to the enclosing MUISTagI parent. It
 * then resets all fields through release, so the parent keeps the only lasting reference to the
 * impl, which later renders the HTML and JavaScript.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 数字输入框Tag类
 */
public class MUINumberBoxTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Form field name; the impl writes it into the input's name attribute and into the error
	 * message genJS raises.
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
	private String value = "0";
	
	/**
	 * 默认为true.
	 */
	private boolean border = true;
	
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
	private String backgroundColor = null;
	
	/**
	 * Handed to the impl unchanged and never read by this class; null when the attribute is not
	 * set.
	 */
	private String invalidMessage = null;
	
	/**
	 * 输入框为空时显示的提示
	 */
	private String placeholder = null;
	
	/**
	 * 数字输入框掩码：##.##
	 */
	private String mask = "##.##";
	
	/**
	 * 数字输入框最长输入位数
	 */
	private int maxLength = 0;
	
	/**
	 * 点击事件
	 */
	private String onclick = null;
	/**
	 * 输入值改变事件
	 */
	private String onchange = null;;
	/**
	 * 失去焦点事件
	 */
	private String onblur = null;;
	/**
	 * 获得焦点事件
	 */
	private String onfocus = null;
	
	/**
	 * 值为0时是否显示为0
	 */
	private boolean zeroDisplayAs0 = true;
	
	/**
	 * Render model for the current use of the tag; null before doStartTag and after doEndTag,
	 * since the constructor and release both clear it.
	 */
	private MUINumberBoxTagImpl impl = null;
	
	/**
	 * 标签初始化状态
	 */
	public MUINumberBoxTag()
	{
		// Sets the same defaults that release restores, so a new handler and a reused one start
		// from identical state.
		super();
		backgroundColor = null;
		placeholder = null;
		mask = "##.##";
		maxLength = 0;
		onclick = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		zeroDisplayAs0 = true;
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
		// A new id is built on every start unless one was given, so each use of the tag gets its own id even when the
		// container reuses this handler instance.
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		// A new impl for each use keeps children registered during one use from carrying over into
		// the next.
		impl = new MUINumberBoxTagImpl();
		// The label attribute is replaced by whatever LabelValueUtil.getLabelValue returns for it,
		// and that result is what doEndTag passes on.
		labelValue =  LabelValueUtil.getLabelValue(labelValue);
		// EVAL_BODY_INCLUDE lets nested tags run, and they reach the impl created above through
		// addChild.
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
		// Every attribute is copied before the impl is handed to the parent, so the parent never
		// receives a partly filled impl.
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setBorder(border);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setMask(mask);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setZeroDisplayAs0(zeroDisplayAs0);
		//计算底部边框
		if (border)
		{
			// borderBottom follows border, 1 pixel when on and 0 when off; the impl adds it into
			// the element height and genHTML subtracts it again for the outer div.
			impl.setBorderBottom(1);
		}
		else
		{
			impl.setBorderBottom(0);
		}
		//高度为一行
		impl.setBoxHeight(40);
		
		// impl添加到父级标签中去
		MUISTagI parent = (MUISTagI) this.getParent();
		// getParent gives the nearest enclosing tag; an enclosing tag that is not a MUISTagI
		// already fails the cast above with ClassCastException before this null check.
		if (parent == null)
		{
			// body为最顶级标签，如果父级标签为空，则表示JSP页面未添加body标签-报错
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		
		// release runs only after addChild, so the impl is already held by the parent; it puts
		// every field back to its default so a pooled handler starts clean on its next use.
		this.release();
		return super.doEndTag();
	}
	
	public void release()
	{
		super.release();
		
		name = null;
		
		domID = null;
		
		labelValue = null;
		
		// The value default here is the string "0", whereas the password tag resets value to null.
		value = "0";
		
		border = true;
		
		hidden = false;
		
		required = false;
		
		readonly = false;
		
		invalidMessage = null;
		
		backgroundColor = null;
		
		placeholder = null;
		
		mask = "##.##";
		
		maxLength = 0;
		
		onclick = null;
		
		onchange = null;
		
		onblur = null;
		
		onfocus = null;
		
		zeroDisplayAs0 = true;
		
		impl = null;
	}
	
	/**
	 * 输入框样式<br>
	 * 如 <br>
	 * Country：####，####，####
	 * Tel： ####-###-###
	 * Time：##：##：## <br>
	 * 
	 * @param mask 数字样式
	 */
	public void setMask(String mask)
	{
		this.mask = mask;
	}
	
	/**
	 * 设置输入框最大可输入数字位数maxLength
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
	 * 设置值为0时是否显示为0
	 * 
	 * @param zeroDisplayAs0
	 */
	public void setZeroDisplayAs0(boolean zeroDisplayAs0)
	{
		this.zeroDisplayAs0 = zeroDisplayAs0;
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
		// Forwards to the impl made in doStartTag, so it works only while this tag's body is being
		// evaluated.
		this.impl.addChild(impl);
	}
	
	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		// Returns the impl's own child list, the same list genHTML and genJS iterate.
		return impl.getChildren();
	}
	
}
