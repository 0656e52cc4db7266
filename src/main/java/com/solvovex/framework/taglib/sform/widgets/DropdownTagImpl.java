/*
 * Renders a form dropdown as HTML markup and as a JavaScript constructor call, choosing the output
 * by the global theme type "default" or "ext". genHTML builds a label part and a content part and
 * wraps them in a table whose column grid comes from colspan in the default theme or from
 * widthScale in the ext theme. genJS wraps toJSON, which extends the parent's JSON with this
 * class's fields, in an SDropdown or SExtDropdown constructor; in the ext theme it also appends
 * each child tag's script. calculateElementHeight estimates the row height from the label text and
 * the same layout values. Any other theme value yields empty strings and a height of zero.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SForm增强版下拉框标签:在下拉框右侧自带查看下拉框数据的按钮。
 *  
 */
public class DropdownTagImpl extends CascadeElement implements FormElementImplI {
	/**
	 * Only serialized by toJSON; neither HTML branch reads it.
	 */
	private boolean border;
	private String formName;//Tag标签生成的FormName
	private String invalideMessage;//校验错误信息
	/**
	 * Parsed only by the ext theme when a label is present, as two integers around a colon such as
	 * "2:3". In that case it must be set and well formed, or the split and parseInt calls throw.
	 */
	private String widthScale;//格式为“标签比例:值列比例”
	/**
	 * Passed through to the client in toJSON; not read on the server side.
	 */
	private String formWidthScale;
	
	/**
	 * Deliberately empty; all output is produced lazily by genHTML and genJS.
	 */
	public void init() throws JspException{
	}

	public String genHTML() throws JspException{
		StringBuffer sb = new StringBuffer();
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			StringBuffer sbLabel = new StringBuffer();		
			sbLabel.append("<div class=\"dw-sform-dropdown-label\">");
			sbLabel.append(labelValue);
			sbLabel.append("</div>");
			
			// Compared with each option key; the matching option is marked selected and its text
			// is copied into the read-only mask label.
			String selectedValue = value; // 存放默认值
			String selectedText = "";

			StringBuffer sbContent = new StringBuffer();
			sbContent.append("<div style=\"position:relative; width:100%; height:100%;\">\t");
			sbContent.append("<select name=\"" + name + "\" tabIndex=-1 " + "class=\"dw-sform-dropdown-widget\" " 
					+ "title=\"" + (title != null ? title : "") +"\" "
					+ "style=\"" + "font-weight:" + (bold ? "bold" : "normal")
					+ ";text-decoration:" + (underline ? "underline" : "none")
					+ ";font-style:" + (oblique ? "oblique" : "normal")
					+ ";background-color:" + (backgroundColor != null ? backgroundColor : "")
					+ ";text-align:" + align
					+ ";color:" + fontColor
					+ ";" + "\">");
			// The blank placeholder always comes first, so with an empty map or no matching key
			// the browser shows it.
			sbContent.append("<option value=\"\">请选择...</option>");
			if(codeMap != null && codeMap.size() != 0){
				// The two iterators advance together, one step each per loop, so each option value
				// is paired with its display text.
				Iterator itKey = codeMap.keySet().iterator();
				Iterator itValue = codeMap.values().iterator();
				while (itKey.hasNext()) {
					String item = (String) itKey.next(); //当前下拉值（Option的Value）
					String val = (String) itValue.next(); //当前下来值的显示文本（Option的Text）
					sbContent.append("<option value=\"");
					sbContent.append(item);
					// Map keys are unique, so at most one option is selected; a null default value
					// matches none.
					if (item.equals(selectedValue)) {
						selectedText = val;
						sbContent.append("\" "+"selected" + ">");
					} else {
						sbContent.append("\" >");
					}
					sbContent.append(val);
					sbContent.append("</option>");
				}
			}
			sbContent.append("</select>");
			//readonlyMask
			sbContent.append("<label class=\"dw-sform-widget-readonlyMask\""
					+ " title=\"" + (title != null ? title : "") +"\" "
					+ "style=\"" + "font-weight:" + (bold ? "bold" : "normal")
					+ ";text-decoration:" + (underline ? "underline" : "none")
					+ ";font-style:" + (oblique ? "oblique" : "normal")
					+ ";background-color:" + (backgroundColor != null ? backgroundColor : "")
					+ ";text-align:" + align
					+ ";color:" + fontColor
					+ ";" + (readonly ? "" : "display:none;") + "\">");
			sbContent.append(selectedText);
			sbContent.append("</label>");
			//requiredMask
			sbContent.append("<span style=\"" + (required ? "" : "display:none;") + "\" " +"class=\"dw-sform-widget-required\">*</span>");					
			sbContent.append("</div>");
			
			// Without a label the content fills a single cell. With a label, a header row of
			// colspan empty th cells fixes the column grid; the label takes one column and the
			// content the remaining colspan-1. For example, colspan 3 gives three th cells, the
			// label in one and the select spanning two.
			if(labelValue == null) {
				sb.append("\t\t<table class=\"dw-sform-dropdown\" id=\""+domID+"\">\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			} else {
				sb.append("\t\t<table class=\"dw-sform-dropdown\" id=\""+domID+"\"> \t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");
				for(int i = 1; i <= colspan; i++) {
					sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\"1\">\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\""+(colspan-1)+"\">\t\t\t\t");
				sb.append(sbContent.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			}		
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			StringBuffer sbLabel = new StringBuffer();
			sbLabel.append("<div class=\"dw-sform-extdropdwon-label\">");
			sbLabel.append("<span class=\"dw-sform-extdropdwon-label-text-ext\"></span>");
			// Both branches keep the data-bind visibility binding; only the initial display
			// differs, so the mark can appear later if required changes.
			if(required){
				sbLabel.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-required-ext\">*</span>");
			}else{
				sbLabel.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-required-ext\" style=\"display:none;\"></span>");
			}
			sbLabel.append("</div>");
			StringBuffer sbInput = new StringBuffer();
			sbInput.append("<div style=\"position:relative; width:100%; height:100%;\">");
			//requiredMask
			if(labelValue == null) {
				if(required){
					sbInput.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-requiredWithoutLabel-ext\">*</span>");
				}else{
					sbInput.append("<span data-bind=\"visible : required\" class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\"display:none;\"></span>");
				}
			}
			//requiredMask end
			sbInput.append("<table style=\"width:100%;\">");
			sbInput.append("\t\t<tbody>");
			sbInput.append("\t\t\t\t<tr>");
			sbInput.append("\t\t\t\t\t\t<td>");
			// The hidden input carries the form field name and is bound to the value, so the
			// submitted value is the code while the visible input shows the bound content text.
			sbInput.append("\t\t<input name=\""+name+"\" type=\"text\" style=\"display:none;\""
					+ "data-bind=\"value : value\" />");
			// The visible input is readonly, so the user picks from the list and cannot type. Its
			// id is "multiselect_input_" plus domID so client code can find it.
			sbInput.append("\t\t<input readonly =\"readonly \" id=\"multiselect_input_"+domID+"\" tabIndex=-1 class=\"dw-sform-extdropdwon-widget\" type=\"text\" "
					+ "data-bind=\"value : content,attr:{title: title},hasFocus : hasFocus,"	
					+ "style: {"
					+ "   fontWeight: bold() ? 'bold' : 'normal',"
					+ "    color: fontColor(),"
					+ "    textDecoration: underline() ? 'underline' : '',"
					+ "    textAlign: align() ? align : 'left',"
					+ "    backgroundColor: backgroundColor(),"
					+ "    fontStyle: oblique() ? 'oblique' : '' "
					+ "},"
					+ "css: borderStyle, event: { "
					+ "\t  keydown:onkeydown,"
					+ "    click:onclick,"
					+ "    dblclick:ondblclick,"
					+ "    focus:onfocus, "
					+ "\t  blur:onblur"
					+ "}\" />");
			sbInput.append("\t\t\t\t\t\t</td>");
			// Fixed 17px cell for the button that opens the option list.
			sbInput.append("\t\t\t\t\t\t<td style=\"width:17px;\">");
			sbInput.append("\t\t\t\t\t\t\t\t<div class=\"dw-sform-extdropdwon-lovbtn\" data-bind=\"css: btnBorderStyle\"></div>");
			sbInput.append("\t\t\t\t\t\t</td>");
		// 生成小图标
			for(int i = 0; i < getChildren().size(); i++) {
				String html = getChildren().get(i).genHTML();
				if(html == null || "".equals(html)) {
					continue;
				}
				sbInput.append("\t\t\t\t\t\t<td style=\"width:32px;display:none;\" class=\"dw-dropdown-picbutton\">");
				sbInput.append(html);
				sbInput.append("\t\t\t\t\t\t</td>");
			}
			sbInput.append("\t\t\t\t</tr>");
			sbInput.append("\t\t</tbody>");
			sbInput.append("</table>");
			
			// Read-only mask that shows the content text only when the value is non-empty, and is
			// visible only while readonly is true.
			sbInput.append("\t\t<label class=\"dw-sform-widget-readonlyMask-ext\""
					+ " data-bind=\"text : (value() == '') ?'':content, visible:readonly,attr:{title: title},style: {"
					+ "   fontWeight: bold() ? 'bold' : 'normal',"
					+ "    color: fontColor(),"
					+ "    textDecoration: underline() ? 'underline' : '',"
					+ "    textAlign: align() ? align : 'left',"
					+ "    backgroundColor: backgroundColor(),"
					+ "    fontStyle: oblique() ? 'oblique' : '' "
					+ "},"
					+ "css: borderStyle\"></label>");
			sbInput.append("</div>");
			
			// Option list container with id "extdropdwon_box_" plus domID. One item is rendered
			// per entry of availableOptions on the client.
			StringBuffer sbShowBox = new StringBuffer();			
			sbShowBox.append("<div id=\"extdropdwon_box_"+domID+"\" class=\"dw-sform-extdropdwon-showbox\">");
			sbShowBox.append("\t\t<div data-bind=\"foreach: availableOptions\" class=\"dw-sform-extdropdwon-showbox-items\">");
			sbShowBox.append("\t\t\t\t<div data-bind=\"attr:{title:content},text:content,value:value,checked:checked,css:selectedBorderStyle \" class=\"dw-sform-extdropdwon-showbox-items-item-text\"></div>");
			sbShowBox.append("\t\t</div>");
			sbShowBox.append("</div>");
			
			// Without a label the input and option box share one cell with no header grid.
			if(labelValue == null) {
				sb.append("\t\t<table class=\"dw-sform-extdropdwon\" id=\""+domID+"\"> \t");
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
				// Example: widthScale "2:3" gives labelScale 2 and valueScale 3, so five empty th
				// cells, the label spanning 2 columns and the input with its box spanning 3.
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				int valueScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));

				sb.append("\t\t<table class=\"dw-sform-extdropdwon\" id=\""+domID+"\"> \t");
				sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				for(int i = 1; i <= labelScale + valueScale; i++) {
					sb.append("\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\""+labelScale+"\">\t\t\t\t\t\t\t\t\t");
				sb.append(sbLabel.toString());
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\""+valueScale+"\">\t\t\t\t\t");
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

	/**
	 * Default theme yields "new SDropdown({...})". Ext yields "(function(){return new
	 * SExtDropdown({...},child scripts...);}())", an immediately invoked function, so the result
	 * is a single expression.
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
				sb.append("new SDropdown(");
				sb.append(toJSON());
				sb.append(")");
			}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
				ArrayList<SImpl> childTagList = (ArrayList<SImpl>)getChildren();
				sb.append("(function(){");
				sb.append("return new SExtDropdown(");
				try {
					sb.append(toJSON());
					for (int i = 0; i < childTagList.size(); i++) {
						//获取子标签信息
						String tagJS = childTagList.get(i).genJS();
						//拼装子标签
						if (tagJS != null && !"".equals(tagJS)) {
							sb.append("," + tagJS);
						}
					}

				} catch (Exception e) {
					throw new JspException("生成标签【dropdown:" + name + "】属性JSON数据时出错！", e);
				}
				sb.append("\t\t);");
				sb.append("}())");
			}
			
			return sb.toString();
		}
		catch (Exception e) {
			throw new JspException("生成标签【dropdown：" + name + "】属性JSON数据时出错！", e);
		}
	}

	/**
	 * Re-parses the parent's JSON string and adds this widget's fields. With org.json, putting a
	 * null value removes the key, so unset string fields are left out rather than written as null.
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", border);
			jsonObject.put("formName", formName);
			jsonObject.put("invalideMessage", invalideMessage);
			// colspan and labelValue are inherited fields, added again here so the client receives
			// them with this widget.
			jsonObject.put("colspan", colspan);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("formWidthScale", formWidthScale);
			return jsonObject.toString();
		}
		catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Same value as the inherited colspan, exposed under the item-colspan name; setItemColspan
	 * writes it back.
	 */
	public int getItemColspan() {
		return this.colspan;
	}

	/**
	 * Returns the inherited nextTagFollowed flag unchanged.
	 */
	public boolean getNextFollowed() {
		return this.nextTagFollowed;
	}

	public String getName() {
		return name;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setFormName(String fName) {
		formName = fName;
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
	
	/**
	 * Returns zero for a non-positive width. Otherwise it returns the larger of the widget height
	 * and the wrapped label height, plus theme padding.
	 */
	public int calculateElementHeight(int width) throws JspException {
		if (width <= 0)
			return 0;
		int finalHeight = 0;
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			int widgetHeight = FORM_DROPDOWN_HEIGHT;
			// Default theme: the label gets one column of width/colspan, minus 6px on each side.
			// For example, width 600 and colspan 3 give 200-12 = 188px, and the result is
			// max(FORM_DROPDOWN_HEIGHT, label height) + 19.
			int labelContentWidth = (width / colspan) - 6 - 6;
			int labelHeight = FormUtil.calcTextContentHeight(labelValue,labelContentWidth);
			
			int labelContentHeight = widgetHeight > labelHeight ? widgetHeight : labelHeight;
			finalHeight = labelContentHeight + 9 + 9 + 1;
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			int widgetHeight = FORM_WIDGET_ROW_HEIGHT;
			int	labelHeight = 0;		
			if (labelValue != null) {
				//计算labelWidth
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				int contentScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
				// Ext theme: the label's share of the width, minus 10px on each side. Multiplying
				// before dividing keeps integer precision; width 600 with "1:2" gives 600*1/3-20 =
				// 180px.
				int labelContentWidth = width * labelScale / (labelScale + contentScale) - 10 - 10;
				String labelvalue = labelValue;
				// The required asterisk is measured with the label text because it is rendered on
				// the same label line.
				if (required) {
					labelvalue = "*" + labelvalue;
				}
				// Adds 5px above and below; the final height is the larger of this and
				// FORM_WIDGET_ROW_HEIGHT, which is also the result when there is no label.
				labelHeight = FormUtil.calcTextContentHeight(labelvalue,labelContentWidth) + 5 + 5;
			}
			
			finalHeight = widgetHeight > labelHeight ? widgetHeight : labelHeight;
		}
			
		return finalHeight;
	}


	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}


	
}
