/*
 * Renders a date input form widget as HTML and as a JavaScript constructor call, and reports its
 * layout height. genHTML builds a label block and a value block holding a text input plus each
 * child's HTML, then wraps them in a two-column table whose height comes from
 * calculateElementHeight at the parent's dispatch width. genJS emits "new MUIDateBox(json,
 * childJS...)", where toJSON extends the inherited attribute JSON with the five date settings held
 * here.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIDateBoxTagImpl extends MUITextElement implements MUIFormElementImplI{

	/**
	 * Date display and source settings that toJSON passes through as given; org.json leaves out
	 * any key whose value is null.
	 */
	private String mask;
	private String sourceType;
	private String sourceMask;
	private String beginYear;
	private String endYear;
	
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		
		int labelFontSize = 14;
		
		// An AppException from the font-size calculation is rethrown as JspException, so the
		// widget produces no HTML at all.
		try {
			labelFontSize = calculLabelFontSize();
		} catch (AppException e) {
			throw new JspException(e);
		}
		
		//组装label部分的html代码
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-datebox-label\" style=\"font-size:"+labelFontSize+"px;\">" + labelValue + "</div>");
		
		//组装内容部分的html代码
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets\">");
		
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets-value\">");
		
		// The input gets display:none when isHidden() is true, and the readonly mask label after
		// it always starts hidden.
		sbContent.append("<input name=\"" + name +"\" type=\"text\" tabIndex=-1 class=\"dw-mui-mform-datebox-widgets-value-input\""+
						  "style=\""  + (!isHidden()?"":"display:none;") +  "\"/>");
		
		sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\"" + 
		                         "style=\"display:none;\"></label>");
		
		sbContent.append("</div>");
		
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets-suffix\">");
		
		for(int i = 0; i < getChildren().size(); i++){
			MUISImpl childTag = getChildren().get(i);
			sbContent.append(childTag.genHTML());
		}
		
		sbContent.append("</div>");
		
		sbContent.append("</div>");
		
		//组装从label部分和内容部分到tr代码段。如果标签的label属性没有值，则说明该标签的label不占位置。
		StringBuffer sb = new StringBuffer();
		// With no label text the first column is a fixed 8px and holds only the required marker;
		// otherwise both column widths are the width-scale strings written into the style
		// verbatim.
		if(labelValue == null){
			// The bottom border added by calculateElementHeight is subtracted again, e.g. label
			// 20, box 30, margins 5+5, paddings 2+2, border 1 give 45 - 1 = 44px; a hidden element
			// or a non-positive parent width yields minus the border.
			sb.append("<div class=\"dw-mui-mform-datebox\" id=\""+ domID +"\" style=\"height:"+ (calculateElementHeight(this.getParent().getDispatchWidth())- this.getBorderBottom()) +"px;\">");
			sb.append("<table class=\"dw-mui-mform-datebox-table\" id=\"" + domID + "\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			
			sb.append("<tr>");
			sb.append("<td class=\"dw-mui-mform-stringbox-lable-td\">");
			// The asterisk is always in the markup; required only decides whether it is hidden.
			sb.append("				<span class=\"dw-mui-mform-widget-required\"" +
			                    "style=\""+ (required?"":"display:none;") +"margin-right:3px;\">*</span>");
			sb.append("</td>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}else{
			sb.append("<div class=\"dw-mui-mform-datebox\" id=\""+ domID +"\" style=\"height:"+ (calculateElementHeight(this.getParent().getDispatchWidth())- this.getBorderBottom()) +"px;\">");
			sb.append("<table class=\"dw-mui-mform-datebox-table\" id=\"" + domID + "\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:" + getLabelWidthScale() + ";\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:" + getValueWidthScale() + ";\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			
			sb.append("<tr>");

			sb.append("<td class=\"dw-mui-mform-datebox-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("				<span class=\"dw-mui-mform-widget-required\"" +
			                    "style=\""+ (required?"":"display:none;") +"\">*</span>");
			sb.append("</td>");
			sb.append("<td class=\"dw-mui-mform-datebox-value-td\">");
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
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIDateBox(");
			sb.append(toJSON());
			// Each child adds one more constructor argument after the JSON; a child whose genJS is
			// null or empty is skipped.
			for(int i = 0; i < getChildren().size(); i++){
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if(tagJS != null && !"".equals(tagJS)){
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【MUIDateBox:"+name+"】属性JSON数据时出错！",e);
		}
	}
	
	@Override
	public String toJSON() throws JspException{
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("mask", mask);
			jsonObject.put("sourceMask", sourceMask);
			jsonObject.put("sourceType", sourceType);
			jsonObject.put("beginYear", beginYear);
			jsonObject.put("endYear", endYear);
			
			return jsonObject.toString();
			
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getMask() {
		return mask;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public String getSourceMask() {
		return sourceMask;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}

	public String getBeginYear() {
		return beginYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public String getEndYear() {
		return endYear;
	}
	@Override
	public int calculateElementHeight(int width)  throws JspException {
		// Otherwise the height is the larger of label and box height plus top and bottom margins,
		// both paddings and the bottom border.
		if(width<=0){return 0;}
		if(this.isHidden()){return 0;}
		int labelHeight = 0;
		 try {
			labelHeight = calculLabelHieght();
		} catch (AppException e) {
			throw new JspException(e);
		}
		 return (((labelHeight>getBoxHeight())?labelHeight:  getBoxHeight())+getMarginTop()+getMarginBottom()+getPaddingBottom()+ getPaddingTop())+ this.getBorderBottom();
	}

	/**
	 * These read and write inherited fields, which genHTML uses only when labelValue is set.
	 */
	@Override
	public void setLabelWidthScale(String widthScale) {
		this.labelWidthScale = widthScale;
	}
	@Override
	public String getLabelWidthScale() {
		return this.labelWidthScale;
	}
	@Override
	public void setValueWidthScale(String widhtScale) {
		this.valueWidthScale = widhtScale;
	}
	@Override
	public String getValueWidthScale() {
		return this.valueWidthScale;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
