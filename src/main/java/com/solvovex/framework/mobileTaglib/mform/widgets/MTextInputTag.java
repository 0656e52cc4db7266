/*
 * Builds one mobile-form text box from JSP tag attributes and hands the result to the enclosing
 * tag. doStartTag must run first: it creates a fresh MTextInputTagImpl and a UUID-based DOM id,
 * normalises dataType to string, number or date, fills a default mask, fixes colspan and resolves
 * the label through LabelValueUtil. doEndTag then copies the attributes into the impl, adds the
 * impl to the parent MTagI and calls release, so this instance is back at its defaults before the
 * container reuses it. The tag takes no nested widgets: addChild ignores them and getChildren
 * returns null.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * mobile form中的文本框
 */
public class MTextInputTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;
	/**
	 * 文本框的数据类型，可选值为【string,number,date】
	 */
	private String dataType = null;
	/**
	 * 文本框的显示格式<br>
	 * dataType为date时默认为【yyyy-MM-dd】，为number时默认为【###,###.00】
	 */
	private String mask = null;
	/**
	 * 当数字文本框的值为零时，是否显示为0<br>
	 * <code>非必填</code>，默认为true即显示为0
	 */
	private boolean zeroDisplayAs0 = true;
	/**
	 * 源数据类型<br>
	 * <code>非必须</code>，默认值为【date】
	 */
	private String sourceType = "date";
	/**
	 * 文本框的最大长度<br>
	 * <code>非必须</code>，默认值为0
	 */
	private int maxLength = 0;
	/**
	 * 源数据的格式，默认值为【yyyy-MM-dd】
	 */
	private String sourceMask = "yyyy-MM-dd";
	private String align;

	private String fontColor;
	private boolean bold;

	private String backgroundColor;

	private boolean underline;

	private boolean oblique;

	private boolean border;

	private String value;

	private String onclick;

	private String onkeydown;

	private String onchange;

	private String onblur;

	private String onfocus;

	private String ondblclick;

	private String labelValue;

	private String invalidMessage;

	private boolean hidden;

	private boolean required;

	private boolean readonly;

	/**
	 * Any colspan attribute is overwritten in doStartTag, so the value set through setColspan
	 * never reaches the impl.
	 */
	private int colspan;

	private boolean nextTagFollowed;

	private boolean widthFixed;

	private int width;

	private String title;

	private String name;

	/**
	 * Generated in doStartTag; a value passed through setDomID is replaced there.
	 */
	private String domID;

	/**
	 * 是否显示日期图标
	 */
	private boolean showDatePicBtn;

	/**
	 * 日期控件开始年份<br>
	 * <code>非必须</code>，默认值为空
	 */
	private String beginYear;

	/**
	 * 日期控件结束年份<br>
	 * <code>非必须</code>，默认值为空
	 */
	private String endYear;

	/**
	 * tab键的回调函数
	 */
	private String tabFn;

	/**
	 * Exists only between doStartTag and doEndTag; doEndTag depends on doStartTag having created
	 * it.
	 */
	private MTextInputTagImpl impl = null;

	/**
	 * Sets the same defaults that release restores, with border true and everything else null,
	 * false or 0; dataType, mask, zeroDisplayAs0, sourceType and sourceMask keep their field
	 * initialisers.
	 */
	public MTextInputTag() {
		this.maxLength = 0;
		this.domID = null;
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
		this.invalidMessage = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.colspan = 0;
		this.nextTagFollowed = false;
		this.widthFixed = false;
		this.width = 0;
		this.title = null;
		this.name = null;
		this.tabFn = null;
		this.showDatePicBtn = false;
		this.beginYear = null;
		this.endYear = null;
	}

	public int doStartTag() throws JspException {
		// A new UUID suffix for each start tag gives each text box on a page its own id, which
		// later forms the date icon id in genHTML.
		this.domID = "__dw_mform_mtextInput_" + StringUtil.getUUID();
		this.impl = new MTextInputTagImpl();
		// Matching ignores case and the stored value is lowercased; for example 'Number' becomes
		// 'number' and gets mask '###,###.00' unless a non-empty mask was set.
		if ("date".equalsIgnoreCase(dataType)) {
			this.dataType = "date";
			if (mask == null || "".equals(mask)) {
				mask = "yyyy-MM-dd";
			}
		} else if ("number".equalsIgnoreCase(dataType)) {
			this.dataType = "number";
			if (mask == null || "".equals(mask)) {
				mask = "###,###.00";
			}
		} else if ("string".equalsIgnoreCase(dataType)) {
			this.dataType = "string";
		} else {
			// A null or unrecognised dataType stops the page with the tag name and bad value in
			// the message; there is no fallback type.
			throw new JspException("MtextInput标签【" + this.name + "】的dataType属性值【" + this.dataType + "】非法,可选值为【string、number、date】!");
		}
		// A visible box always spans 2 columns and a hidden one 0, whatever the page set.
		this.colspan = 2;
		if (hidden) {
			this.colspan = 0;
		}
		// The raw attribute is replaced by what LabelValueUtil resolves it to; genHTML later
		// chooses its layout by whether this result is null.
		this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		// EVAL_BODY_INCLUDE evaluates the body into the output directly, without buffering it.
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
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
		impl.setMaxLength(maxLength);
		impl.setDataType(dataType);
		impl.setMask(mask);
		impl.setZeroDisplayAs0(this.zeroDisplayAs0);
		impl.setSourceType(sourceType);
		impl.setMaxLength(maxLength);
		impl.setSourceMask(sourceMask);
		impl.setTabFn(tabFn);
		impl.setShowDatePicBtn(showDatePicBtn);
		impl.setInvalidMessage(invalidMessage);
		impl.setBeginYear(beginYear);
		impl.setEndYear(endYear);
		// The enclosing tag must implement MTagI for this cast; a missing parent raises the
		// body-tag error.
		MTagI parent = (MTagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// The parent keeps the impl rather than this tag, so the rendering state survives the
		// release call below.
		parent.addChild(this.impl);
		// Resetting here clears every attribute so a reused instance starts from defaults;
		// dropping impl is harmless because the parent already holds it.
		release();
		// BodyTagSupport returns EVAL_PAGE here, so the rest of the page is processed.
		return super.doEndTag();
	}

	public void release() {
		super.release();
		// 重置全部标签属性
		this.dataType = null;
		this.mask = null;
		// zeroDisplayAs0, sourceType and sourceMask return to their declared defaults (true,
		// 'date', 'yyyy-MM-dd') rather than null.
		this.zeroDisplayAs0 = true;
		this.sourceType = "date";
		this.sourceMask = "yyyy-MM-dd";
		this.maxLength = 0;
		this.domID = null;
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
		this.tabFn = null;
		this.showDatePicBtn = false;
		this.invalidMessage = null;
		this.beginYear = null;
		this.endYear = null;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setMaxLength(int maxLength) {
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

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	/**
	 * Nested tags find this tag as their parent, and anything they add is discarded.
	 */
	public void addChild(MImpl impl) throws JspException {
		// NOOP
	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	public List<MImpl> getChildren() throws JspException {
		// NOOP
		return null;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}
}
