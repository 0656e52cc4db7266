/*
 * Renders a list-of-values input widget for a mobile form as an HTML fragment and as a JavaScript
 * constructor call, and estimates the widget's height. genHTML builds a label fragment and a
 * content fragment, then places the content alone in a table when there is no label value, or
 * places both side by side in a two-column table. genJS wraps the output of toJSON in "new
 * MLovInput(...)". toJSON extends the parent's JSON with the lookup settings held in this class's
 * fields. Those fields are filled by the setters and are read only when genHTML, genJS or
 * calculateElementHeight run.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared attributes such as name, labelValue, required, readonly, title and the styling flags come
 * from MTextElement. Of the fields declared here, genHTML reads only enterable; the rest reach the
 * page only through toJSON.
 */
public class MLovInputTagImpl extends MTextElement implements
		MFormElementImplI {

	/**
	 * These string settings are copied into the JSON unchanged and are not read anywhere else in
	 * this class.
	 */
	private String fillMapping;
	private int maxLength;
	private String lovUrl;
	private String lovJS;
	private String jsAfterFill;
	private String fieldsClearOnChange;
	/**
	 * An unset boolean field is false, so the input is rendered read-only unless
	 * setEnterable(true) is called.
	 */
	private boolean enterable;

	public MLovInputTagImpl() {
	}

	/**
	 * Nothing to prepare, because all state arrives through the setters.
	 */
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mform-lovinput-label\">");
		// The star is always emitted and only hidden when the field is not required, so the label
		// markup has the same shape either way.
		sbLabel.append("<span class=\"dw-mform-widget-required\" style=\""
				+ (required ? "" : "display:none") + "\">" + "*" + "</span>");
		sbLabel.append("<span class=\"dw-mform-lovinput-label-value\">"
				+ labelValue + "</span>");
		sbLabel.append("</div>");

		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div style=\"position:relative;width:100%;\">");
		sbContent
				.append("<span class=\"dw-mform-widget-required-withoutLabelValue\"");
		// This star shows only when the field is required and there is no label value, so the
		// label column with its own star is absent. For example, required=true with
		// labelValue=null shows this star; with labelValue="Code" it is hidden and the star in
		// sbLabel is used instead.
		sbContent.append("style=\""
				+ (required && labelValue == null ? "" : "display:none;")
				+ "\">*</span>");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("\t\t<thead>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</thead>");
		sbContent.append("\t\t<tbody>");
		sbContent.append("\t\t\t\t<tr>");
		// The two branches differ only in readonly="readonly" on the input; both add the 22px cell
		// that holds the lookup button div.
		if (this.enterable == true) {
			sbContent.append("\t\t\t\t\t\t<td>");
			// The title attribute is left out when title is null or empty, and a null
			// backgroundColor becomes an empty value; hidden adds display:none to the input only.
			sbContent
					.append("\t\t\t\t\t\t\t\t<input name=\""
							+ name
							+ "\" type=\"text\" tabIndex=-1 class=\"dw-mform-lovinput-widget\" "
							+ ((title == null || ("").equals(title)) ? ""
									: "title=\"" + title + "\"")
							+ "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:"
							+ (underline ? "underline" : "none")
							+ ";font-style:"
							+ (oblique ? "oblique" : "normal")
							+ ";background-color:"
							+ (backgroundColor != null ? backgroundColor : "")
							+ ";text-align:" + align + ";color:" + fontColor
							+ ";" + (!isHidden() ? "" : "display:none;")
							+ "\"/>");
			sbContent.append("\t\t\t\t\t\t</td>");
			sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
			sbContent
					.append("\t\t\t\t\t\t\t\t<div class=\"dw-mform-lovinput-lovbtn\" ></div>");
			sbContent.append("\t\t\t\t\t\t</td>");
		} else {
			sbContent.append("\t\t\t\t\t\t<td>");
			sbContent
					.append("\t\t\t\t\t\t\t\t<input name=\""
							+ name
							+ "\" type=\"text\" tabIndex=-1 class=\"dw-mform-lovinput-widget\" readonly=\"readonly\" "
							+ ((title == null || ("").equals(title)) ? ""
									: "title=\"" + title + "\"")
							+ "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:"
							+ (underline ? "underline" : "none")
							+ ";font-style:"
							+ (oblique ? "oblique" : "normal")
							+ ";background-color:"
							+ (backgroundColor != null ? backgroundColor : "")
							+ ";text-align:" + align + ";color:" + fontColor
							+ ";" + (!isHidden() ? "" : "display:none;")
							+ "\"/>");
			sbContent.append("\t\t\t\t\t\t</td>");
			sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
			sbContent
					.append("\t\t\t\t\t\t\t\t<div class=\"dw-mform-lovinput-lovbtn\" ></div>");
			sbContent.append("\t\t\t\t\t\t</td>");
		}
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</tbody>");
		sbContent.append("</table>");

		// The mask repeats the input's styling and is visible only when readonly is true,
		// independently of enterable.
		sbContent
				.append("<label class=\"dw-mform-widget-readonlyMask\" style=\"font-weight:"
						+ (bold ? "bold" : "normal")
						+ ";text-decoration:"
						+ (underline ? "underline" : "none")
						+ ";font-style:"
						+ (oblique ? "oblique" : "normal")
						+ ";background-color:"
						+ (backgroundColor != null ? backgroundColor : "")
						+ ";text-align:"
						+ align
						+ ";color:"
						+ fontColor
						+ ";"
						+ (readonly ? "" : "display:none;")
						+ "\"></label>");

		sbContent.append("</div>\t\t\t");

		StringBuffer sb = new StringBuffer();

		// Without a label value the content fills a single cell; otherwise a header row with label
		// and value th classes sets up the two-column layout.
		if (labelValue == null) {
			sb.append("\t\t<table class=\"dw-mform-lovinput\" id=\"" + domID
					+ "\">\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		} else {
			sb.append("\t\t<table class=\"dw-mform-lovinput\" id=\"" + domID
					+ "\"> \t\t\t");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> \t\t\t");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t\t\t");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new MLovInput(");

		try {
			// Any failure while building the JSON, including the JspException that toJSON throws,
			// is rewrapped with a message naming this tag's name.
			sb.append(this.toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签【lovInput:" + name + "】属性JSON数据时出错！", e);
		}

		sb.append(")");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// The parent's JSON string is parsed back into an object so that the keys below can be
			// added to it; with org.json, putting a null value removes that key rather than
			// storing null.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);

			jsonObject.put("fillMapping", fillMapping);
			// An unset maxLength is serialized as 0.
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("lovUrl", lovUrl);
			jsonObject.put("lovJS", lovJS);
			jsonObject.put("jsAfterFill", jsAfterFill);
			jsonObject.put("fieldsClearOnChange", fieldsClearOnChange);
			jsonObject.put("enterable", enterable);

			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setLovUrl(String lovUrl) {
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJS) {
		this.lovJS = lovJS;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnChange(String fieldsClearOnChange) {
		this.fieldsClearOnChange = fieldsClearOnChange;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setEnterable(boolean enterable) {
		this.enterable = enterable;
	}

	public boolean isEnterable() {
		return this.enterable;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		if (width <= 0) {
			return 0;
		}
		if (this.isHidden()) {
			return 0;
		}

		int widgetHeight = MFORM_LOVINPUT_HEIGHT;
		// The label is given 30% of the width minus 13 px; for width 400 this gives floor(120 −
		// 13) = 107.
		int labelContentWidth = (int) Math.floor(width * 0.3 - 6 - 6 - 1);
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue,
				labelContentWidth);
		int caculatedHeight = 3 + 3 + 1 + 1
				+ (widgetHeight > labelHeight ? widgetHeight : labelHeight);

		return caculatedHeight;
	}

}
