/*
 * JSP tag for a grid column that displays buttons. doStartTag creates a GridButtonsTagImpl so that
 * nested button and pop-up menu tags can add to it through addPicButton and addPopMenu. doEndTag
 * copies this tag's attributes into the impl, registers it with the enclosing GridColumnsTag and
 * resets the tag so the container can reuse the instance.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

/**
 *  
 * Grid 按钮组，以一整列的方式展示按钮 
 *
 */
public class GridButtonsTag extends GridColumnElement
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	protected String bodyAlign="left";
	@BizSceneTagAttr
	protected String width="160";
	@BizSceneTagAttr
	protected boolean widthFixed=false; 
	@BizSceneTagAttr
	private boolean hidden=false;
	private GridButtonsTagImpl impl=null;

	@Override
	public int doStartTag() throws JspException
	{
		// A fresh impl is made for each use of the tag; addPicButton and addPopMenu only work
		// between doStartTag and doEndTag, while impl is non-null.
		impl=new GridButtonsTagImpl();

		if (head == null){
			head = "";
		}
		
		// 表尾默认和表体对齐
		if (tailAlign == null){
			// The tail follows the body alignment, which is "left" unless set.
			tailAlign = bodyAlign;
		}
		
		head = LabelValueUtil.getLabelValue(head);
		
		// EVAL_BODY_INCLUDE lets the nested button and menu tags run and reach this impl.
		return super.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setHead(head);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setAlign(bodyAlign);

		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);

		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);

		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setHidden(hidden);
		
		// The column must sit directly inside gridColumns; any other parent throws a JspException
		// that names the column.
		if(this.getParent() instanceof GridColumnsTag){
			GridColumnsTag gt=(GridColumnsTag)this.getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
			
			// release nulls impl only after it has been handed to the parent, so the registered
			// column keeps its state.
			release();//为下一次做准备，释放所有变量占用的空间
			return super.doEndTag();
		}else {
			throw new JspException("名称为【"+name+"】的【gridButtons】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
	}
	
	public void addPicButton(GridPicButtonTagImpl picButtonImpl) {
		impl.addPicButton(picButtonImpl);
	}
	
	public void addPopMenu(GridPopMenuI popMenu){
		impl.addPopMenu(popMenu);
	}

	public void release(){
		super.release();
		bodyAlign="left";
		width="160";
		widthFixed=false;
		impl=null;
		hidden=false;
	}

	/**
	 * setAlign and setBodyAlign both set bodyAlign.
	 */
	public void setAlign(String align)
	{
		this.bodyAlign=align;
	}
	
	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign=bodyAlign;
	}

	public void setWidth(String width)
	{
		this.width=width;
	}


	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed=widthFixed;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}

}
