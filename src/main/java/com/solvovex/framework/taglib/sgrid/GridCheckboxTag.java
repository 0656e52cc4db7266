/*
 * JSP tag for a checkbox grid column. It validates its attributes at start, copies them into a
 * GridCheckboxTagImpl at end and registers that impl with the enclosing GridColumnsTag. Nested
 * pop-up menu tags reach the impl through addPopMenu while the body runs. After registration,
 * release resets every field so the container can reuse the instance.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

/**
 *  
 * Grid 复选框 ，展示为复选框
 *
 */
public class GridCheckboxTag extends GridColumnElement
{
	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	protected boolean required = false; // 是否必填
	
	@BizSceneTagAttr
	protected boolean hidden = false; // 是否隐藏
	
	@BizSceneTagAttr
	protected boolean readonly = false; // 是否只读
	
	@BizSceneTagAttr
	protected String width = "160"; // 宽度
	
	@BizSceneTagAttr
	protected boolean widthFixed = false; // 宽度是否固定
	
	@BizSceneTagAttr
	protected String onclick = null; // 单击事件
	
	@BizSceneTagAttr
	protected String ondblclick = null; // 双击事件
	
	@BizSceneTagAttr
	protected String onkeydown = null; // 按下键事件
	
	@BizSceneTagAttr
	protected String onchange = null; // 值改变事件
	
	@BizSceneTagAttr
	protected String onblur = null; // 控件失去焦点事件
	
	@BizSceneTagAttr
	protected String onfocus = null; // 获得焦点事件
	
	@BizSceneTagAttr
	protected String actionAfterBatchSet = null;
	@BizSceneTagAttr
	protected boolean batchSet=false;

	
	private GridCheckboxTagImpl impl=null;
	@Override
	public int doStartTag() throws JspException{
		// The impl is created before the checks below, so a failed check leaves it set until
		// release.
		impl=new GridCheckboxTagImpl();

		if (head == null){
			head = "";
		}
		
		// 验证name属性不能为空
		if (name == null || "".equals(name))
		{
			// The name is required; GridColumnElement.toJSON lowercases it, and a null name would
			// fail there.
			throw new JspException("GridCheckbox标签的name属性不能为空，请检查!");
		}
		
		// 表尾默认左对齐
		if (tailAlign == null){
			// Unlike the buttons column, the tail defaults to "left" whatever the body alignment.
			tailAlign = "left";
		}
		
		// Must be a bare function name: "afterSet" passes, while "afterSet()" is rejected because
		// it contains "(".
		if(actionAfterBatchSet!=null && actionAfterBatchSet.indexOf("(")!=-1){
			throw new JspException("gridCheckbox标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
		}
		
		// head is never null at this point, since it was replaced by "" above.
		head = LabelValueUtil.getLabelValue(head);
		
		return super.EVAL_BODY_INCLUDE;
	}

	
	@Override
	public int doEndTag() throws JspException{
		// Every attribute, including the inherited head and tail styling, must be copied before
		// release clears them below.
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		

		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);

		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);

		// Only a gridColumns parent is accepted; any other parent throws a JspException that names
		// the column.
		if(this.getParent() instanceof GridColumnsTag){
			GridColumnsTag gt=(GridColumnsTag)this.getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
			// impl is cleared only after the parent holds it.
			release();//为下一次做准备，释放所有变量占用的空间
			return super.doEndTag();
		}
		else{
			throw new JspException("名称为【"+name+"】的【gridCheckbox】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
	}

	 
	@Override
	public void release(){
		super.release();
		required = false;
		hidden = false;
		readonly = false;
		width = "160";
		widthFixed = false;
		onclick = null;
		ondblclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		actionAfterBatchSet = null;
		batchSet=false;
		impl=null;
	}
	
	/**
	 * Overrides the base no-op so that menus from nested tags reach this column's impl; outside
	 * doStartTag to doEndTag, impl is null.
	 */
	@Override
	public void addPopMenu(GridPopMenuI popMenu){
		impl.addPopMenu(popMenu);
	}

	
	public void setRequired(boolean required){
		this.required=required;
	}
	
	public void setHidden(boolean hidden){
		this.hidden=hidden;
	}

	public void setReadonly(boolean readonly){
		this.readonly=readonly;
	}

	public void setWidth(String width){
		this.width=width;
	}

	public void setWidthFixed(boolean widthFixed){
		this.widthFixed=widthFixed;
	}

	public void setOnclick(String onclick){
		this.onclick=onclick;
	}

	public void setOndblclick(String ondblclick){
		this.ondblclick=ondblclick;
	}

	public void setOnkeydown(String onkeydown){
		this.onkeydown=onkeydown;
	}

	public void setOnchange(String onchange){
		this.onchange=onchange;
	}

	public void setOnblur(String onblur){
		this.onblur=onblur;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus=onfocus;
	}
	
	/**
	 * Any impl set here is replaced by the next doStartTag.
	 */
	public void setImpl(GridCheckboxTagImpl impl) {
		this.impl=impl;
	}
	

	public void setActionAfterBatchSet(String actionAfterBatchSet) {
		this.actionAfterBatchSet = actionAfterBatchSet;
	}

	public void setBatchSet(boolean batchSet) {
		this.batchSet = batchSet;
	}
}
