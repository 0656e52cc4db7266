/*
 * Renders a form label as HTML and as a MUILabel JavaScript constructor call, and estimates how
 * tall it will be. The HTML has a text div styled with the pixel font size and line height and a
 * suffix div filled with the children's HTML. genJS passes toJSON's config followed by each
 * child's JS as extra arguments. calculateElementHeight allows at most one child, which must be a
 * suffix, and reserves up to 60% of the box width for it. It then wraps the text into the width
 * that is left.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;
import com.solvovex.muif.taglib.suffix.MUISuffixTagImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILabelTagImpl extends MUIFormEntityElement implements
		MUIFormElementImplI {
	private String value;
	private String fontSize;
	private String lineHeight;
	private String backgroundColor;
	
	/**
	 * Pixel sizes set from outside and used for the inline style and for height estimates; the
	 * string fontSize and lineHeight are only copied into the JSON.
	 */
	private int finalFontSize;
	private int finalLineHeight;
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		// A null backgroundColor writes an empty background-color value instead of the text
		// "null".
		sb.append("<div id=\""+this.domID+"\" class=\"dw-mui-mform-label\" name=\""+this.name+"\" style=\"background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";\">");
			sb.append("<div class=\"dw-mui-mform-label-text\" style=\"font-size:"+this.finalFontSize+"px; line-height:"+this.finalLineHeight+"px; \">"+this.value+"</div>");
			sb.append("<div class=\"dw-mui-mform-label-suffix\">");
				// Children render into the suffix div in list order; null or empty HTML is
				// dropped.
				for(int i=0;i<this.getChildren().size();i++){
					String html=this.getChildren().get(i).genHTML();
					if(html!=null&&!"".equals(html)){
						sb.append(html);
					}
				}
			sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new MUILabel(");
			sb.append(toJSON());
			// Each non-empty child script becomes another constructor argument after the JSON,
			// separated by a comma.
			for(int i=0;i<this.getChildren().size();i++){
				MUISImpl tag=this.getChildren().get(i);
				String tagJS=tag.genJS();
				if(tagJS!=null&&!"".equals(tagJS)){
					sb.append(","+tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		}catch(Exception e){
			throw new JspException("生成标签【MUILabel:"+this.name+"】属性JSON数据时出错！", e);
		}
	}
	public String toJSON() throws JspException {
		try {
			// Starts from the base element JSON and adds or overwrites the label-specific keys on
			// it.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("value", this.value);
			jsonObject.put("fontSize", this.fontSize);
			jsonObject.put("lineHeight", this.lineHeight);
			jsonObject.put("finalFontSize", this.finalFontSize);
			jsonObject.put("finalLineHeight", this.finalLineHeight);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public void setValue(String value) {
		this.value=value;
	}
	public String getValue() {
		return this.value;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public String getFontSize() {
		return fontSize;
	}
	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}
	public String getLineHeight() {
		return lineHeight;
	}
	public int calculateElementHeight(int boxWidth) throws JspException{
		int totalHeight=0;
		int contentHeight = 0;
		int contentWidth = boxWidth; // 可用内容宽度
		if (contentWidth <= 0)
			return 0;

		// Hidden labels take no height, and this check comes before the child validation, so a
		// hidden label with bad children returns 0 without throwing.
		if (this.isHidden())
			return 0;

		List<MUISImpl> childs=this.getChildren();
		if(childs.size()>1){
			throw new JspException("MUILabel标签只能有一个Suffix子标签");
		}
		
		int suffixWidth = 0;// 宽度
		if(childs.size()>0){
			if(childs.get(0) instanceof MUISuffixTagImpl){
				suffixWidth = childs.size() > 0 ? childs.get(0).calculateWidth() : 0;
				// The suffix width is capped at 60% of the box and then gets 1px added in either
				// case. With box 300 and suffix 250, the cap is 180, so the suffix takes 181 and
				// the text keeps 119.
				suffixWidth = (int) (suffixWidth > (contentWidth * 0.6) ? (contentWidth * 0.6) : suffixWidth) + 1;
			}else{
				throw new JspException("MUILabel子标签只能为Suffix标签");
			}
		}
		contentWidth=contentWidth-suffixWidth;
		
		contentHeight=caculLineNum(this.value,contentWidth)*this.finalLineHeight;
		
		// The content is never shorter than 38px, so an empty value still reserves one
		// suffix-sized row.
		int suffixHeight=38;
		if(contentHeight<suffixHeight){
			contentHeight=suffixHeight;
		}
		
		/** 区块高度 = MarginTop+ borderTop + contentHeight + paddingTop+paddingBottom+borderBottom +MarginBottom */
		totalHeight = contentHeight+getMarginTop()+getBorderTop() + getPaddingTop()+getPaddingBottom()+ getBorderBottom()+ getMarginBottom();

		return totalHeight;
	}
	public void setFinalFontSize(int finalFontSize) {
		this.finalFontSize = finalFontSize;
	}
	public int getFinalFontSize() {
		return finalFontSize;
	}
	public void setFinalLineHeight(int finalLineHeight) {
		this.finalLineHeight = finalLineHeight;
	}
	public int getFinalLineHeight() {
		return finalLineHeight;
	}
	@Override
	public void setLabelWidthScale(String width) {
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
	
	/**
	 * 计算标签字符串占的行数
	 * @param labelValue
	 * @param contentWidth
	 * @return
	 */
	private int caculLineNum(String labelValue,int contentWidth){
		if(labelValue == null||"".equals(labelValue)){
			return 0;
		}
		if (contentWidth <= 0){
			return 0;
		}
		double linecount=0;
		double needWidth=getLabelNeedWidth(labelValue);
		// A zero estimated width still counts as one line. With a needed width of 140 in 119px,
		// ceil gives 2 lines.
		linecount=Math.ceil(needWidth/contentWidth)>0?Math.ceil(needWidth/contentWidth):1;
		
		return (int)linecount;
	}
	
	private int getLabelNeedWidth(String labelValue){
		
		if(labelValue == null||"".equals(labelValue)){
			return 0;
		}
			// Full-width count times font size, plus the other count times half the font size, in
			// integer arithmetic. At size 15, 10 and 3 give 150 + 45/2 = 150 + 22 = 172.
			return StringUtil.getChnNumber(labelValue)*this.finalFontSize+StringUtil.getchrNumber(labelValue)*this.finalFontSize/2;
		
	}
}
