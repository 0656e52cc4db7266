/*
 * Collects the attributes of a file-selector JSP tag, fills in layout defaults, and hands them to
 * a FileSelectorTagImpl that is added to the enclosing tag. doStartTag creates the impl and a
 * fresh DOM id, converts labelValue through LabelValueUtil according to the theme, and settles
 * colspan. doEndTag copies the attributes onto the impl, derives a label-to-content width scale
 * from an enclosing FormTag (directly or through a CollapsibleBlockTag), registers the impl with
 * the parent, and calls release() so a reused instance starts from its defaults. doStartTag must
 * run before doEndTag because only it creates impl, and the tag takes no children.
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

/**
 * 文件选择器标签类，完成文件选择器标签的参数读取和生产实现类标签的工作。
 * 
 * @see com.solvovex.framework.taglib.sform.FormTag
 */
public class FileSelectorTag extends BodyTagSupport implements STagI  {
	private static final long serialVersionUID = 1L;
	/**
	 * 本标签的对应的实现类，用于完成文件选择器的实现。
	 */
	private FileSelectorTagImpl impl = null;
	/** 字段在当前标签的位置。 */
	@BizSceneTagAttr
	private String align = null;
	/** 字段的字体颜色。 */
	@BizSceneTagAttr
	private String fontColor = null;
	/** 是否粗体显示。 */
	@BizSceneTagAttr
	private boolean bold = false;
	/** 字段的背景颜色。 */
	@BizSceneTagAttr
	private String backgroundColor = null;
	/** 是否对字段文本进行底线标注。 */
	@BizSceneTagAttr
	private boolean underline = false;
	/** 是否对字段文本进行斜体处理。 */
	@BizSceneTagAttr
	private boolean oblique = false;
	/** 是否显示表单元素的边框。 */
	@BizSceneTagAttr
	private boolean border = true;
	/** 字段对应的值。 */
	@BizSceneTagAttr
	private String value = null;
	/** 表单元素的鼠标单击事件回调。 */
	@BizSceneTagAttr
	private String onclick = null;
	/** 表单元素的键盘按下事件回调。 */
	@BizSceneTagAttr
	private String onkeydown = null;
	/** 表单元素的取值改变事件回调。 */
	@BizSceneTagAttr
	private String onchange = null;
	/** 表单元素的失去输入焦点事件回调。 */
	@BizSceneTagAttr
	private String onblur = null;
	/** 表单元素的获取输入焦点事件回调。 */
	@BizSceneTagAttr
	private String onfocus = null;
	/** 表单元素的鼠标双击事件回调。 */
	@BizSceneTagAttr
	private String ondblclick = null;
	/** 表单元素取值的标签对应取值。 */
	@BizSceneTagAttr
	private String labelValue = null;
	/** 字段是否隐藏。 */
	@BizSceneTagAttr
	private boolean hidden = false;
	/** 提示字段是否必填。 */
	@BizSceneTagAttr
	private boolean required = false;
	/** 字段创建后是否允许编辑。 */
	@BizSceneTagAttr
	private boolean readonly = false;
	/** 字段在所在容器中所占格子数。 */
	@BizSceneTagAttr
	private int colspan = 0;
	/** 字段是否独占所在行。 */
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;
	/** 字段是否使用固定宽度。 */
	@BizSceneTagAttr
	private boolean widthFixed = false;
	/** 字段宽度像素值。 */
	@BizSceneTagAttr
	private int width = 0;
	/** 字段悬浮提示。 */
	@BizSceneTagAttr
	private String title = null;
	/** 本标签的唯一DOM标识符。用于生成页面时的区分。 */
	private String domID = null;
	/** 必填校验错误属性域。 */
	@BizSceneTagAttr
	private String name = null;
	//以下为文件选择标签特有属性。
	/** 选择文件的无效提示语 */
	@BizSceneTagAttr
	private String invalideMessage;
	/**
	 * 构造函数，完成本标签类相关属性的预赋值。
	 */
	public FileSelectorTag() {
		// Sets the same defaults that release() restores, so a new instance and a released one
		// begin in the same state.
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
		this.name = null;
	}
	/**
	 * 该方法实现了JavaEE规范中的TagSupport类中的doStartTag方法，用于完成与SForm有关的标签初始化工作。
	 * 
	 * @exception JspException
	 *                如果在完成初始化过程中产生异常，则给系统抛出该异常。
	 * @return 返回系统标志，用于是否继续解析JSP页面的参数。
	 */
	public int doStartTag() throws JspException {
		// A new random suffix on each start tag keeps ids distinct when several selectors share a
		// page; any value given through setDomID is replaced here.
		domID = "__dw_sform_fileselector_" + StringUtil.getUUID();
		this.impl = new FileSelectorTagImpl();
		// Under the ext theme the label is converted before colspan is settled, so the converted
		// value drives the defaulting and the check below; under the default theme the conversion
		// happens only after them.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){//自适应表头处理
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// A colspan of zero or less counts as unset: one cell for a bare field, two when a label
		// needs its own cell, e.g. colspan 0 with labelValue set becomes 2.
		if (this.colspan <= 0) {
			if (this.labelValue == null) {
				this.colspan = 1;
			} else {
				this.colspan = 2;
			}
		}
		// Defaulting never gives less than 2 when a label is set, so this only fires for an
		// explicitly configured colspan of 1 together with a labelValue.
		if (this.labelValue != null && this.colspan <= 1) {
			throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
		}
		// Hidden fields take no cells; this runs after the check so a hidden labelled field does
		// not fail it.
		if (this.hidden) {
			this.colspan = 0;
		}
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){//自适应表头处理
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// 1 is Tag.EVAL_BODY_INCLUDE, so the tag body is evaluated into the page.
		return 1;
	}
	/**
	 * 该方法实现了JavaEE规范中的TagSupport类中的doEndTag方法，用于完成与SForm有关的标签结束工作，配置初始化参数到SForm的实现类上。
	 * 
	 * @exception JspException
	 *                如果在完成结束工作过程中产生异常，则给系统抛出该异常。
	 * @return 返回系统标志，用于是否继续解析JSP页面的参数。
	 */
	public int doEndTag() throws JspException {
		// Uses the impl created in doStartTag and copies the values after the colspan and label
		// adjustments made there.
		this.impl.setAlign(align);
		this.impl.setBackgroundColor(backgroundColor);
		this.impl.setBold(bold);
		this.impl.setBorder(border);
		this.impl.setColspan(colspan);
		this.impl.setDomID(domID);
		this.impl.setFontColor(fontColor);
		this.impl.setHidden(hidden);
		this.impl.setLabelValue(labelValue);
		this.impl.setName(name);
		this.impl.setNextTagFollowed(nextTagFollowed);
		this.impl.setOblique(oblique);
		this.impl.setOnblur(onblur);
		this.impl.setOnchange(onchange);
		this.impl.setOnclick(onclick);
		this.impl.setOndblclick(ondblclick);
		this.impl.setOnfocus(onfocus);
		this.impl.setOnkeydown(onkeydown);
		this.impl.setReadonly(readonly);
		this.impl.setRequired(required);
		this.impl.setTitle(title);
		this.impl.setUnderline(underline);
		this.impl.setValue(value);
		this.impl.setWidth(width);
		this.impl.setWidthFixed(widthFixed);
		//文件选择标签特有属性。
		this.impl.setInvalideMessage(invalideMessage);
		// The enclosing tag handler must implement STagI or this cast fails; a null parent means
		// the tag has no enclosing tag and is rejected.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// A width scale is derived only for labelled fields; unlabelled fields, and parents other
		// than a FormTag or a CollapsibleBlockTag inside a FormTag, fall through to the fixed 1:2.
		if (parent instanceof FormTag && labelValue != null) {
			if (!this.hidden) {
				String parentWidthScale = ((FormTag) parent).getWidthScale();
				// widthScale is read as two integers separated by a colon; a value without a colon
				// or with non-numeric parts makes these lines throw a runtime exception.
				int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
				// The content share is half the form's total scale times colspan, minus one label
				// share, and both parts are then doubled so a half unit stays integral. For 1:2
				// and colspan 3: 3*3/2.0-1 = 3.5, giving 2:7; colspan 2 gives 2:4.
				double contentScale = ((parentLabelScale + parentContentScale) * colspan / 2.0) - parentLabelScale;
				impl.setWidthScale(parentLabelScale * 2 + ":" + (int) (contentScale * 2));
			} else {
				// A hidden field has colspan 0, for which the formula would give a negative share
				// (2:-2 for a 1:2 form), so it takes the form's scale unchanged.
				impl.setWidthScale(((FormTag) parent).getWidthScale());
			}
			// The form's own scale is passed along in both the hidden and the visible case.
			impl.setFormWidthScale(((FormTag) parent).getWidthScale());
		} else if (parent instanceof CollapsibleBlockTag && labelValue != null) { // 表单里面的折叠块需要处理
			// For a labelled field inside a collapsible block, the block's parent is examined, and
			// when it is a FormTag the same formula is applied against that form's scale.
			STagI grandParent = (STagI) ((CollapsibleBlockTag) parent).getParent();
			if (grandParent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			if (grandParent instanceof FormTag) {
				if (!this.hidden) {
					String grandParentWidthScale = ((FormTag) grandParent).getWidthScale();
					int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
					int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
					double contentScale = ((grandParentLabelScale + grandParentContentScale) * colspan / 2.0) - grandParentLabelScale;
					impl.setWidthScale(grandParentLabelScale * 2 + ":" + (int) (contentScale * 2));
				} else {
					impl.setWidthScale(((FormTag) grandParent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag) grandParent).getWidthScale());
			} else {
				// A collapsible block that is not directly inside a FormTag gives the fixed scale
				// and no form scale.
				impl.setWidthScale("1:2");
			}
		} else {
			impl.setWidthScale("1:2");
		}
		// The parent receives the impl only after it is fully configured; attachBizSceneTagInfo
		// gets this tag before release() resets its fields.
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);

		// Resets the fields so a pooled instance starts from defaults; super.doEndTag then returns
		// EVAL_PAGE, so the rest of the page is processed.
		release();
		return super.doEndTag();
	}
	/**
	 * 判断子标签时使用，该方法当前标签没有子标签，不需要做任何处理。
	 * 
	 * @param impl
	 *            本标签来自子标签的生成的实现类。
	 * @see com.solvovex.framework.taglib.STagI.addChild(SImpl)
	 */
	public void addChild(SImpl impl) throws JspException {
	}
	/**
	 * 释放资源。
	 */
	public void release() {
		// Also clears domID and impl, so doEndTag cannot be called again until a new doStartTag
		// creates them.
		super.release();
		domID = null;
		this.impl = null;
		this.align = null;
		this.fontColor = null;
		this.bold = false;
		this.backgroundColor = null;
		this.underline = false;
		this.oblique = false;
		this.border = true;
		this.value = null;
		this.onclick = null;
		this.onkeydown = null;
		this.onchange = null;
		this.onblur = null;
		this.onfocus = null;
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
	}
	/**
	 * 从子标签获取已经生成的实现类，本标签无子标签，不需要处理。
	 * 
	 * @return 本标签无子标签，直接返回null。
	 * 
	 * @see com.solvovex.framework.taglib.STagI.getChildren()
	 */
	public List<SImpl> getChildren() throws JspException {
		// Callers asking this tag for children must accept null rather than an empty list.
		return null;
	}

	/**
	 * 设置本标签的align属性的值，用于生成页面时的布局控制。
	 */
	public void setAlign(String align) {
		this.align = align;
	}
	/**
	 * 设置本标签的fontColor属性的值，用于生成页面时的字体颜色的控制。
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	/**
	 * 设置本标签的bold属性的值，用于是否生成粗体的文本。
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	/**
	 * 设置本标签的backgroundColor属性的值，用于生成页面时的背景色的控制。
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	/**
	 * 设置本标签的underline属性的值，用于是否需要下划线标注。
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	/**
	 * 设置本标签的oblique属性的值，用于是否需要斜体标注。
	 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	/**
	 * 设置本标签的border属性的值，用于控制是否生成元素的边框。
	 */
	public void setBorder(boolean border) {
		this.border = border;
	}
	/**
	 * 设置本标签的value属性的值，用于设置文件选择器标签的默认值。
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * 设置本标签的onclick属性的值，用于设置文件选择器标签的鼠标单击事件的回调。
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	/**
	 * 设置本标签的onkeydown属性的值，用于设置文件选择器标签的键盘按下事件的回调。
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}
	/**
	 * 设置本标签的onchange属性的值，用于设置文件选择器标签的取值改变事件的回调。
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	/**
	 * 设置本标签的onblur属性的值，用于设置文件选择器标签的失去输入焦点事件的回调。
	 */
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	/**
	 * 设置本标签的onfocus属性的值，用于设置文件选择器标签的获取输入焦点事件的回调。
	 */
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	/**
	 * 设置本标签的ondblclick属性的值，用于设置文件选择器标签的鼠标双击事件的回调。
	 */
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}
	/**
	 * 设置本标签的labelValue属性的值，用于设置文件选择器标签的对应标签名称。
	 */
	public void setLabelValue(String labelValue) {
		// Whether this is null decides the default colspan, the colspan check and whether a width
		// scale is derived.
		this.labelValue = labelValue;
	}
	/**
	 * 设置本标签的hidden属性的值，用于控制文件选择器标签是否隐藏。
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	/**
	 * 设置本标签的required属性的值，用于控制文件选择器标签是否是必填字段。
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	/**
	 * 设置本标签的readonly属性的值，用于控制文件选择器标签创建后是否可以修改。
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	/**
	 * 设置本标签的colspan属性的值，用于控制文件选择器标签在所在容器中占的格子数。
	 */
	public void setColspan(int colspan) {
		// Values of 0 or below are replaced by a default in doStartTag, and hidden forces the
		// value to 0.
		this.colspan = colspan;
	}
	/**
	 * 设置本标签的nextTagFollowed属性的值，用于控制文件选择器标签是否独自占一行。
	 */
	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}
	/**
	 * 设置本标签的widthFixed属性的值，用于控制文件选择器标签是否使用固定宽度。
	 */
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
	/**
	 * 设置本标签的width属性的值，用于控制文件选择器标签的像素宽度值。
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * 设置本标签的title属性的值，用于文件选择器标签的悬浮提示信息。
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 设置本标签的domID属性的值，用于生成页面时的区分。
	 */
	public void setDomID(String domID) {
		// Overwritten by the generated id in doStartTag.
		this.domID = domID;
	}
	/**
	 * 设置本标签的name属性的值，用于文件选择器标签的必填检测。
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Passed to the impl unchanged in doEndTag.
	 */
	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
}
