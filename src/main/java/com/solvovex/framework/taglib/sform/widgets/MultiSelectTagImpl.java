/*
 * Renders a multi-select form field as HTML plus a JavaScript constructor call, and reports its
 * layout size. genHTML picks its markup by the global theme type ("default" or "ext"). It builds a
 * label block, an input block and a pop-up option box, and places them in a one-row table whose
 * header row of empty cells fixes the column count; any other theme yields an empty string. genJS
 * wraps the JSON from toJSON in a new SMultiSelect call, and toJSON adds this widget's settings to
 * the fields the parent class serializes. calculateElementHeight repeats the column math of
 * genHTML for each theme to size the row.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectTagImpl extends CascadeElement implements
		FormElementImplI {

	/**
	 * Only read by toJSON; the HTML generation does not use it.
	 */
	private boolean border = true;// 是否显示边框(default:显示)

	/**
	 * Only passed through to the client JSON; when it is null, org.json's put removes the key
	 * instead of writing null.
	 */
	private String invalideMessage;

	/**
	 * Label-to-value width ratio as two integers joined by a colon, e.g. "1:3". The ext theme
	 * parses it whenever labelValue is set, so it must then be non-null, contain a colon and have
	 * integer parts, or parsing throws.
	 */
	private String widthScale;

	/**
	 * Only serialized for the client; no layout code here reads it.
	 */
	private String formWidthScale;

	/**
	 * Ext theme only: when non-empty, an extra read-only input showing this text is rendered, with
	 * its display bound to placeHolderDisplay.
	 */
	private String placeHolder;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The theme comparison ignores case. A theme that matches neither branch falls through and
		// returns an empty string.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			StringBuffer sbLabel = new StringBuffer();
			// The label text comes from the client-side labelValue binding, not from the server
			// value.
			sbLabel.append("<div class=\"dw-sform-multiselect-label\" data-bind=\"text: labelValue\"></div>");
			StringBuffer sbInput = new StringBuffer();
			sbInput.append("<div style=\"position:relative; width:100%; height:100%\">");
			// The hidden input carries the field name, so the bound selectedOption is what a form
			// post sends. The visible input below only shows selectedContents.
			sbInput.append("\t\t<input name=\"" + name
					+ "\" style=\"display:none;\" type='text' data-bind=\"value: selectedOption\"/>");
			// Ids are prefixed with domID, so each widget's input and option box stay distinct
			// from other multi-selects on the page as long as domID is unique.
			sbInput.append("\t\t<input id=\"multiselect_input_"
					+ domID
					+ "\" tabIndex=-1 class=\"dw-sform-multiselect-widget\" type=\"text\" readonly=\"readonly\" data-bind=\"value: selectedContents, attr:{title: title},hasFocus : hasFocus,style: {   fontWeight: bold() ? 'bold' : 'normal',    color: fontColor(),    textDecoration: underline() ? 'underline' : '',    textAlign: align() ? align : 'left',    backgroundColor: backgroundColor(),    fontStyle: oblique() ? 'oblique' : '' },css: borderStyle, event: { \t  keydown:onkeydown,    click:onclick,    dblclick:ondblclick,    focus:onfocus }\" />");
			// This mask shows the same selected text and is visible only while readonly is true.
			sbInput.append("\t\t<label class=\"dw-sform-widget-readonlyMask\" data-bind=\"text: selectedContents,  visible:readonly,attr:{title: title},style: {   fontWeight: bold() ? 'bold' : 'normal',    color: fontColor(),    textDecoration: underline() ? 'underline' : 'none',    textAlign: align() ? align : 'left',    backgroundColor: backgroundColor(),    fontStyle: oblique() ? 'oblique' : 'normal' },css: borderStyle\"></label>");
			sbInput.append("\t\t<span data-bind=\"visible : required\" class=\"dw-sform-widget-required\">*</span>");
			sbInput.append("</div>");
			StringBuffer sbShowBox = new StringBuffer();
			// The option box holds a button row (close, clear, select all) and one checkbox row
			// per entry of availableOptions.
			sbShowBox.append("<div id=\"multiselect_box_" + domID
					+ "\" class=\"dw-sform-multiselect-showbox\">");
			sbShowBox.append("\t\t<div class=\"dw-sform-multiselect-showbox-btns\">");
			// The close button has no binding here; only its name identifies it.
			sbShowBox.append("\t\t\t<button name=\"closeBtn\" class=\"dw-sform-multiselect-showbox-btns-btn\">关闭</button>");
			sbShowBox.append("\t\t\t<button data-bind=\"click: unselectAll\" class=\"dw-sform-multiselect-showbox-btns-btn\">清空</button>");
			sbShowBox.append("\t\t\t<button data-bind=\"click: selectAll\" class=\"dw-sform-multiselect-showbox-btns-btn\">全选</button >");
			sbShowBox.append("\t\t</div>");
			sbShowBox.append("\t\t<div data-bind=\"foreach: availableOptions\" class=\"dw-sform-multiselect-showbox-items\">");
			sbShowBox.append("\t\t\t<div class=\"dw-sform-multiselect-showbox-items-item\">");
			sbShowBox.append("\t\t\t\t<input type='checkbox' class=\"dw-sform-multiselect-showbox-items-item-chk\" data-bind=\"checked: checked, value:value, disable: readonly\"/>");
			sbShowBox.append("\t\t\t\t<label data-bind=\"text:content\" class=\"dw-sform-multiselect-showbox-items-item-text\"></label>");
			sbShowBox.append("\t\t\t</div>");
			sbShowBox.append("\t\t</div>");
			sbShowBox.append("</div>");
			// Without a label, the input and option box fill a single cell. With a label, the row
			// splits into a one-column label cell and a value cell.
			if (labelValue == null) {
				sb
						.append("\t\t<table class=\"dw-sform-multiselect\" id=\""
								+ domID + "\"> \t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbInput.toString());
				sb.append(sbShowBox.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			} else {
				sb
						.append("\t\t<table class=\"dw-sform-multiselect\" id=\""
								+ domID + "\"> \t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				// One empty header cell per column fixes the column count. For example, colspan 4
				// gives four th cells, a label cell spanning 1 and a value cell spanning 3;
				// colspan must be at least 2 for the value cell to get a positive span.
				for (int i = 1; i <= this.colspan; i++) {
					sb.append("\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t");

				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"1\">\t\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + (this.colspan - 1)
						+ "\">\t\t\t\t\t");
				sb.append(sbInput.toString());
				sb.append(sbShowBox.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");

				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			}
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			StringBuffer sbLabel = new StringBuffer();
			sbLabel.append("<div class=\"dw-sform-multiselect-label-ext\">");
			sbLabel
					.append("<span class=\"dw-sform-multiselect-label-text-ext\"></span>");
			// When required, the star sits in the label block; otherwise an empty hidden span
			// stands in its place.
			if (this.required)
				sbLabel
						.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-required-ext\">*</span>");
			else {
				sbLabel
						.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-required-ext\" style=\"display:none;\"></span>");
			}
			sbLabel.append("</div>");
			StringBuffer sbInput = new StringBuffer();
			sbInput
					.append("<div style=\"position:relative; width:100%; height:100%\">");
			// With no label there is no label block to hold the star, so it goes inside the input
			// wrapper instead.
			if (labelValue == null) {
				if (this.required)
					sbInput
							.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-requiredWithoutLabel-ext\">*</span>");
				else {
					sbInput
							.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\"display:none;\"></span>");
				}
			}
			sbInput.append("\t\t<input name=\"" + name
					+ "\" style=\"display:none;\" type='text' data-bind=\"value: selectedOption\"/>");
			// Unlike the default theme, this visible input is not marked readonly.
			sbInput.append("\t\t<input id=\"multiselect_input_"
					+ domID
					+ "\" tabIndex=-1 class=\"dw-sform-multiselect-widget-ext\" type=\"text\" data-bind=\"value: selectedContents, attr:{title: title},hasFocus : hasFocus,style: {   fontWeight: bold() ? 'bold' : 'normal',    color: fontColor(),    textDecoration: underline() ? 'underline' : '',    textAlign: align() ? align : 'left',    backgroundColor: backgroundColor(),    fontStyle: oblique() ? 'oblique' : '' },css: borderStyle, event: { \t  keydown:onkeydown,    click:onclick,    dblclick:ondblclick,    focus:onfocus }\" />");
			if (placeHolder != null && !"".equals(placeHolder)) {
				sbInput
						.append("\t<input type=\"text\" class=\"dw-sform-multiselect-widget-placeholder-ext\" readonly=\"readonly\" ");
				// The title falls back to the placeholder text when no title is set.
				sbInput
						.append("\t\t\t\t value=\""
								+ placeHolder
								+ "\" title=\""
								+ (title == null ? placeHolder : title) + "\" ");
				// Starts hidden when the widget is hidden; after that, placeHolderDisplay controls
				// its display on the client.
				sbInput
						.append("style=\""
								+ (isHidden() ? "display:none;" : "")
								+ "text-align:"
								+ align
								+ ";\"data-bind=\"style:{display:placeHolderDisplay}\"");
				sbInput.append("\t\t\t\t  />");
			}
			sbInput.append("\t\t<label class=\"dw-sform-widget-readonlyMask-ext\" data-bind=\"text: selectedContents,  visible:readonly,attr:{title: title},style: {   fontWeight: bold() ? 'bold' : 'normal',    color: fontColor(),    textDecoration: underline() ? 'underline' : 'none',    textAlign: align() ? align : 'left',    backgroundColor: backgroundColor(),    fontStyle: oblique() ? 'oblique' : 'normal' },css: borderStyle\"></label>");
			sbInput.append("</div>");
			StringBuffer sbShowBox = new StringBuffer();
			sbShowBox.append("<div id=\"multiselect_box_" + domID
					+ "\" class=\"dw-sform-multiselect-showbox\">");
			sbShowBox.append("\t\t<div class=\"dw-sform-multiselect-showbox-btns\">");
			sbShowBox.append("\t\t\t<button name=\"closeBtn\" class=\"dw-sform-multiselect-showbox-btns-btn\">关闭</button>");
			sbShowBox.append("\t\t\t<button data-bind=\"click: unselectAll\" class=\"dw-sform-multiselect-showbox-btns-btn\">清空</button>");
			sbShowBox.append("\t\t\t<button data-bind=\"click: selectAll\" class=\"dw-sform-multiselect-showbox-btns-btn\">全选</button >");
			sbShowBox.append("\t\t</div>");
			sbShowBox.append("\t\t<div data-bind=\"foreach: availableOptions\" class=\"dw-sform-multiselect-showbox-items\">");
			sbShowBox.append("\t\t\t<div class=\"dw-sform-multiselect-showbox-items-item\">");
			sbShowBox.append("\t\t\t\t<input type='checkbox' class=\"dw-sform-multiselect-showbox-items-item-chk\" data-bind=\"checked: checked, value:value, disable: readonly\"/>");
			sbShowBox.append("\t\t\t\t<label data-bind=\"text:content\" class=\"dw-sform-multiselect-showbox-items-item-text\"></label>");
			sbShowBox.append("\t\t\t</div>");
			sbShowBox.append("\t\t</div>");
			sbShowBox.append("</div>");
			if (labelValue == null) {
				sb
						.append("\t\t<table class=\"dw-sform-multiselect-ext\" id=\""
								+ domID + "\"> \t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbInput.toString());
				sb.append(sbShowBox.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			} else {
				// Example: "1:3" gives labelScale 1 and valueScale 3, hence four header cells, a
				// label cell spanning 1 and a value cell spanning 3. Spaces around each part are
				// trimmed before parsing.
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale
						.split(":")[0]));
				int valueScale = Integer.parseInt(StringUtil.trim(widthScale
						.split(":")[1]));

				sb
						.append("\t\t<table class=\"dw-sform-multiselect-ext\" id=\""
								+ domID + "\"> \t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				for (int i = 1; i <= labelScale + valueScale; i++) {
					sb.append("\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t");

				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + labelScale
						+ "\">\t\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"" + valueScale
						+ "\">\t\t\t\t\t");
				sb.append(sbInput.toString());
				sb.append(sbShowBox.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");

				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			}
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The result is a single constructor call whose only argument is the JSON object text.
		sb.append("new SMultiSelect(");

		// Any failure while building the JSON is rethrown as a JspException whose message includes
		// this field's name.
		try {
			sb.append(toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签【multiSelect：" + name + "】属性JSON数据时出错！",
					e);
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the parent's JSON and layers these keys on top, so a key the parent
			// already wrote is overwritten.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", this.border);
			jsonObject.put("invalideMessage", this.invalideMessage);
			jsonObject.put("labelValue", this.labelValue);
			jsonObject.put("widthScale", this.widthScale);
			jsonObject.put("colspan", this.colspan);
			jsonObject.put("formWidthScale", this.formWidthScale);
			jsonObject.put("placeHolder", this.placeHolder);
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

	public String getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(String widthScale) {
		this.widthScale = widthScale;
	}

	public String getFormWidthScale() {
		return formWidthScale;
	}

	public void setFormWidthScale(String formWidthScale) {
		this.formWidthScale = formWidthScale;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		// A non-positive width returns 0 before any division is done.
		if (width <= 0)
			return 0;
		int finalHeight = 0;
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			int widgetHeight = FORM_MULTISELECT_HEIGHT;
			// Integer math: one column's share minus 12 of padding, e.g. width 400 and colspan 4
			// give 100 - 12 = 88. colspan must be non-zero. The row is the taller of widget and
			// label plus 20, so a 30-high label that beats the widget gives 50.
			int labelContentWidth = width / this.colspan - 6 - 6;
			int labelHeight = FormUtil.calcTextContentHeight(labelValue,
					labelContentWidth);
			finalHeight = (widgetHeight > labelHeight ? widgetHeight
					: labelHeight)
					+ 9 + 9 + 1 + 1;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			int widgetHeight = FORM_WIDGET_ROW_HEIGHT;
			int labelHeight = 0;
			if (labelValue != null) {

				// Same widthScale parsing as genHTML. For example, width 400 with "1:3" gives
				// 400*1/4 - 20 = 80 for the label text.
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale
						.split(":")[0]));
				int contentScale = Integer.parseInt(StringUtil.trim(widthScale
						.split(":")[1]));

				int labelContentWidth = width * labelScale
						/ (labelScale + contentScale) - 10 - 10;
				String labelvalue = labelValue;
				// The required star is drawn inside the label block, so it is counted as one more
				// character of label text.
				if (required) {
					labelvalue = "*" + labelvalue;
				}
				// Adds 10 of vertical padding. The row is then the larger of this and
				// FORM_WIDGET_ROW_HEIGHT; with no label, labelHeight stays 0 and the row is always
				// FORM_WIDGET_ROW_HEIGHT.
				labelHeight = FormUtil.calcTextContentHeight(labelvalue,
						labelContentWidth)
						+ 5 + 5;
			}
			finalHeight = widgetHeight > labelHeight ? widgetHeight
					: labelHeight;
		}

		return finalHeight;
	}

	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
