/*
 * Renders an input with a lookup button as an HTML fragment plus a JavaScript constructor call,
 * choosing markup by the global theme name ("default" or "ext"). Setters fill the fields first;
 * genHTML builds a label block and a content block, then wraps them in a table whose columns come
 * from colspan (default) or widthScale (ext). genJS emits a `new SLovInput(...)` call fed by
 * toJSON, which extends the superclass JSON with this widget's settings. calculateElementHeight
 * estimates the row height from the wrapped label text plus fixed paddings. Any other theme name
 * gives empty HTML and JS and a height of zero.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Styling, layout and identity values (name, title, bold, colspan, labelValue, domID, required,
 * readonly, value) are read from the superclass; this class adds only the fields below, each
 * written by a setter and read by genHTML, toJSON or calculateElementHeight.
 */
public class LovInputTagImpl extends TextElement implements
		FormElementImplI

{

	private String fillMapping;// 填充关联
	/**
	 * Only sent to the client through toJSON; stays 0 when the setter is never called.
	 */
	private int maxLength;// 位数限制
	private String lovUrl;// 效码url
	private String lovJS;// 效码JS函数
	private String jsAfterFill;// 填充完回调的JS函数
	private String fieldsClearOnChange;// 更改时需要清除的字段
	/**
	 * In the default theme this picks between an editable input and a readonly input with a reset
	 * span; it is also sent in the JSON.
	 */
	private boolean enterable;// 是否直接输入
	private String invalideMessage;// 校验提示信息
	/**
	 * Format "label:content" as two integers, e.g. "1:3". Read by the ext theme only when a label
	 * exists; a null value or a non-numeric part makes parsing throw.
	 */
	private String widthScale;// 标签宽度占比（label和输入框之间）
	/**
	 * Only exposed through its getter and the JSON; no markup uses it.
	 */
	private String formWidthScale;
	/**
	 * Used only by the ext theme, where a non-empty value adds a second, readonly input showing
	 * this text.
	 */
	private String placeHolder;// 输入框placeHolder

	public LovInputTagImpl()
	{
		super();

	}

	/**
	 * Empty: no setup is needed before genHTML or genJS.
	 */
	public void init() throws JspException
	{

	}

	/**
	 * Builds the label markup and the content markup separately, then places them in an outer
	 * table keyed by domID; when labelValue is null the label block is built but never used.
	 */
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// THEME_TYPE is a shared static, so every widget rendered in the same run uses the same
		// branch.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{// default主题
			StringBuffer sbLabel = new StringBuffer();
			sbLabel.append(
					"<div class=\"dw-sform-lovinput-label\" >" + this.labelValue + "</div>");
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("<div style=\"position:relative;width:100%;\">");// widget
																				// container
			sbContent.append("<table style=\"width:100%;\">");
			sbContent.append("\t\t<thead>");
			sbContent.append("\t\t\t\t<tr>");
			sbContent.append("\t\t\t\t\t\t<th></th>");
			sbContent.append("\t\t\t\t\t\t<th></th>");
			sbContent.append("\t\t\t\t</tr>");
			sbContent.append("\t\t</thead>");
			sbContent.append("\t\t<tbody>");
			sbContent.append("\t\t\t\t<tr>");
			// Editable mode: the title attribute appears only when title is non-empty, and
			// isHidden() adds display:none to the input's style.
			if (this.enterable)
			{
				sbContent.append("<td>");
				sbContent.append("\t\t\t\t\t<input name=\"" + this.name
						+ "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-widget\" "
						+ ((title != null && !"".equals(title)) ? ("title=\"" + title + "\"") : "")
						+ "style=\"font-weight:" + (bold ? "bold" : "normal") + ";"
						+ "text-decoration:" + (underline ? "underline" : "none") + ";"
						+ "font-style:" + (oblique ? "oblique" : "normal") + ";"
						+ "background-color:"
						+ (backgroundColor != null ? backgroundColor : "") + ";" + "text-align:"
						+ align + ";" + "color:" + fontColor + ";"
						+ (!isHidden() ? "" : "display:none;") + "\"/>");
				sbContent.append("\t\t\t\t\t\t</td>");
				sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
				sbContent.append("\t\t\t\t\t\t\t<div class=\"dw-sform-lovinput-lovbtn\"></div>");
				sbContent.append("\t\t\t\t\t\t</td>");
			} else
			{
				sbContent.append("<td>");
				sbContent.append("<div class=\"dw-sform-lovinput-disableEdit\">");
				sbContent.append("<input name=\"" + this.name
						+ "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-disableEdit-label\" readonly=\"readonly\" "
						+ " style=\"font-weight:" + (bold ? "bold" : "normal") + ";"
						+ "text-decoration:" + (underline ? "underline" : "none") + ";"
						+ "font-style:" + (oblique ? "oblique" : "normal") + ";"
						+ "background-color:"
						+ (backgroundColor != null ? backgroundColor : "") + ";" + "text-align:"
						+ align + ";" + "color:" + fontColor + ";\"></input>");
				sbContent.append(
						"<span class=\"dw-sform-lovinput-disableEdit-lovResetBtn\"></span>");
				sbContent.append("</div>");
				sbContent.append("</td>");
				sbContent.append("<td style=\"width:22px;\">");
				sbContent.append("<div class=\"dw-sform-lovinput-disableEdit-lovbtn\"></div>");
				sbContent.append("</td>");
			}
			sbContent.append("\t\t\t\t</tr>");
			sbContent.append("\t\t</tbody>");
			sbContent.append("</table>");
			// The readonly mask label is always emitted and carries display:none unless readonly
			// is true.
			sbContent.append("<label class=\"dw-sform-widget-readonlyMask\""
					+ " style=\"font-weight:" + (bold ? "bold" : "normal") + ";" + "text-decoration:"
					+ (underline ? "underline" : "none") + ";" + "font-style:"
					+ (oblique ? "oblique" : "normal") + ";" + "background-color:"
					+ (backgroundColor != null ? backgroundColor : "") + ";" + "text-align:" + align
					+ ";" + "color:" + fontColor + ";" + (readonly ? "" : "display:none;") + "\">"
					+ "</label>");
			// The required star is always present, hidden with display:none when required is
			// false.
			sbContent.append("<span class=\"dw-sform-widget-required\"" + "style=\""
					+ (required ? "" : "display:none;") + "\">*</span>");
			sbContent.append("</div>\t\t\t");
			// Without a label the content fills one cell and no header row is written.
			if (this.labelValue == null)
			{
				sb.append(
						"\t\t<table class=\"dw-sform-lovinput\" id=\"" + this.domID + "\">\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			} else
			{
				sb.append("\t\t<table class=\"dw-sform-lovinput\" id=\"" + this.domID
						+ "\"> \t\t\t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				// One empty header cell per colspan column; the label takes one column and the
				// content the rest. With colspan 3 this gives 3 header cells, label colspan 1,
				// content colspan 2.
				for (int i = 1; i <= this.colspan; i++)
				{
					sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"1\">\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + (this.colspan - 1) + "\">\t\t\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			}
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			StringBuffer sbLabel = new StringBuffer();
			sbLabel.append("<div class=\"dw-sform-lovinput-label-ext\">");
			sbLabel.append("<span class=\"dw-sform-lovinput-label-text-ext\"></span>");
			// In the ext theme the star sits inside the label block; an empty span with
			// display:none stands in when not required.
			if (this.required)
			{
				sbLabel.append("<span class=\"dw-sform-widget-required-ext\">*</span>");
			} else
			{
				sbLabel.append(
						"<span class=\"dw-sform-widget-required-ext\" style=\"display:none;\"></span>");
			}
			sbLabel.append("</div>");
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("<div style=\"position:relative;width:100%;\">");// widget
																				// container
			if (labelValue == null)
			{
				if (this.required)
				{
					sbContent.append(
							"<span class=\"dw-sform-widget-requiredWithoutLabel-ext\">*</span>");
				} else
				{
					sbContent.append(
							"<span class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\"display:none;\"></span>");
				}
			}
			sbContent.append("<table style=\"width:100%;\">");
			sbContent.append("\t\t<tbody>");
			sbContent.append("\t\t\t\t<tr>");
			sbContent.append("\t\t\t\t\t\t<td>");
			sbContent.append(
					"\t\t\t\t\t\t\t<div style='width:100%;height:24px;margin-bottom:2px;' class='dw-sform-lovinput-resetDiv-ext'>");

			sbContent.append(
					"\t\t\t\t\t\t\t\t<input name=\"" + this.name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-widget-ext\" "
							+ ((title != null && !"".equals(title)) ? ("title=\"" + title + "\"")
									: "")
							+ "style=\"font-weight:" + (bold ? "bold" : "normal") + ";"
							+ "text-decoration:" + (underline ? "underline" : "none") + ";"
							+ "font-style:" + (oblique ? "oblique" : "normal") + ";"
							+ "background-color:"
							+ (backgroundColor != null ? backgroundColor : "") + ";"
							+ "text-align:" + align + ";" + "color:" + fontColor + ";"
							+ (!isHidden() ? "" : "display:none;") + "\"/>");
			// The placeholder input is added only for a non-empty placeHolder; its title falls
			// back to the placeholder text when title is null.
			if (placeHolder != null && !"".equals(placeHolder))
			{
				sbContent.append(
						"\t\t\t\t\t\t\t<input type=\"text\" class=\"dw-sform-lovinput-widget-placeholder-ext\" readonly=\"readonly\" ");
				sbContent.append("\t\t\t\t\t\t\t\t value=\"" + placeHolder + "\" title=\""
						+ (title == null ? placeHolder : title) + "\" ");
				// Hidden when value is non-empty, or when isHidden() is true. With value "" and
				// not hidden, only the text-align rule is written, so the placeholder shows.
				sbContent.append("style=\""
						+ ((value == null || "".equals(value)) ? "" : "display:none;")
						+ (isHidden() ? "display:none;" : "") + "text-align:" + align + ";\"");
				sbContent.append("\t\t\t\t\t\t\t />");
			}
			sbContent.append("\t\t\t\t\t\t\t\t<span class=\"dw-sform-resetBtn-ext \"></span>");
			sbContent.append("\t\t\t\t\t\t\t</div>");
			sbContent.append("\t\t\t\t\t</td>");
			sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
			sbContent.append(
					"\t\t\t\t\t\t\t\t<div class=\"dw-sform-lovinput-lovbtn-ext\" ></div>");
			sbContent.append("\t\t\t\t\t\t</td>");

			// Each child's HTML goes into its own extra cell, initially display:none; children
			// returning null or "" add no cell.
			for (int i = 0; i < this.getChildren().size(); i++)
			{
				String html = this.getChildren().get(i).genHTML();
				if (html != null && !"".equals(html))
				{
					sbContent.append(
							"\t\t\t\t\t\t<td style=\"width:32px;display:none;\" class=\"dw-lovinput-picbutton\">");
					sbContent.append(html);
					sbContent.append("\t\t\t\t\t\t</td>");
				}
			}
			sbContent.append("\t\t\t\t</tr>");
			sbContent.append("\t\t</tbody>");
			sbContent.append("</table>");
			sbContent.append("<label class=\"dw-sform-widget-readonlyMask-ext\""
					+ " style=\"font-weight:" + (bold ? "bold" : "normal") + ";" + "text-decoration:"
					+ (underline ? "underline" : "none") + ";" + "font-style:"
					+ (oblique ? "oblique" : "normal") + ";" + "background-color:"
					+ (backgroundColor != null ? backgroundColor : "") + ";" + "text-align:" + align
					+ ";" + "color:" + fontColor + ";" + (readonly ? "" : "display:none;") + "\">"
					+ "</label>");
			sbContent.append("</div>\t\t\t");
			if (this.labelValue == null)
			{
				sb.append("\t\t<table class=\"dw-sform-lovinput-ext\" id=\"" + this.domID
						+ "\">\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			} else
			{
				// With widthScale "1:3", labelScale is 1 and valueScale is 3, giving 4 header
				// cells, a label cell spanning 1 and a content cell spanning 3.
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				int valueScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
				sb.append("\t\t<table class=\"dw-sform-lovinput-ext\" id=\"" + this.domID
						+ "\"> \t\t\t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				for (int i = 1; i <= labelScale + valueScale; i++)
				{
					sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + labelScale + "\">\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + valueScale + "\">\t\t\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			}

		}

		return sb.toString();
	}

	/**
	 * Default theme yields `new SLovInput(json)`; ext yields an immediately invoked function
	 * returning `new SLovInput(json, childJs...)`, where each non-empty child script becomes one
	 * more constructor argument after the JSON.
	 */
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			sb.append("new SLovInput(");
			try
			{
				sb.append(this.toJSON());
			} catch (Exception e)
			{
				// Any failure while building the JSON is rethrown with the tag's name for context.
				throw new JspException("生成标签【lovInput:" + this.name + "】属性JSON数据时出错！", e);
			}
			sb.append(")");
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			// The cast requires getChildren() to return an ArrayList at run time, or a
			// ClassCastException is thrown before any JS is built.
			ArrayList<SImpl> childTagList = (ArrayList<SImpl>) (this.getChildren());
			sb.append("(function(){");
			sb.append("return new SLovInput(");
			try
			{
				sb.append(this.toJSON());
				for (int i = 0; i < childTagList.size(); i++)
				{
					// A child's genJS failure lands in the catch below and is reported as a JSON
					// error for this tag.
					String tagJS = childTagList.get(i).genJS();
					if (tagJS != null && !"".equals(tagJS))
					{
						sb.append("," + tagJS);
					}
				}
			} catch (Exception e)
			{
				throw new JspException("生成标签【lovInput:" + this.name + "】属性JSON数据时出错！", e);
			}
			sb.append("\t\t);");
			sb.append("}())");
		}

		return sb.toString();
	}

	/**
	 * Parses the superclass JSON string back into an object and adds this widget's keys; with
	 * org.json, putting a null value removes the key, so unset string fields are left out.
	 */
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("fillMapping", fillMapping);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("lovUrl", lovUrl);
			jsonObject.put("lovJS", lovJS);
			jsonObject.put("jsAfterFill", jsAfterFill);
			jsonObject.put("fieldsClearOnChange", fieldsClearOnChange);
			jsonObject.put("enterable", enterable);
			jsonObject.put("invalideMessage", invalideMessage);
			// Layout values are copied too, so the client receives colspan, labelValue and both
			// width scales alongside the lookup settings.
			jsonObject.put("colspan", colspan);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("formWidthScale", formWidthScale);
			jsonObject.put("placeHolder", placeHolder);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			// JSON errors surface as JspException so callers see one exception type.
			throw new JspException(e);
		}

	}

	/**
	 * Shares the superclass colspan with the form layout; setItemColspan writes the same field,
	 * which genHTML and calculateElementHeight read in the default theme.
	 */
	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	/**
	 * Returns the superclass flag unchanged.
	 */
	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	public String getName()
	{
		return name;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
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

	public void setFieldsClearOnChange(String fieldsClearOnChange)
	{
		this.fieldsClearOnChange = fieldsClearOnChange;
	}

	public String getWidthScale()
	{
		return widthScale;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public String getFormWidthScale()
	{
		return formWidthScale;
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}

	@Override
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;

	}

	public void setEnterable(boolean enterable)
	{
		this.enterable = enterable;
	}

	/**
	 * Returns the pixel height needed for the larger of the widget and the wrapped label text at
	 * the given total width.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// Non-positive widths return 0 before any division is reached.
		if (width <= 0)
		{
			return 0;
		}
		int finalHeight = 0;
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			int widgetHeight = FORM_LOVINPUT_HEIGHT;
			// The label's share is width/colspan minus 6 px padding on each side; width 300 with
			// colspan 3 gives 100 - 12 = 88. A colspan of 0 throws ArithmeticException here.
			int labelContentWidth = (width / this.colspan) - 6 - 6;
			// A null labelValue is passed through as is; its handling is up to FormUtil.
			int labelHeight = FormUtil.calcTextContentHeight(labelValue, labelContentWidth);
			// Adds 9+9 vertical padding and three 1 px borders, 21 px in all, to the taller of
			// widget and label.
			finalHeight = (widgetHeight > labelHeight ? widgetHeight : labelHeight) + 9 + 9 + 1
					+ 1 + 1;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			int widgetHeight = FORM_WIDGET_ROW_HEIGHT;
			int labelHeight = 0;
			if (labelValue != null)
			{
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				int contentScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
				// Multiplying before dividing keeps integer precision: width 400 with "1:3" gives
				// 400*1/4 = 100, minus 20 px padding = 80.
				int labelContentWidth = width * labelScale / (labelScale + contentScale) - 10 - 10;
				String labelvalue = labelValue;
				if (required)
				{
					// The star is measured as part of the text, since the ext label shows it
					// beside the label text.
					labelvalue = "*" + labelvalue;
				}
				// Adds 5 px above and below the wrapped text; without a label labelHeight stays 0,
				// so the fixed row height wins.
				labelHeight = FormUtil.calcTextContentHeight(labelvalue, labelContentWidth)
						+ 5 + 5;
			}
			finalHeight = widgetHeight > labelHeight ? widgetHeight : labelHeight;
		}

		return finalHeight;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder = placeHolder;
	}

}
