/*
 * JSP tag handler for a grid input column with LOV settings. doStartTag creates a
 * GridLovInputTagImpl first so nested menu tags can reach it through addPopMenu. It also rejects
 * an empty name or an actionAfterBatchSet that contains a parenthesis, and resolves the head
 * label. doEndTag copies the LOV attributes and the inherited text-input attributes into the impl,
 * registers it with the enclosing GridColumnsTag and resets the handler through release.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridLovInputTag extends GridTextElement
{

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String fillMapping = null;

	@BizSceneTagAttr
	private String lovUrl = null;

	@BizSceneTagAttr
	private String lovJS = null;

	@BizSceneTagAttr
	private String jsAfterFill = null;

	@BizSceneTagAttr
	private String fieldsClearOnchange = null;// 清空书写方式: A,B;C,D...

	@BizSceneTagAttr
	private boolean enterable = true;// 是否允许手动输入值

	@BizSceneTagAttr
	private String placeHolder = null; // 输入框提示文字

	private GridLovInputTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		impl = new GridLovInputTagImpl();

		if (head == null)
			head = "";
		// A null or empty name is rejected before any other check, so every column this tag
		// registers has a name.
		if (name == null || "".equals(name))
			throw new JspException("GridLovInput标签的name属性不能为空，请检查!");

		// The footer alignment defaults to the body alignment inherited from the text element.
		if (tailAlign == null)
			tailAlign = bodyAlign;
		// actionAfterBatchSet must be a bare function name: any "(" fails, e.g. "afterSet" passes
		// while "afterSet()" throws.
		if (actionAfterBatchSet != null
				&& actionAfterBatchSet.indexOf("(") != -1)
			throw new JspException("GridLovInput标签actionAfterBatchSet配置的事件应该是函数名,"
					+ "不应该带括号,请改正！");

		head = LabelValueUtil.getLabelValue(head);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setBodyAlign(bodyAlign);
		impl.setFieldsClearOnchange(fieldsClearOnchange);
		impl.setFillMapping(fillMapping);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setJsAfterFill(jsAfterFill);
		impl.setLovJS(lovJS);
		impl.setLovUrl(lovUrl);
		impl.setMaxLength(maxLength);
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

		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);

		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		
		impl.setEnterable(enterable);
		impl.setPlaceHolder(placeHolder);

		// Registration needs a GridColumnsTag parent; release runs only after the impl is added
		// and tagged, because it nulls impl.
		if (getParent() instanceof GridColumnsTag)
		{
			GridColumnsTag gt = (GridColumnsTag) getParent();
			gt.addColumn(impl);
			impl.attachBizSceneTagInfo(this);
			release();
			return super.doEndTag();
		}
		throw new JspException("名称为【" + name
				+ "】的【gridTextInput】标签"
				+ " 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
	}

	/**
	 * Resets only the fields declared here and leaves the inherited text fields to super.release;
	 * enterable goes back to true, its initial value.
	 */
	public void release()
	{
		super.release();
		fillMapping = null;
		lovUrl = null;
		lovJS = null;
		jsAfterFill = null;
		fieldsClearOnchange = null;
		impl = null;
		enterable = true;
		placeHolder=null;
	}

	/**
	 * Forwards to the impl, so it only works between doStartTag and doEndTag.
	 */
	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setLovUrl(String lovUrl)
	{
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJS)
	{
		this.lovJS = lovJS;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnchange(String fieldsClearOnchange)
	{
		this.fieldsClearOnchange = fieldsClearOnchange;
	}

	/**
	 * Any impl set here is replaced by the new one that doStartTag creates.
	 */
	public void setImpl(GridLovInputTagImpl impl)
	{
		this.impl = impl;
	}

	public boolean isEnterable()
	{
		return enterable;
	}

	public void setEnterable(boolean enterable)
	{
		this.enterable = enterable;
	}

	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder = placeHolder;
	}

}
