/*
 * Form render model: init hands each form widget its label and value column shares and its first
 * value from the form's data; the inherited layout passes then size the form, and genHTML and
 * genJS wrap the widgets' output in the form's div and a MUIForm constructor call. The form's
 * needed height is the sum of the widgets' heights at the width stored by handleWidth, and JS to
 * run after initialization is passed up to the parent.
 */
package com.solvovex.muif.taglib.mform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Render model for a MUIForm. Its children are form widgets (MUIFormElementImplI) laid out one
 * under the other at the form's dispatch width; the label and value columns of each widget share
 * that width by the form's widthScale ("label:value", default 1:2).
 */
public class MUIFormTagImpl extends MUISImpl
{
	private String name;
	private String domID;
	private String dataSource;
	private String widthScale;
	private DataStore data;

	/**
	 * Gives every widget its label and value width shares, and, when the form has data, the value
	 * of the column named like the widget from the first row.
	 */
	@Override
	public void init() throws JspException
	{
		// A blank or missing widthScale falls back to 1:2.
		String scale = (widthScale == null || "".equals(widthScale.trim())) ? "1:2" : widthScale.trim();
		int labelWeight;
		int valueWeight;
		try
		{
			// A missing part such as "3" or a non-number fails here and is reported as a
			// JspException.
			String[] weights = scale.split(":");
			labelWeight = Integer.parseInt(weights[0].trim());
			valueWeight = Integer.parseInt(weights[1].trim());
		} catch (Exception e)
		{
			throw new JspException("MUIForm属性【widthScale】只能以《\"正整数:正整数\"》的形式配置，请检查！");
		}
		if (labelWeight < 0 || valueWeight <= 0)
		{
			throw new JspException("MUIForm属性【widthScale】只能以《\"正整数:正整数\"》的形式配置，请检查！");
		}
		// Integer division truncates the label share and the value share takes the rest: 1:2 gives
		// 33% and 67%, 2:3 gives 40% and 60%, 0:1 gives 0% and 100%.
		int labelPercent = labelWeight * 100 / (labelWeight + valueWeight);
		String labelWidthScale = labelPercent + "%";
		String valueWidthScale = (100 - labelPercent) + "%";

		for (MUISImpl child : getChildren())
		{
			// Children that are not form widgets get no shares, no value and no init call here.
			if (!(child instanceof MUIFormElementImplI))
				continue;
			MUIFormElementImplI element = (MUIFormElementImplI) child;
			element.setLabelWidthScale(labelWidthScale);
			element.setValueWidthScale(valueWidthScale);
			String elementName = element.getName();
			// Only the first row is used, and only when it has a column named like the widget;
			// otherwise the widget keeps its own value.
			if (data != null && data.rowCount() > 0 && elementName != null)
			{
				try
				{
					if (data.containsItem(0, elementName))
					{
						element.setValue(data.getString(0, elementName));
					}
				} catch (AppException e)
				{
					throw new JspException(e);
				}
			}
			// Runs after the shares and the value are set, so the widget's init can see them.
			element.init();
		}
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// Uses the content size and margins found by layout, so it must run after handleWidth and
		// handleHeight.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mui-mform\" style=\"width:" + getContentWidth()
				+ "px; height:" + getContentHeight() + "px; margin-top:" + getMarginTop() + "px; margin-right:" + getMarginRight()
				+ "px; margin-bottom:" + getMarginBottom() + "px; margin-left:" + getMarginLeft() + "px;"
				+ (isHidden() ? "display:none;" : "") + "\">");
		for (MUISImpl child : getChildren())
		{
			String html = child.genHTML();
			if (html != null && !"".equals(html))
				sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIForm(");
			// Produces new MUIForm(formJSON, widgetJS, ...), leaving out widgets whose JS is
			// empty.
			sb.append(toJSON());
			for (MUISImpl child : getChildren())
			{
				String tagJS = child.genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tagJS);
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e)
		{
			throw new JspException("生成标签【MUIForm:" + this.name + "】JS时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("dataSource", dataSource);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * The sum of the widgets' heights at the form's dispatch width; 0 when hidden.
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		// Reads getDispatchWidth, which is 0 until handleWidth has run, so a widget that returns 0
		// for a non-positive width adds nothing before layout.
		if (isHidden())
			return 0;
		int height = 0;
		for (MUISImpl child : getChildren())
		{
			if (child instanceof MUIFormElementImplI)
				height += ((MUIFormElementImplI) child).calculateElementHeight(getDispatchWidth());
			else
				height += child.calculateHeight();
		}
		return height;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		// The form has no content width of its own, so in on-demand width mode its needed width is
		// just minWidth.
		return 0;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		MUISImpl parent = getParent();
		if (parent != null)
			parent.addAfterInitJS(afterInitJS);
		else
			throw new JspException("解析【MUIFormTagImpl】时，找不到父元素。");
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public void setData(DataStore data)
	{
		this.data = data;
	}
}
