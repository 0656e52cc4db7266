/*
 * Renders a button group and lays it out. genHTML nests each child's HTML inside an aligned div,
 * and that div sits in a container that is hidden when the group is hidden or has zero box height.
 * genJS emits a function expression that is called at once and returns new MUIButtonGroup(json,
 * childJS...). calculateHeight first sizes each button through resizeButtonsWidth. It then packs
 * the children into rows greedily against the parent's dispatch width, and each row is 46 high.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIButtonGroupTagImpl extends MUITextElement implements MUIFormElementImplI
{
	private String align;
	private String domID;
	
	@Override
	public void init() throws JspException 
	{
	}
	
	@Override
	public String genHTML() throws JspException
	{	
		StringBuffer sb = new StringBuffer();
		// The container is hidden when the group is hidden or was given a box height of 0.
		sb.append("<div id=\"" + domID + "_container\" style=\"position:relative;display:" + ((isHidden() || getBoxHeight() == 0) ? "none" : "") + ";\">");
		sb.append("\t\t<div id=\"" + domID + "\" class=\"dw-mui-button-group\" style=\"text-align:"+ align +";\">");
		try
        {
            List<MUISImpl> childs = getChildren();
            for (MUISImpl child : childs)
            {
                sb.append(child.genHTML());
            }
        } catch (Exception e)
        {
            throw new JspException(e);
        }
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException
	{
		try
		{
			List<MUISImpl> childTagList = getChildren();

			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");

			sb.append("\t\treturn new MUIButtonGroup(");
			sb.append(this.toJSON());
			for (int i = 0; i < childTagList.size(); i++)
			{
				String tagJS = childTagList.get(i).genJS();
				// A child that produces null or empty JS is left out of the argument list, so no
				// empty argument is written.
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");

			return sb.toString();

		} catch (Exception e)
		{
			throw new JspException("生成标签【MUIButtonGroup】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			// These keys replace any values of the same names in the parent's JSON.
			jsonObject.put("align", align);
			jsonObject.put("hidden", hidden);
			jsonObject.put("domID", domID);

			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException 
	{	
	}
	
	public void setHidden(boolean hidden) 
	{
		this.hidden = hidden;
	}

	public boolean isHidden() 
	{
		return hidden;
	}
	
	public void setDomID(String domID) 
	{
		this.domID = domID;
	}

	public void setAlign(String align) 
	{
		this.align = align;
	}
	
	@Override
	public int calculateHeight() throws JspException 
	{
		// Buttons must be resized first, because the row packing below reads each child's box
		// width.
		resizeButtonsWidth();
		int width = getParent().getDispatchWidth(); 
		
		List<MUISImpl> childs = getChildren();
		int rowNum = 0;
		int lineWidth = 0;
		for(MUISImpl child : childs)
		{
			lineWidth += child.getBoxWidth();
			// If a child overflows the line, it opens a new row. For example, widths 120, 120 and
			// 120 in 300 run 120, 240, 360, so one row is completed and the next starts at 120.
			if(lineWidth > width)
			{
				rowNum++;
				lineWidth = child.getBoxWidth();
			}
		}
		
		// The last, partly filled row is counted, giving 2 rows and a height of 92 in that
		// example. With no children the height is 0.
		rowNum = lineWidth > 0 ? rowNum + 1 : rowNum;
		
		return rowNum * 46;
	}

	@Override
	public int calculateWidth() throws JspException 
	{
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		return calculateHeight();
	}

	@Override
	public void setLabelWidthScale(String width) 
	{
	}

	@Override
	public String getLabelWidthScale() {
		return null;
	}

	@Override
	public void setValueWidthScale(String width) {
	}

	@Override
	public String getValueWidthScale() {
		return null;
	}
	
	private void resizeButtonsWidth() throws JspException
	{
		List<MUISImpl> childs = getChildren();
		int dispatchWidth = getParent().getDispatchWidth();
		for(MUISImpl child : childs)
		{
			if(child instanceof MUIButtonTagImpl)
			{
				MUIButtonTagImpl buttonChild = (MUIButtonTagImpl)child;
				int buttonMinNeedWidth = buttonChild.calculateWidth();
				int buttonBoxWidth = buttonMinNeedWidth;
				
				String width = buttonChild.getWidth();
				// If the remaining width cannot fit this button's minimum width, the remaining
				// width goes back to the full width, as if the button started a new line.
				dispatchWidth = dispatchWidth < buttonMinNeedWidth ? getParent().getDispatchWidth() : dispatchWidth;
				// A "fill" button takes all the width that is left, and any other button takes its
				// minimum. For example, with 300 wide, a fixed button of 80 leaves 220. A fill
				// button after it then gets 220 and leaves 0.
				buttonBoxWidth = width.equals("fill") ? dispatchWidth : buttonMinNeedWidth;
				
				dispatchWidth -= buttonBoxWidth;
				
				buttonChild.setBoxWidth(buttonBoxWidth);
			}
		}
	}
}
