/*
 * Implements a JSP form tag that renders one text input field by building a TextInputTagImpl and
 * handing it to the enclosing framework tag. Setters receive the page attributes. doStartTag fills
 * in defaults and checks them: it creates a fresh dom id, sets maxLength from the mask under the
 * ext theme, sets colspan from whether a label is present, and sets align and mask from dataType.
 * doEndTag copies every field into the impl and derives its width ratio from the enclosing
 * FormTag, either directly or through a CollapsibleBlockTag. It then adds the impl to the parent
 * and calls release(), so a reused instance starts again from its defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Nested button tags reach the impl through addChild, which works only while this tag is open,
 * between doStartTag and doEndTag.
 */
public class TextInputTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	/*
	 * 标签的逻辑类型(日期,数字,字符)
	 */
	@BizSceneTagAttr
	private String dataType = null;
	/* 控制显示格式 */
	@BizSceneTagAttr
	private String mask = null;
	/*
	 * 0显示为0,还是空字符串.默认显示为0
	 */
	@BizSceneTagAttr
	private boolean zeroDisplayAs0 = true;
	/**
	 * 标签的源类型(日期,数字,字符) 默认为日期
	 */
	@BizSceneTagAttr
	private String sourceType = "date";
	/**
	 * 输入内容的最大长度
	 */
	@BizSceneTagAttr
	private int maxLength;
	/**
	 * 源格式，默认为yyyy-MM-dd
	 */
	@BizSceneTagAttr
	private String sourceMask = "yyyy-MM-dd";
	/*
	 * 文本对齐方式，null,left,right,center
	 */
	@BizSceneTagAttr
	private String align;
	/*
	 * 字体颜色
	 */
	@BizSceneTagAttr
	private String fontColor;
	/*
	 * 是否加粗
	 */
	@BizSceneTagAttr
	private boolean bold;
	/*
	 * 背景色
	 */
	@BizSceneTagAttr
	private String backgroundColor;
	/*
	 * 是否加下划线
	 */
	@BizSceneTagAttr
	private boolean underline;
	/*
	 * 是否加倾斜
	 */
	@BizSceneTagAttr
	private boolean oblique;
	/*
	 * 是否有边框
	 */
	@BizSceneTagAttr
	private boolean border;

	/**
	 * 初始值
	 */
	@BizSceneTagAttr
	private String value;
	@BizSceneTagAttr
	private String onclick;
	@BizSceneTagAttr
	private String onkeydown;
	@BizSceneTagAttr
	private String onkeyup;
	@BizSceneTagAttr
	private String onchange;
	@BizSceneTagAttr
	private String onblur;
	@BizSceneTagAttr
	private String onfocus;
	@BizSceneTagAttr
	private String ondblclick;

	@BizSceneTagAttr
	private String onmouseover;
	@BizSceneTagAttr
	private String onmouseout;

	/*
	 * 标签的显示文字
	 */
	@BizSceneTagAttr
	private String labelValue;
	/*
	 * 是否隐藏
	 */
	@BizSceneTagAttr
	private boolean hidden;
	/*
	 * 是否必填
	 */
	@BizSceneTagAttr
	private boolean required;
	/*
	 * 是否只读状态
	 */
	@BizSceneTagAttr
	private boolean readonly;
	/*
	 * 在表格内应占的列数
	 */
	@BizSceneTagAttr
	private int colspan;
	@BizSceneTagAttr
	private boolean nextTagFollowed;
	/*
	 * 宽度固定
	 */
	@BizSceneTagAttr
	private boolean widthFixed;
	/*
	 * 宽度
	 */
	@BizSceneTagAttr
	private int width;
	/**
	 * 标签的文字提示
	 */
	@BizSceneTagAttr
	private String title;
	/**
	 * 标签的名字
	 */
	@BizSceneTagAttr
	private String name;
	/**
	 * 标签在页面中的Dom id，不用由开发者指定，在doStartTag()中生成，保证ID的惟一性。
	 */
	@BizSceneTagAttr
	private String domID;
	/**
	 * extjs中是否显示日期的弹出框
	 */
	@BizSceneTagAttr
	private boolean showDatePicBtn;
	
	/**
	 * 输入无效时的提示信息
	 */
	@BizSceneTagAttr
	private String invalideMessage;
	
	/**
	 * 默认显示的文字
	 */
	@BizSceneTagAttr
	private String placeHolder;
	
	@BizSceneTagAttr
	private String tabFn;
	
	/**
	 * Created new in each doStartTag, filled and handed to the parent in doEndTag, then set back
	 * to null by release(); addChild dereferences it, so it is valid only while the tag body is
	 * being evaluated.
	 */
	private TextInputTagImpl impl=null;

	/**
	 * Sets the same defaults that release() restores; dataType, mask, zeroDisplayAs0, sourceType
	 * and sourceMask are left to their field initializers, and border starts as true while the
	 * other flags start as false.
	 */
	public TextInputTag() {
		maxLength = 0;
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
		onkeyup = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		onmouseover = null;
		onmouseout = null;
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
		tabFn = null;
		showDatePicBtn = STagNames.DEFAULT_SHOW_DATE_PICBTN;
		placeHolder = null;
	}

	public int doStartTag() throws JspException {
		// 产生惟一的domID
		domID = "__dw_sform_textInput_" + StringUtil.getUUID();
		impl = new TextInputTagImpl();
		// Under the ext theme the label is resolved here, before colspan is derived; under the
		// default theme the same call runs only at the end of doStartTag.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			labelValue = LabelValueUtil.getLabelValue(labelValue);
			if ("string".equalsIgnoreCase(dataType)) {
				if ("yddh".equalsIgnoreCase(mask)) {
					// A default is applied only while maxLength is still 0, so an explicit
					// attribute always wins; for example dataType="string", mask="yxzh" with no
					// maxLength gives 75, and any other mask leaves 0.
					if (maxLength == 0) {
						maxLength = 11;
					}
				} else if ("gddh".equalsIgnoreCase(mask) || "lxdh".equalsIgnoreCase(mask)) {
					if (maxLength == 0) {
						maxLength = 40;
					}
				} else if ("yhzh".equalsIgnoreCase(mask)) {
					if (maxLength == 0) {
						maxLength = 40;
					}
				} else if ("yxzh".equalsIgnoreCase(mask)) {
					if (maxLength == 0) {
						maxLength = 75;
					}
				}
			}
		}
		// A colspan of 0 or below means it was not set: a field without a label takes one cell, a
		// labelled one takes two (label plus content).
		if (colspan <= 0) {
			if (labelValue == null)
				colspan = 1;
			else
				colspan = 2;
		}
		// A label needs at least two columns; for example labelValue="x" with colspan="1" fails
		// here, while the same tag without a colspan gets 2 from the block above and passes.
		if (labelValue != null && colspan <= 1) {
			throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");
		}
		// dataType is matched without regard to case and then stored in lower case; a null or
		// unknown value reaches the else branch and fails. align is defaulted only when it is
		// null, and mask only for date and number when it is null or empty.
		if ("date".equalsIgnoreCase(dataType)) {
			dataType = "date";
			this.align = (this.align == null) ? "center" : this.align;
			if (mask == null || "".equals(mask)) {
				mask = "yyyy-MM-dd";
			}
		} else if ("number".equalsIgnoreCase(dataType)) {
			dataType = "number";
			this.align = (this.align == null) ? "right" : this.align;
			if (mask == null || "".equals(mask)) {
				mask = "###,###.00";
			}
		} else if ("string".equalsIgnoreCase(dataType)) {
			dataType = "string";
			this.align = (this.align == null) ? "left" : this.align;
		} else {
			throw new JspException("textInput标签【" + name + "】的dataType属性值【" + dataType + "】非法,可选值为【string、number、date】!");
		}
		// Runs after the colspan check, so a hidden labelled field is validated with its visible
		// colspan and only then takes no columns.
		if (hidden)
			colspan = 0;   //添加隐藏域处理
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// Evaluating the body lets nested tags call addChild while impl exists.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setAlign(this.align);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setBorder(this.border);
		impl.setColspan(this.colspan);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setHidden(this.hidden);
		impl.setLabelValue(this.labelValue);
		impl.setName(this.name);
		impl.setNextTagFollowed(this.nextTagFollowed);
		impl.setOblique(this.oblique);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setOnkeyup(this.onkeyup);
		impl.setOnmouseover(this.onmouseover);
		impl.setOnmouseout(this.onmouseout);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setTitle(this.title);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);
		impl.setMaxLength(maxLength);
		impl.setDataType(dataType);
		impl.setMask(mask);
		impl.setZeroDisplayAs0(zeroDisplayAs0);
		impl.setSourceType(sourceType);
		impl.setMaxLength(maxLength);
		impl.setSourceMask(sourceMask);
		impl.setTabFn(tabFn);
		impl.setShowDatePicBtn(showDatePicBtn);
		impl.setInvalideMessage(invalideMessage);
		impl.setPlaceHolder(this.placeHolder);
		// The parent must implement STagI or this cast throws ClassCastException; a missing parent
		// is reported as a missing body tag.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		} else {
			if (parent instanceof FormTag) {
				if(this.labelValue != null) {
					if (!this.hidden) {
						String parentWidthScale = ((FormTag)parent).getWidthScale();
						// The form's widthScale must read "label:content" with integer parts; a
						// value without ':' or with non-numbers throws here.
						int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
						int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
						// Gives this field's content share when it spans colspan halves of a
						// label+content pair, doubled so the result stays integral; for example
						// form "1:2" with colspan 4 gives (3*4/2.0)-1 = 5 and a scale of "2:10",
						// and colspan 2 gives 2 and "2:4".
						double contentScale = ((parentLabelScale + parentContentScale) * colspan / 2.0) - parentLabelScale ;
						impl.setWidthScale(parentLabelScale * 2 + ":" + (int)(contentScale * 2.0));
					} else {
						// A hidden field has colspan 0 at this point, where the formula would give
						// a negative content share, so it keeps the form's own ratio.
						impl.setWidthScale(((FormTag)parent).getWidthScale());
					}
				} else {
					impl.setWidthScale(((FormTag)parent).getWidthScale());
				}
				// The impl always carries the form's unchanged ratio as well, whatever was chosen
				// for the field itself.
				impl.setFormWidthScale(((FormTag)parent).getWidthScale());
			} else if(parent instanceof CollapsibleBlockTag){
				if(this.labelValue != null) {
					STagI grandParent =  (STagI)(((CollapsibleBlockTag)parent).getParent());
					if(grandParent == null){
						throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
					} else {
						if(grandParent instanceof FormTag){
							if (!this.hidden) {
								String grandParentWidthScale = ((FormTag)grandParent).getWidthScale();
								int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
								int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
								double contentScale = ((grandParentLabelScale + grandParentContentScale) * colspan / 2.0) - grandParentLabelScale ;
								impl.setWidthScale(grandParentLabelScale * 2 + ":" + (int)(contentScale * 2.0));
							} else {
								impl.setWidthScale(((FormTag)grandParent).getWidthScale());
							}
							impl.setFormWidthScale(((FormTag)grandParent).getWidthScale());
						} else {
							// A grandparent that is not a FormTag gives the fixed "1:2" for the
							// field and leaves formWidthScale unset.
							impl.setWidthScale("1:2");
						}
					}
				} else {
					impl.setWidthScale("1:2");
					impl.setFormWidthScale("1:2");
				}
			} else {
				// Any other container gets the fixed "1:2" ratio for both the field and the form.
				impl.setWidthScale("1:2");
				impl.setFormWidthScale("1:2");
			}
		}
		// Both calls run before release(), while the fields still hold the values of this use of
		// the tag.
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		// 状态属性还原
		release();
		return super.doEndTag();
	}

	/**
	 * Restores the defaults of the field initializers and the constructor, including border =
	 * true, sourceType "date" and sourceMask "yyyy-MM-dd".
	 */
	public void release() {
		super.release();
		dataType =  null;
		mask =  null;
		zeroDisplayAs0 = true;
		sourceType = "date";
		sourceMask = "yyyy-MM-dd";
		maxLength = 0;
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
		onkeyup = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		onmouseover = null;
		onmouseout = null;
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
		tabFn = null;
		showDatePicBtn = STagNames.DEFAULT_SHOW_DATE_PICBTN;
		placeHolder = null;
	}


	/**
	 * Required: only string, number or date, in any case, passes doStartTag.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}


	public void setMask(String mask) {
		this.mask = mask;
	}


	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

    /**
     * 0 means unset; under the ext theme a string field with certain masks then gets a default
     * length in doStartTag.
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}


	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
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

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * A value of 0 or below lets doStartTag derive it from the label; with a label it must end up
	 * above 1.
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Has no lasting effect, because doStartTag always generates a new id.
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOnmouseover() {
		return onmouseover;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public String getOnmouseout() {
		return onmouseout;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	/**
	 * The default comes from STagNames.DEFAULT_SHOW_DATE_PICBTN, both at construction and after
	 * release().
	 */
	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}
	
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	/**
	 * Children are kept only under the ext theme, only if they are ButtonTagImpl, and only when
	 * this tag does not sit directly inside a CellTag; every other child is dropped without error.
	 */
	public void addChild(SImpl impl) throws JspException {
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			STagI parent = (STagI) getParent();
			if(!(parent instanceof CellTag) && (impl instanceof ButtonTagImpl)){
				this.impl.addChild(impl);
			}
		}
	}

	/**
	 * Returns null rather than an empty list; the children added through addChild are held by
	 * impl, not here.
	 */
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}

	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
}
