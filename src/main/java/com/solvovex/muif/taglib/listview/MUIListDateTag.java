/*
 * JSP tag handler for a date column in a list view. The container sets the attributes. doStartTag
 * gives the column a new domID, defaults its name and creates a MUIListDateTagImpl, and nested
 * tags add their impls into it through addChild. doEndTag checks the font size, line height and
 * alignment words, copies every attribute into the impl and hands it to the enclosing tag. release
 * then restores the defaults, so a reused handler starts from the constructor values.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIListDateTag extends BodyTagSupport implements MUISTagI{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric font sizes for the small, medium and large keywords, passed on as finalFontSize.
	 */
	private final int SMALL_FONTSIZE = 12;
	private final int MEDIUM_FONTSIZE = 14;
	private final int LARGE_FONTSIZE = 16;
	/**
	 * Numeric line heights for the normal and tight keywords, passed on as finalLineHeight.
	 */
	private final int NORMAL_LIENHEIGHT = 30;
	private final int TIGHT_LINGHEIGHT = 20;
	private String name = null;
	private boolean hidden;
	private String labelValue;
	private String widthScale;
	private boolean required;
	private String fontSize;
	private String fontColor;
	private boolean fontBold;
	private boolean fontOblique;
	private boolean fontUnderline;
	private String align;
	private String lineHeight;
	private int maxRowspan;
	private String onclick;
	private String onchange;
	private String mask;
	private String sourceMask;
	private String sourceType;
	
	private String domID = null;
	private MUIListDateTagImpl impl;
	
	/**
	 * These defaults must match the ones in release, since a reused handler is reset there rather
	 * than rebuilt.
	 */
	public MUIListDateTag(){
		hidden = false;
		fontSize = "medium";
		fontColor = null;
		fontBold = false;
		fontOblique = false;
		fontUnderline = false;
		align = "left";
		lineHeight = "normal";
		maxRowspan = 1;
		onclick = null;
		onchange = null;
		labelValue = null;
		widthScale = null;
		required = false;
		sourceType = "date";				//String,number,Date通过type判断
		sourceMask = "yyyy-MM-dd";			//解析旧的date，类型的source值
		mask = "yyyy-MM-dd";				//目标显示格式(Date)
	}

	@Override
	public int doStartTag() throws JspException {
		// Unlike the button tag, this tag has no setter for domID, so every start replaces it with
		// a newly generated one.
		domID = "mui_listdate_" + StringUtil.getUUID();
		
		
		if(name == null || "".equals(name)){
			name = domID;
		}
		// impl is created here because addChild and getChildren delegate to it for nested tags, so
		// both need doStartTag to have run first.
		impl = new MUIListDateTagImpl();
		return EVAL_BODY_BUFFERED;
	}
	
	@Override
	public int doEndTag() throws JspException {

		// fontSize is matched case-insensitively, so Small maps to 12. Any other word throws
		// before the impl is attached. A null fontSize passed through the setter makes
		// equalsIgnoreCase throw NullPointerException.
		if(fontSize.equalsIgnoreCase("small")){
			impl.setFinalFontSize(SMALL_FONTSIZE);
		}else if(fontSize.equalsIgnoreCase("medium")){
			impl.setFinalFontSize(MEDIUM_FONTSIZE);
		}else if(fontSize.equalsIgnoreCase("large")){
			impl.setFinalFontSize(LARGE_FONTSIZE);
		}else{
			throw new JspException("ListDate标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		}
		
		// lineHeight follows the same pattern: normal gives 30, tight gives 20, and anything else
		// stops the tag with a JspException.
		if(lineHeight.equalsIgnoreCase("normal")){
			impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
		}else if(lineHeight.equalsIgnoreCase("tight")){
			impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
		}else{
			throw new JspException("ListDate标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
		}
		
		// align is only checked, not mapped. The raw string is stored in the impl as given, so
		// Center passes the check and is sent on as Center.
		if (align.equalsIgnoreCase("left") || align.equalsIgnoreCase("right") || align.equalsIgnoreCase("center")){
			
		}else{
			throw new JspException("ListDate标签属性【textAlign】所配置的属性值只能为《left / right / center》,请检查！");
		}
		
		impl.setDomID(domID);
		// The name is lowercased before it is stored, so UserDate is submitted as userdate.
		impl.setName(name.toLowerCase());
		impl.setLabelValue(labelValue);
		impl.setWidthScale(widthScale);
		impl.setHidden(hidden);
		impl.setRequired(required);
		impl.setOnclick(onclick);
		impl.setOnchange(onchange);
		impl.setLineHeight(lineHeight);
		impl.setMaxRowspan(maxRowspan);
		impl.setFontSize(fontSize);
		impl.setFontBold(fontBold);
		impl.setFontColor(fontColor);
		impl.setFontOblique(fontOblique);
		impl.setFontUnderline(fontUnderline);
		impl.setAlign(align);
		impl.setMask(mask);
		impl.setSourceMask(sourceMask);
		impl.setSourceType(sourceType);
		// Padding is fixed at 3 on each side and width mode is 2, whereas the button tag uses
		// width mode 1.
		impl.setPaddingLeft(3);
		impl.setPaddingRight(3);
		impl.setTagType(1);
		impl.setWidthMode(2);
		impl.setHeightMode(1);
		// The parent cast and null check work as in the button tag. No enclosing tag gives the
		// JspException, and a parent that is not a MUISTagI gives ClassCastException.
		MUISTagI parent = (MUISTagI)getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		release();
		return EVAL_PAGE;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		// Nested tags add their impls to this column's impl, not to the handler itself.
		this.impl.addChild(impl);
	}

	@Override
	public void release() {
		super.release();
		name = null;
		domID = null;
		hidden = false;
		fontSize = "medium";
		fontColor = null;
		fontBold = false;
		fontOblique = false;
		fontUnderline = false;
		align = "left";
		lineHeight = "normal";
		maxRowspan = 1;
		onclick = null;
		onchange = null;
		labelValue = null;
		widthScale = null;
		required = false;
		sourceType = "date";
		sourceMask = "yyyy-MM-dd";
		mask = "yyyy-MM-dd";
	}
	
	@Override
	public List<MUISImpl> getChildren() throws JspException {
		// Returns the children of the impl created in doStartTag, so it needs a start tag to have
		// run.
		return impl.getChildren();
	}
	
	/*************************setter*******************************/

	public void setName(String name) {
		this.name = name;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setMaxRowspan(int maxRowspan) {
		this.maxRowspan = maxRowspan;
	}

	public void setFontBold(boolean fontBold) {
		this.fontBold = fontBold;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
	public void setFontOblique(boolean fontOblique){
		this.fontOblique = fontOblique;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontUnderline(boolean fontUnderline) {
		this.fontUnderline = fontUnderline;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setWidthScale(String widthScale) {
		this.widthScale = widthScale;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

}
