/*
 * JSP tag for a read-only text label. doStartTag assigns the id, creates a fresh MUILabelTagImpl
 * and defaults the text, then doEndTag turns the fontSize and lineHeight keywords into pixel
 * values, copies every attribute onto the impl, passes it to the enclosing tag and resets itself
 * for reuse. Nested tags reach the impl through addChild and getChildren, which work only between
 * the start and end calls.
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
 * label标签，用于浏览器基于MUI Framework的JSP页面中，用于展现一些不可编辑的文本信息
 */
public class MUILabelTag extends BodyTagSupport implements MUISTagI{
	
	private static final long serialVersionUID = 1L;
	
	//标签中属性的JAVABEAN变量，及其默认值
	private final int SMALL_FONTSIZE = 10;
	private final int MEDIUM_FONTSIZE = 14;
	private final int LARGE_FONTSIZE = 18;
	
	/**
	 * Pixel values for the lineHeight keywords normal and tight.
	 */
	private final int NORMAL_LIENHEIGHT = 40;
	private final int TIGHT_LINGHEIGHT = 20;
	
	private String name = null;  //用户设置的label的名称
	private String value = null; //用户设置的label的显示内容
	private String backgroundColor = null; //用户设置的label的背景颜色
	private String fontSize = "medium"; //用户设置的label字体大小,可选值为small、medium、large
	private String lineHeight = "normal"; //用户设置的label的行间距大小,可选值为normal,、tight
	
	private String domID = null; //在html中预设的id，用于javascript脚本识别组件
	
	//组件的具体实现的类实体
	
	private MUILabelTagImpl impl = null;
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException{
		//为domID赋值
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_mlabel_" + StringUtil.getUUID();
		impl = new MUILabelTagImpl();
		// A single space stands in for missing text; unlike the title tag, name gets no default
		// and may reach the impl as null.
		if(value == null)value = " ";//设置默认的label的显示内容。
		return EVAL_BODY_INCLUDE;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException{
		// Keywords match case-insensitively, so "Large" gives 18px; any other word ends rendering
		// with a JspException before the impl is attached.
		if(fontSize.equalsIgnoreCase("small")){
			impl.setFinalFontSize(SMALL_FONTSIZE);
		}else if(fontSize.equalsIgnoreCase("medium")){
			impl.setFinalFontSize(MEDIUM_FONTSIZE);
		}else if(fontSize.equalsIgnoreCase("large")){
			impl.setFinalFontSize(LARGE_FONTSIZE);
		}else
			throw new JspException("label标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		
		if(lineHeight.equalsIgnoreCase("normal")){
			impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
		}else if(lineHeight.equalsIgnoreCase("tight")){
			impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
		}else{
			throw new JspException("label标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
		}
		
		//为impl中的标签属性变量赋值
		impl.setBackgroundColor(backgroundColor);
		impl.setName(name);
		// The text goes through LabelValueUtil.getLabelValue before storage, and the raw keyword
		// strings are kept on the impl next to the pixel values.
		impl.setValue(LabelValueUtil.getLabelValue(value));
		impl.setDomID(domID);
		impl.setFontSize(fontSize);
		impl.setLineHeight(lineHeight);
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);
		
		//调用父标签（必须是<div widget="body" ></div>）的addChild()方法
		//将本标签对应的具体的组件类加入到父组件的子组件列表中。
		MUISTagI parent = (MUISTagI) getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		
		// release restores the medium and normal defaults, so attributes from one label never
		// carry into the next use of this instance.
		release();
		return super.doEndTag();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release(){
		super.release();
		
		name = null;
		value = null;
		backgroundColor = null;
		fontSize = "medium";
		lineHeight = "normal";
		
		domID = null;
		
		impl = null;
	}

	
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
		
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	//以下为JavaBean的set方法
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

}
