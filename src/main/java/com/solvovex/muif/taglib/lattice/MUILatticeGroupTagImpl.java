/*
 * Lays out lattice items in a grid with three columns when the content width is under 400 pixels,
 * and four otherwise. genHTML renders every title child first, then each lattice child in a list
 * item whose width is the content width divided by the column count. calculateHeight uses the same
 * column rule to add up title and row heights. genJS passes the JSON and the script of all
 * children, titles included, to MUILatticeGroup.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILatticeGroupTagImpl extends MUISImpl
{
	/**
	 * 宽度分界线，小于则每行3个格子，否则每行4个格子
	 */
	private static final int DIVIDE_SCREEN_WIDTH = 400;

	/**
	 * 标题的高度
	 */
	private static final int LATTICE_TITLE_HEIGHT = 40;

	/**
	 * 格子高度
	 */
	private static final int LATICE_HEIGHT = 95;

	private String name;

	private boolean hidden;

	private String domID;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		int latticeGroupTagWidth = this.getContentWidth();
		int latticeTagWidth;
		// Integer division: a width of 360 gives 120px cells, 399 gives 133, and 480 gives 120.
		if (latticeGroupTagWidth < DIVIDE_SCREEN_WIDTH)
		{
			latticeTagWidth = latticeGroupTagWidth / 3;
		}
		else
		{
			latticeTagWidth = latticeGroupTagWidth / 4;
		}

		StringBuffer sb = new StringBuffer();

		sb.append("<div class=\"dw-mui-latticeGroup\" id=\"" + this.domID + "\" name=\"" + this.name + "\">");

		// 判断所有子元素是MUILatticeTagImpl还是MUILatticeTitleTagImpl
		List<MUISImpl> childs = this.getChildren();
		// Titles are emitted ahead of the grid whatever their position among the children;
		// children of other types produce no HTML here.
		for (MUISImpl child : childs)
		{
			if (child instanceof MUILatticeTitleTagImpl)
			{// 是用于标注的MUILatticeTitleTagImpl
				sb.append(child.genHTML());
			}
		}
		sb.append("<div class=\"dw-mui-latticeGroup-lattices\">");
		sb.append("<ul class=\"dw-mui-latticeGroup-lattices-ul\">");
		for (MUISImpl child : childs)
		{
			if (child instanceof MUILatticeTagImpl)
			{// 是MUILatticeTagImpl
				sb.append("<li class=\"dw-mui-latticeGroup-lattices-li\" style=\"width: " + latticeTagWidth + "px\" >");
				sb.append(child.genHTML());
				sb.append("</li>");
			}
		}
		sb.append("</ul>");
		sb.append("</div>");

		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUILatticeGroup(");
		sb.append(this.toJSON());
		for (int i = 0; i < this.getChildren().size(); i++)
		{
			String tagJS = this.getChildren().get(i).genJS();
			if (tagJS != null && !"".equals(tagJS))
			{
				sb.append("," + tagJS);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("hidden", this.hidden);
			jsonObject.put("domID", domID);
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// 不做处理
	}

	@Override
	public int calculateHeight() throws JspException
	{
		int height = 0;
		List<MUISImpl> childs = this.getChildren();
		// Every non-title child counts as a grid cell.
		int latticeNum = childs.size();// 格子数有可能有标题项，先用子元素总数代替
		// 判断所有子元素是MUILatticeTagImpl还是MUILatticeTitleTagImpl
		for (MUISImpl child : childs)
		{
			if (child instanceof MUILatticeTitleTagImpl)
			{// 是用于标注的MUILatticeTitleTagImpl
				height += LATTICE_TITLE_HEIGHT;
				latticeNum--;
			}
		}
		int latticeGroupTagWidth = this.getContentWidth();
		int latticeRowNum = 0;
		if (latticeGroupTagWidth < DIVIDE_SCREEN_WIDTH)
		{
			// Rows round up: 6 cells at width 360 give 2 rows and 7 give 3; with no cells, the
			// height is only that of the titles.
			latticeRowNum = latticeNum % 3 == 0 ? latticeNum / 3 : latticeNum / 3 + 1;
		}
		else
		{
			latticeRowNum = latticeNum % 4 == 0 ? latticeNum / 4 : latticeNum / 4 + 1;
		}

		// Example: one title and six cells at width 360 give 40 + 2 * 95 = 230.
		height += latticeRowNum * LATICE_HEIGHT;

		return height;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Overrides the base setter and keeps the flag in this class's own field, which toJSON writes
	 * as 'hidden'.
	 */
	@Override
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
}
