/*
 * Renders a checkbox form element as HTML and as a JavaScript constructor call, and reports its
 * height to the form layout. genHTML builds an inner checkbox block and then wraps it in a table.
 * The table's layout depends on whether a label is set and on valueAlign, and the left-aligned
 * case sizes its columns from the parent's dispatch width and an estimated label width. genJS
 * emits new MUICheckbox(json, childJS...), where toJSON adds this class's fields to the select
 * element's JSON. The tag class fills every field through the setters before rendering.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述： 显示MUIFormLayout盒子中单条数据设置复选框的标签元素类<br>
 *
 */
public class MUICheckboxTagImpl extends MUISelectElement implements MUIFormElementImplI  {
	
	private String name;
	private boolean value;
	private String labelValue;
	/**
	 * genHTML compares only against "left"; every other value renders the right-aligned table.
	 */
	private String valueAlign;
	private String backgroundColor;
	private boolean readonly;
	private String onchange;
	private String invalidMessage;
	private String domID;

	public void init() throws JspException {
	}

	public String genHTML() throws JspException {		
		// A new UUID on each call links the input's id to its label's for attribute, so clicking
		// the label toggles the box; two calls give two different ids.
		String typeid = StringUtil.getUUID();
		StringBuffer sbContent = new StringBuffer();
		//添加内容区
		sbContent.append("<div class=\"dw-mui-mform-checkbox-widgets\">");
		sbContent.append("\t\t<div class=\"dw-mui-mform-checkbox-widgets-value\">");  
		sbContent.append("\t\t\t<div class=\"dw-mui-mform-checkbox-widgets-value-container\">");
		sbContent.append("\t\t\t\t<input id=\""+typeid+"\" name=\""+name+"\" type=\"checkbox\" class=\"dw-mui-mform-checkbox-widgets-value-input\" />");
		sbContent.append("\t\t\t\t<label for=\""+typeid+"\" /> ");
		sbContent.append("\t\t\t</div>");
		sbContent.append("\t\t</div>");
		sbContent.append("</div>");
				
		StringBuffer sb = new StringBuffer();
		
		// With no label, the checkbox alone is floated right in a single cell, whatever valueAlign
		// says.
		if(labelValue == null){//任何情况下，只要未配置标签labelValue ，则默认显示右侧
			
			sb.append("<div class=\"dw-mui-mform-checkbox\" id=\""+domID+"\">");
			sb.append("<table class=\"dw-mui-mform-checkbox-table\" id=\""+domID+"\">");
			sb.append("<tbody>");
			sb.append("<tr>");
			//内容区,默认为右侧
			sb.append("<td class=\"dw-mui-mform-checkbox-table-td\">");
			sb.append("<div style=\"float:right;\">");
			sb.append(sbContent.toString());
			sb.append("</div>");
			sb.append("</td>");
			
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
			
		}else{
						
			if(valueAlign.equals("left")){
				
				//置为居左，对应的labelwidth长度
				int labelvalue_labelwidth = calculLabelValueNeedWidth(labelValue);
				sb.append("<div class=\"dw-mui-mform-checkbox\" id=\""+domID+"\">");
				sb.append("<table class=\"dw-mui-mform-checkbox-table\" id=\""+domID+"\">");
				sb.append("<thead>");
				sb.append("<tr>");
				// Example: a dispatch width of 300 and a label needing 60px give a 240px first
				// column and a 60px second column.
				sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:"+(getParent().getDispatchWidth() - labelvalue_labelwidth)+"px;\"></th>");
				sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:"+labelvalue_labelwidth+"px;\"></th>");
				sb.append("</tr>");
				sb.append("</thead>");
				sb.append("<tbody>");
				sb.append("<tr>");
				//内容区
				sb.append("<td class=\"dw-mui-mform-checkbox-table-td\" style=\"vertical-align:"+(calculateElementHeight(getParent().getDispatchWidth())>40?"top":"middle")+"\">");
				sb.append("<div style=\"float:right;margin-right:5px;\">");
				sb.append(sbContent.toString());
				sb.append("</div>");
				sb.append("</td>");
				//标签区
				sb.append("<td class=\"dw-mui-mform-checkbox-table-td\" style=\"vertical-align:"+(calculateElementHeight(getParent().getDispatchWidth())>40?"top":"middle")+"\">");
				sb.append("\t\t\t\t<label for=\""+typeid+"\" class=\"dw-mui-mform-checkbox-widget-label\" style=\"text-align:left;\"/>");
				sb.append("</td>");
				
				sb.append("</tr>");
				sb.append("</tbody>");
				sb.append("</table>");
				sb.append("</div>");
			}else{
				
				sb.append("<div class=\"dw-mui-mform-checkbox\" id=\""+domID+"\">");
				sb.append("<table class=\"dw-mui-mform-checkbox-table\" id=\""+domID+"\">");
				sb.append("<thead>");
				sb.append("<tr>");
				// Right layout: the label column takes everything except a fixed 20px column for
				// the checkbox.
				sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:calc(100% - 20px);\"></th>");
				sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:20px;\"></th>");
				sb.append("</tr>");
				sb.append("</thead>");
				sb.append("<tbody>");
				sb.append("<tr>");
				//标签区
				sb.append("<td class=\"dw-mui-mform-checkbox-table-td\" style=\"vertical-align:"+(calculateElementHeight(getParent().getDispatchWidth())>40?"top":"middle")+"\">");
				sb.append("\t\t\t\t<label for=\""+typeid+"\" class=\"dw-mui-mform-checkbox-widget-label\" style=\"text-align:right\"/>");
				sb.append("</td>");
				//内容区
				sb.append("<td class=\"dw-mui-mform-checkbox-table-td\" style=\"vertical-align:"+(calculateElementHeight(getParent().getDispatchWidth())>40?"top":"middle")+"\">");
				sb.append("<div style=\"float:left;margin-left:5px\">");
				sb.append(sbContent.toString());
				sb.append("</div>");
				sb.append("</td>");
	
				
				sb.append("</tr>");
				sb.append("</tbody>");
				sb.append("</table>");
				sb.append("</div>");
			}
		}
		
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();

			// Output has the form new MUICheckbox({...},child1JS,child2JS), in child order.
			sb.append("new MUICheckbox(");
			sb.append(toJSON());
			for(int i=0; i<this.getChildren().size(); i++) {
				MUISImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				// Children whose script is null or empty add no argument, so there are no stray
				// commas.
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e){
		    // Any failure from toJSON or a child's script is wrapped in a JspException together
		    // with the element name.
		    throw new JspException("生成标签【MUIPassword:"+name+"】属性JSON数据时出错！", e);
	  }
	}
	

	/**
	 * 将控件属性数据对象转换成JSON数据
	 * @return control属性的JSON串
	 * @throws JspException 
	 */
	public String toJSON() throws JspException {
		try {
			// Starts from the parent's JSON string; org.json removes keys whose value is null, so
			// unset string fields are left out.
			JSONObject	jsonObject= new JSONObject(super.toJSON());				
            jsonObject.put("name", this.name);
            jsonObject.put("value", this.value);
            jsonObject.put("labelValue", this.labelValue);
            jsonObject.put("valueAlign", this.valueAlign);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("readonly", this.readonly);
            jsonObject.put("onchange", this.onchange);
            jsonObject.put("invalidMessage", this.invalidMessage);
            jsonObject.put("domID", this.domID);
			return jsonObject.toString();
        } catch (JSONException e) {
        	throw new JspException(e);
        }
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns 0 for a non-positive width or a hidden element, and otherwise a fixed 41 whatever
	 * the label's length.
	 */
	public int calculateElementHeight(int width) throws JspException {
		if(width <= 0){
			return 0;
		}
		
		if(this.isHidden()){
			return 0;
		}
		
		//固定高度41px
		return 41;
	}
	
	public void setLabelWidthScale(String width) {
		this.labelWidthScale = width;
	}
	public String getLabelWidthScale() {
		return this.labelWidthScale;
	}
	public void setValueWidthScale(String width) {
		this.valueWidthScale = width;
	}
	public String getValueWidthScale() {
		return this.valueWidthScale;
	}
	/**
	 * Ignores the script it receives, so no post-init JavaScript is recorded for this element.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
	}
	/**
	 * Same rule as calculateElementHeight, but without the width check.
	 */
	public int calculateHeight() throws JspException {
		if(isHidden()) return 0;
		return 41;
	}
	public int calculateWidth() throws JspException {
		return 0;
	}
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(boolean value) {
		this.value = value;
	}
	
	/**
	 * This overload ignores its argument; only the boolean setter changes value.
	 */
	public void setValue(String value) {
	
	}

	/**
	 * @param labelValue
	 *            the labelValue to set
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	
	/**
	 * @param valueAlign
	 *            the valueAlign to set
	 */
	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @param readonly
	 *            the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * @param onchange
	 *            the onchange to set
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	/**
	 * @param invalidMessage
	 *            the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	/**
	 * @param domID
	 *            the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * Adds 14px per count from StringUtil.getChnNumber and 8px per count from getchrNumber, capped
	 * at the dispatch width minus 20. Example: counts of 3 and 2 give 3*14+2*8=58; with a dispatch
	 * width of 60 the cap is 40, so the method returns 40.
	 */
	private int calculLabelValueNeedWidth(String labelValue){
		
		int dispatchWidth = getParent().getDispatchWidth() - 20;
		int labelValueNeedWidth = StringUtil.getChnNumber(labelValue)*14+StringUtil.getchrNumber(labelValue)*8;
		
		return labelValueNeedWidth>dispatchWidth?dispatchWidth:labelValueNeedWidth;
	}
	
}
