/*
 * Produces the HTML, JavaScript and layout height of the multi-line box. genHTML builds a two-cell
 * table: the left cell holds the label and the required marker, and the right cell holds a
 * textarea sized at 22px per row plus a suffix area with each child's HTML. genJS emits a
 * MUIMultiLineBox constructor call whose first argument is toJSON (the superclass JSON plus
 * rowspan and maxLength), followed by each non-empty child script. name, domID, labelValue,
 * required, readonly and the width scales are inherited fields filled in by the tag before these
 * methods run.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIMultiLineBoxTagImpl extends MUITextElement implements MUIFormElementImplI
{
	/**
	 * A value of -1 is drawn as 3 rows in genHTML and, when readonly, counted as 3 rows in
	 * calculateElementHeight.
	 */
	private int rowspan;//展示行数
	private int maxLength;
	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		/**
		 * 设置标签左侧字体大小
		 */
		int labelFontSize=14;
		try
		{
			// 14 is only the starting value; it is replaced by the calculated size, and a failed
			// calculation surfaces as JspException instead of falling back to 14.
			labelFontSize=calculLabelFontSize();
		} catch (AppException e)
		{
			throw new JspException(e);
		}

		StringBuffer sbLabel = new StringBuffer();

		sbLabel.append("<div class=\"dw-mui-mform-multilinebox-label\" data-bind=\"text: labelValue\" style=\"font-size:"+labelFontSize+"px;\"></div>");

		/**
		 * sbContent（标签值、图片）
		 */
		StringBuffer sbContent = new StringBuffer();
		// Height is rows times 22px. For example, rowspan 5 gives 110px and rowspan -1 gives 3*22
		// = 66px; the textarea's rows attribute uses the same -1 to 3 substitution.
		sbContent.append("<div  class=\"dw-mui-mform-multilinebox-widgets\" style=\"height:"+(rowspan==-1?3:rowspan)*22+"px;\" >\t");
		sbContent.append("<div  class=\"dw-mui-mform-multilinebox-widgets-value\" style=\"height:"+(rowspan==-1?3:rowspan)*22+"px;\">\t");

		sbContent.append("<textarea name=\""+name+"\" class=\"dw-mui-mform-multilinebox-widgets-value-input\"  tabIndex=-1 rows="+(rowspan==-1?3:rowspan)+" " +
				"data-bind=\"textInput: value, event: { click:onclick, focus:onfocus, blur:onblur, change:onchange }\"" +
				"></textarea>");
		sbContent.append("</div>");

		sbContent.append("<div class=\"dw-mui-mform-multilinebox-widgets-suffix\">\t");
		/**
		 * sbContent后缀（子标签）
		 */
		for (int i = 0; i < getChildren().size(); i++)
		{
			MUISImpl childTag = getChildren().get(i);
			sbContent.append(childTag.genHTML());
		}
		
		sbContent.append("</div>");
		sbContent.append("</div>");
		StringBuffer sb = new StringBuffer();
		
		// With no label, the left column is fixed at 8px and holds only the required marker.
		// Otherwise both column widths come from the width-scale strings and the label div is
		// added.
		if (labelValue==null)
		{
			sb.append("<div class=\"dw-mui-mform-multilinebox\" id=\"" + domID+ "\">");
			sb.append("<table class=\"dw-mui-mform-multilinebox-table\" >");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td>");
			// The asterisk is always written and only hidden with display:none when required is
			// false.
			sb.append("\t\t\t\t<span class=\"dw-mui-mform-widget-required\"style=\""
			+(required?"":"display:none;")
			+"margin-right:3px;margin-top:3px;\">*</span>");
			sb.append("</td>");
			sb.append( "<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}
		else {
			sb.append("<div class=\"dw-mui-mform-multilinebox\" id=\"" + domID + "\">");
			sb.append("<table class=\"dw-mui-mform-multilinebox-table\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:"+getLabelWidthScale()+";\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:"+getValueWidthScale()+";\"></th>");

			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td class=\"dw-mui-mform-multilinebox-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t<span class=\"dw-mui-mform-widget-required\"style=\""
			+(required?"":"display:none;")
			+"margin-top:3px;\">*</span>");
			sb.append("</td>");
			sb.append( "<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}
		return sb.toString();
	}


	@Override
	public String genJS()  throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIMultiLineBox(");
			sb.append(this.toJSON());

			for (int i = 0; i < getChildren().size(); i++)
			{
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();

				// Children returning null or an empty script are skipped, so no empty argument
				// follows a comma. For included children, genJS is called a second time to build
				// the appended text.
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tag.genJS());
				}
			}

			sb.append(")");

			return  sb.toString();
		}
		catch (Exception e)
		{
			// Any failure, including one from a child's genJS, is rethrown with this box's name in
			// the message.
			throw new JspException("生成标签【MUIMultiLineBox:" + name + "】属性JS时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException 
	{
		JSONObject jsonObject;
		try
		{
			// The superclass JSON is parsed and extended, so a rowspan or maxLength key already
			// present is overwritten.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("rowspan", rowspan);
			jsonObject.put("maxLength",maxLength);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}

	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		/**
		 * 防止在隐藏的容器中子元素自适应宽度计算时出错
		 */
		if (width<=0)
		{
			return 0;
		}
		if (isHidden())
		{
			return 0;
		}
		int widgetHeight=0;
		/**
		 * 控件高度的计算有两种情况，一种是正常模式，另一种是只读模式下rowspan配置为：-1，此时按3行计算
		 */
		if ( rowspan==-1 && readonly)
		{				
			widgetHeight=3*22;
		} else 
		{
			widgetHeight=rowspan*22;
		}
		int labelValueHeight=0;
		try
		{
			labelValueHeight=calculLabelHieght();
		} catch (AppException e)
		{
			throw new JspException(e);
		}
		int suffixHeight=40;//后缀的高度

		widgetHeight=widgetHeight+2;//补充顶部和底部的边框高度

		if (widgetHeight<suffixHeight)
			widgetHeight=suffixHeight;

		// The result is the larger of the label height and the widget height, plus the bottom
		// border value. For example, a label of 30 against a widget of 68 with border 1 gives 69.
		return (labelValueHeight>widgetHeight?labelValueHeight:widgetHeight)+getBorderBottom();
	}
	@Override
	public void setLabelWidthScale(String width)
	{
		this.labelWidthScale=width;
	}

	@Override
	public String getLabelWidthScale()
	{
		return labelWidthScale;
	}

	@Override
	public void setValueWidthScale(String width)
	{
		this.valueWidthScale=width;
	}

	@Override
	public String getValueWidthScale()
	{
		return valueWidthScale;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
