/*
 * Renders a cascading dropdown form row and its client-side constructor call. genHTML builds the
 * input cell, a read-only text input with an arrow followed by each child's HTML, and places it in
 * one of two table layouts depending on whether a label is set. genJS passes toJSON's result and
 * each child's non-empty genJS output to new MUICascadeDropdown. Name, DOM id, label, required
 * flag and width scales are fields inherited from MUIBaseElement, most filled by
 * MUICascadeDropdownTag before rendering, and the height comes from calculateElementHeight with
 * the parent's dispatch width.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUICascadeDropdownTagImpl extends MUIBaseElement implements MUIFormElementImplI
{

	private String onchange = null;
	private String invalidMessage = null;
	private String cascadeData;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		int labelFontSize = 14;
		try
		{
			// calculLabelFontSize sets the size; its AppException is rethrown as JspException to
			// match the method signature.
			labelFontSize = calculLabelFontSize();
		} catch (AppException e)
		{
			throw new JspException(e);
		}

		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-cascadedropdown-label\" data-bind=\"text: labelValue\" style=\"font-size:"+labelFontSize+"px;\"></div>");
		
		StringBuffer sbInput = new StringBuffer();
		sbInput.append("<div class=\"dw-mui-mform-cascadedropdown-widgets\" style=\"position:relative; width:100%;\">");
		sbInput.append("<div class=\"dw-mui-mform-cascadedropdown-widgets-value\">");
		sbInput.append("<table style=\"width:100%;\">");
		sbInput.append("<tbody>");
		sbInput.append("<tr>");
		sbInput.append("<td>");
		// The input is read-only and out of the tab order; its id prefixes the DOM id so it
		// differs from the wrapper div, and its value is bound to selectedContents through
		// data-bind.
		sbInput.append("<input  name=\""+ name+ "\" id=\"cascadedropdown_input_"+ this.domID + "\" readonly=\"readonly\" tabIndex=-1 class=\"dw-mui-mform-cascadedropdown-widgets-value-input\" type=\"text\" data-bind=\"value: selectedContents \" />");
		sbInput.append("</td>");
		sbInput.append("<td style=\"width:15px; vertical-align:middle;\">");
		sbInput.append("<div class=\"dw-mui-mform-arrow\"></div>");
		sbInput.append("</td>");
		sbInput.append("</tr>");
		sbInput.append("</tbody>");
		sbInput.append("</table>");
		sbInput.append("</div>");
		sbInput.append("<div class=\"dw-mui-mform-cascadedropdown-widgets-suffix\">");
		// Children are rendered in insertion order inside the suffix div, after the input.
		for (int i = 0; i < getChildren().size(); i++)// 后缀
		{
			MUISImpl childTag = getChildren().get(i);
			sbInput.append(childTag.genHTML());
		}
		sbInput.append("</div>");
		sbInput.append("</div>");

		StringBuffer sb = new StringBuffer();
		// Without a label the first column is 8 wide and holds only the required marker, and the
		// wrapper div carries the name attribute; with a label the column widths come from the
		// label and value width scales.
		if (this.labelValue == null)
		{
			// The rendered height is the element height less the bottom border: with the label
			// lower than the box height of 40, zero margins and paddings and a border of 1,
			// calculateElementHeight gives 41 and the div gets 40px.
			sb.append("<div class=\"dw-mui-mform-cascadedropdown\" id=\""+ this.domID + "\" name=\"" + this.name + "\" data-bind=\"style: { "
					+ "  backgroundColor: backgroundColor(), " + "\tdisplay: display()," + "}\" style=\"height:"
					+ (this.calculateElementHeight((getParent()).getDispatchWidth()) - getBorderBottom()) + "px;\">");
			sb.append("\t\t<table class=\"dw-mui-mform-cascadedropdown-table\" id=\""+ this.domID + "\"> \t");
			sb.append("\t\t\t<thead>");
			sb.append("\t\t\t\t<tr>");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th>");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("\t\t\t\t</tr>");
			sb.append("\t\t\t</thead>");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-stringbox-lable-td\">");
			// The asterisk is always emitted and is hidden with display:none unless the field is
			// required.
			sb.append("\t\t\t\t\t<span class=\"dw-mui-mform-widget-required\"style=\""+ (this.required ? "" : "display:none;")+ "margin-right:3px;\">*</span>");
			sb.append("\t\t\t\t\t</td>");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbInput.toString()); 
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("</div>");
		} else
		{
			sb.append("<div class=\"dw-mui-mform-cascadedropdown\" id=\""+ this.domID + "\" data-bind=\"style: { "+ "  backgroundColor: backgroundColor(), " + "\tdisplay: display()," + "}\" style=\"height:"
							+ (calculateElementHeight((getParent()).getDispatchWidth()) - getBorderBottom()) + "px;\">");
			sb.append("\t\t<table class=\"dw-mui-mform-cascadedropdown-table\" id=\""+ this.domID + "\"> \t");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:" + getLabelWidthScale() + ";\"></th>");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:" + getValueWidthScale() + ";\"></th>");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-cascadedropdown-lable-td\">\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t\t<span class=\"dw-mui-mform-widget-required\"style=\""+ (this.required ? "" : "display:none;")+ "\">*</span>");
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-cascadedropdown-value-td\">\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbInput.toString()); 
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("</div>");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUICascadeDropdown(");
			sb.append(toJSON());
			// Each child whose genJS returns text is appended as a further constructor argument
			// after the JSON, giving new MUICascadeDropdown({...},childJS1,childJS2).
			for (int i = 0; i < getChildren().size(); i++)
			{
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");

			return sb.toString();
		} catch (Exception e)
		{
			// Any exception, including one from a child's genJS, is reported with this field's
			// name.
			throw new JspException("生成标签【MUICascadeDropdown:" + this.name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// cascadeData is already a JSON string from the data source, so it is stored as a
			// string value inside this object rather than as a nested object; null fields are
			// dropped by org.json.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("invalidMessage", invalidMessage);
			jsonObject.put("onchange", onchange);
			jsonObject.put("cascadeData", this.cascadeData);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public String getInvalidMessage()
	{
		return invalidMessage;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setCascadeData(String cascadeData)
	{
		this.cascadeData = cascadeData;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns 0 for a non-positive width or a hidden field. Otherwise the taller of label and box
	 * height gets margins, paddings and bottom border added: a label of 52 over a box of 40, with
	 * zero margins and paddings and a border of 1, gives 53.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		int labelHeight = 0;
		// 宽度为0，返回高度0
		if (width <= 0)
			return 0;

		// 判断隐藏属性
		if (isHidden())
			return 0;

		try
		{
			labelHeight = calculLabelHieght();
		} catch (AppException e)
		{
			throw new JspException(e);
		}

		return (labelHeight > getBoxHeight() ? labelHeight : getBoxHeight()) + getMarginTop() + getMarginBottom()
				+ getPaddingBottom() + getPaddingTop() + getBorderBottom();
	}

	/**
	 * These overrides read and write the inherited scale fields that genHTML uses for the column
	 * widths when a label is present.
	 */
	@Override
	public void setLabelWidthScale(String width)
	{
		this.labelWidthScale = width;
	}

	@Override
	public String getLabelWidthScale()
	{
		return this.labelWidthScale;
	}

	@Override
	public void setValueWidthScale(String width)
	{
		this.valueWidthScale = width;
	}

	@Override
	public String getValueWidthScale()
	{
		return this.valueWidthScale;
	}

}
