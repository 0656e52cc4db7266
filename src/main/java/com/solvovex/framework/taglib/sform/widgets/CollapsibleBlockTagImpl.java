/*
 * Builds a collapsible detail block for a form. genHTML lays out the children with the same
 * FormTagImpl matrix a form uses, with colCount columns. genJS emits "new SCollapsibleBlock(json,
 * childJS...)". calculateElementHeight sums the matrix line heights, or, when the block is
 * collapsed, takes only the title's height. The block reports colspan 0, never chains to the next
 * tag, and ignores setItemColspan.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormLine;
import com.solvovex.framework.taglib.sform.FormMatrix;
import com.solvovex.framework.taglib.sform.FormTagImpl;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单中可收缩的明细块：独占表单的整行，内部和表单一样按列数排列子元素；
 * 第一个子元素可以是明细块标题。收缩时只保留标题的高度。
 */
public class CollapsibleBlockTagImpl extends FullColspanContainerElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	// 标题文字
	private String value;
	/**
	 * Blocks start collapsed unless set otherwise, so by default only the title counts toward the
	 * height.
	 */
	private boolean collapsed = true;
	private String fontColor;
	private String onExpand;
	private String onCollapse;
	private int colCount;
	private DataStore data;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		List<SImpl> children = getChildren();
		FormMatrix matrix = FormTagImpl.buildMatrix(children, colCount);
		StringBuffer sb = new StringBuffer();
		// A hidden block is still written out, only with display:none, so its children's markup is
		// present in the page.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-sform-collapsibleblock\""
				+ (isHidden() ? " style=\"display:none;\"" : "") + ">");
		sb.append(FormTagImpl.genMatrixHTML(matrix, children, colCount));
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new SCollapsibleBlock(");
			sb.append(toJSON());
			// Each child's constructor call becomes one more argument. Children whose genJS
			// returns null or an empty string are skipped, so no empty argument appears between
			// commas.
			for (int i = 0; i < getChildren().size(); i++)
			{
				String js = getChildren().get(i).genJS();
				if (js != null && !"".equals(js))
				{
					sb.append("," + js);
				}
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure, including one from a child's genJS, is rewrapped with this block's
			// name.
			throw new JspException("生成标签【collapsibleBlock:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("collapsed", collapsed);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("onExpand", onExpand);
			jsonObject.put("onCollapse", onCollapse);
			jsonObject.put("colCount", colCount);
			// The data store is converted by FormTagImpl.dataToJSON before it goes into the JSON.
			jsonObject.put("data", FormTagImpl.dataToJSON(data));
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
		catch (Exception e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * Colspan is fixed at 0 and setItemColspan does nothing, so tag attributes cannot change how
	 * the form places this block.
	 */
	public int getItemColspan()
	{
		return 0;
	}

	public void setItemColspan(int colSpan)
	{
	}

	public boolean getNextFollowed()
	{
		return false;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Sum of the line heights of its own matrix; when collapsed only the title (first child, if
	 * it is a CollapsibleBlockTitle) counts.
	 */
	public int calculateElementHeight(int totalRealUnitWidth) throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		List<SImpl> children = getChildren();
		if (collapsed)
		{
			// Only a first child of type CollapsibleBlockTitleTagImpl counts. A collapsed block
			// without such a title reports a height of 0.
			if (children.size() > 0 && children.get(0) instanceof CollapsibleBlockTitleTagImpl)
			{
				return ((FormElementImplI) children.get(0)).calculateElementHeight(totalRealUnitWidth);
			}
			return 0;
		}
		FormMatrix matrix = FormTagImpl.buildMatrix(children, colCount);
		// Splits the width evenly across colCount columns, so 600 over 3 columns gives 200 per
		// unit. With colCount 0 or less the whole width becomes one unit, which avoids dividing by
		// zero.
		int unitWidth = colCount > 0 ? totalRealUnitWidth / colCount : totalRealUnitWidth;
		int height = 0;
		for (FormLine line : matrix.getFormLineList())
		{
			height += FormTagImpl.calculateLineHeight(line, unitWidth, colCount);
		}
		return height;
	}

	public int calculateHeight() throws JspException
	{
		// Measures against the block's own content width rather than a width handed in by a form.
		return calculateElementHeight(getContentWidth());
	}

	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setOnExpand(String onExpand)
	{
		this.onExpand = onExpand;
	}

	public void setOnCollapse(String onCollapse)
	{
		this.onCollapse = onCollapse;
	}

	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	public void setData(DataStore data)
	{
		this.data = data;
	}
}
