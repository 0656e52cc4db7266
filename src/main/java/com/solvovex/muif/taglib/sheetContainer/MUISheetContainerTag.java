/*
 * Turns a JSP sheet-container tag into a MUISheetContainerTagImpl and attaches it to the enclosing
 * MUISTagI tag. doStartTag must run first: it sets the domID, falls back to it for an empty name,
 * resolves the four margins and creates impl. Nested child tags reach impl through addChild while
 * the body runs. doEndTag copies the resolved values into impl, turns height and width into fixed
 * or automatic modes, hands impl to the parent and calls release so the handler can be reused.
 */
package com.solvovex.muif.taglib.sheetContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISheetContainerTag extends BodyTagSupport implements
		MUISTagI {

	private static final long serialVersionUID = 1L;
	private String name = null;
	private String height = null;
	private String width = null;
	private String domID = null;
	private MUISheetContainerTagImpl impl = null;
	/**
	 * -1 marks the attribute as unset; a side-specific margin left at -1 takes this value, or 0 if
	 * this is also -1.
	 */
	private int margin=-1;//相当于一次指定四个margin
	private int marginTop=-1;
	private int marginRight=-1;
	private int marginBottom=-1;
	private int marginLeft=-1;
	private int minHeight=0;
	
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		// A fresh domID is made on every start, so the same tag never shares an id across uses.
		this.domID="mui_sheetcontainer_"+StringUtil.getUUID();
		if(name==null||"".equals(name)){
			name=this.domID;
		}
		impl=new MUISheetContainerTagImpl();
		//判断margin相关属性
		if(marginTop==-1){
			if(margin==-1){
				marginTop=0;
			}else{
				marginTop=margin;
			}
		}
		if(marginRight==-1){
			if(margin==-1){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if(marginBottom==-1){
			if(margin==-1){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if(marginLeft==-1){
			if(margin==-1){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}
		}
		// Only explicit negatives reach this point, such as marginTop=-3 or margin=-2 applied to
		// unset sides; -1 has already been replaced.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
			throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// The body is buffered and, because doAfterBody returns SKIP_BODY, evaluated only once.
		return EVAL_BODY_BUFFERED;
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
	 */
	@Override
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setName(this.name);
			impl.setHeight(this.height);
			impl.setWidth(this.width);
			impl.setDomID(this.domID);
			impl.setMarginBottom(this.marginBottom);
			impl.setMarginLeft(this.marginLeft);
			impl.setMarginRight(this.marginRight);
			impl.setMarginTop(this.marginTop);
			impl.setMinHeight(this.minHeight);
			// An empty height selects mode 2. Otherwise "300px" has its last two characters cut to
			// "300" and becomes fixed height 300 in mode 0. A non-numeric value throws
			// NumberFormatException, which the catch below reports.
			if(height==null||"".equals(height)){
				impl.setHeightMode(2);
			}else{
				//兼容带有px类型的值，需要去掉
				if(height.indexOf("px")>-1){
					height=height.substring(0, height.length()-2);
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			if(width==null||"".equals(width)){
				impl.setWidthMode(2);
			}else{
				//兼容带有px类型的值，需要去掉
				if(width.indexOf("px")>-1){
					width=width.substring(0, width.length()-2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
			//非根元素(FIXED宽或者高,也作为非根元素处理)
			impl.setTagType(4);
			// The parent must implement MUISTagI or the cast fails; a top-level tag with no parent
			// is rejected.
			MUISTagI parent = (MUISTagI) this.getParent();
			if(parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			
			parent.addChild(this.impl);
			// release runs only on success and clears impl, so addChild is usable only between
			// doStartTag and doEndTag.
			this.release();
			
			return EVAL_PAGE;
		}
		catch(Exception e)
		{
			// The failure is passed to the page handler first and then rethrown wrapped, so the
			// page still aborts.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}
	/*(non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		this.name = null;
		this.height = null;
		this.width = null;
		this.domID = null;
		this.impl = null;
		this.margin=-1;//相当于一次指定四个margin
		this.marginTop=-1;
		this.marginRight=-1;
		this.marginBottom=-1;
		this.marginLeft=-1;
		this.minHeight=0;
	}
	@Override
	public void addChild(MUISImpl tagImpl) throws JspException {
		// This delegates to impl, which is null outside doStartTag..doEndTag.
		impl.addChild(tagImpl);
	}
	@Override
	public List<MUISImpl>getChildren()throws JspException {
		return impl.getChildren();
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	
	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}
	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}
	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}
	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}
	public void setMargin(int margin) {
		this.margin = margin;
	}
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	
}
