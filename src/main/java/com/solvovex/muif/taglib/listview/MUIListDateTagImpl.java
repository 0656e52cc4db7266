/*
 * Client-side model of a date column in a list view. Its tag handler fills it, and it is turned
 * into a script expression that constructs MUIListDate from its JSON. It renders no HTML and
 * reports a size of zero. Its work is in toJSON, which first splits widthScale into label and
 * value percentages and then adds every display, event and date-format field to the base JSON.
 * After-init scripts are passed up to the parent.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListDateTagImpl extends MUIListViewSImpl implements MUIListViewColumnI{
	
	
	
	private String domID;
	private String fontSize;
	private String fontColor;
	private boolean fontBold;
	private boolean fontOblique;
	private boolean fontUnderline;
	private String align;
	private String lineHeight;
	private int maxRowspan;
	/**
	 * Numeric counterparts of the fontSize and lineHeight keywords, chosen by the tag handler.
	 * They stay 0 unless it sets them, and toJSON sends both the keywords and the numbers.
	 */
	private int finalFontSize;
	private int finalLineHeight;
	private String onclick;
	private String onchange;
	private String labelValue;
	private String widthScale;
	private boolean required;
	/**
	 * The tag handler supplies the defaults here: yyyy-MM-dd for both masks and date for
	 * sourceType.
	 */
	private String mask;
	private String sourceMask;
	private String sourceType;
	/**
	 * These two are set only by calWidthScale, which toJSON runs on every call, so they follow the
	 * current widthScale.
	 */
	private String labelWithScale;
	private String valueWidthScale;

	
	public MUIListDateTagImpl(){
		
	}

	
	@Override
	public void init() throws JspException {
		
		//不需要
		
		return;
	}
	
	@Override
	public String genHTML() throws JspException {
		
		//不需要
		
		
		return "";
	}
	
	@Override
	public String genJS() throws JspException {
		
	
		// As with the button, the result is one immediately invoked function expression that
		// yields the MUIListDate instance.
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUIListDate(");
		sb.append(toJSON());
		sb.append("		);");
		sb.append("}())");
		
		return sb.toString();
	}
	
	
	/**
	 * widthScale is the label's share as a percentage string, and the value gets the rest. For
	 * example, 40% yields label 40% and value 60.0%, because Float.toString keeps the decimal. An
	 * unset or empty widthScale gives 30% and 70%. The string must contain %: without it, indexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException. A non-numeric prefix throws
	 * NumberFormatException. The JSONException handler in toJSON catches neither of these.
	 */
	private void calWidthScale(){	
		if(widthScale != null && !widthScale.equals("")){
			float valueScale = 100 - Float.parseFloat(widthScale.substring(0,widthScale.indexOf("%")));
			labelWithScale = widthScale;
			valueWidthScale = Float.toString(valueScale) + "%";
		}else{
			labelWithScale = "30%";
			valueWidthScale = "70%";
		}
	}
	
	@Override
	public String toJSON() throws JspException {
		
		try{
			// Runs before the JSON is built, so the derived label and value widths reflect the
			// widthScale set at this moment.
			calWidthScale();
			JSONObject jsonObject = new JSONObject(super.toJSON());
			
			
			jsonObject.put("domID", domID);
			jsonObject.put("lineHeight", lineHeight);
			jsonObject.put("maxRowspan", maxRowspan);
			jsonObject.put("onclick", onclick);
			jsonObject.put("fontBold", fontBold);
			jsonObject.put("fontOblique",fontOblique);
			jsonObject.put("fontSize",fontSize);
			jsonObject.put("fontColor",fontColor);
			jsonObject.put("fontUnderline", fontUnderline);
			// The numeric sizes go out next to the keyword strings, so the client receives both
			// forms of font size and line height.
			jsonObject.put("finalFontSize", finalFontSize);
			jsonObject.put("finalLineHeight", finalLineHeight);
			jsonObject.put("align", align);
			jsonObject.put("onchange", onchange);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("required", required);
			jsonObject.put("mask", mask);
			jsonObject.put("sourceMask",sourceMask);
			jsonObject.put("sourceType",sourceType);
			
			// The derived split goes out beside the raw widthScale, under the key labelWithScale,
			// spelled the same way as the field.
			jsonObject.put("labelWithScale",labelWithScale );
			jsonObject.put("valueWidthScale",valueWidthScale);
			return jsonObject.toString();
		}catch(JSONException ex){
			throw new JspException(ex);
		}
		
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	@Override
	public int calculateWidth() throws JspException {

		return 0;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		
		// The script is forwarded up the parent chain. A column with no parent fails with a
		// JspException.
		MUISImpl parent = this.getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
		}
		return;
	}
	
	
	/***************************getter***********************************/
	
	
	public String getDomID() {
		return domID;
	}

	
	/**************************setter*****************************/
	
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setOnclick(String onclick){
		this.onclick = onclick;
	}
	public String getOnclick(){
		return this.onclick;
	}
	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

	
	public String getLineHeight() {
		return lineHeight;
	}

	public void setMaxRowspan(int maxRowspan) {
		this.maxRowspan = maxRowspan;
	}

	public int getMaxRowspan() {
		return maxRowspan;
	}
	
	public void setFontBold(boolean fontBold) {
		this.fontBold = fontBold;
	}

	public boolean isFontBold() {
		return fontBold;
	}
	

	public void setFontOblique(boolean fontOblique) {
		this.fontOblique = fontOblique;
	}

	public boolean isFontOblique() {
		return fontOblique;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontUnderline(boolean fontUnderline) {
		this.fontUnderline = fontUnderline;
	}

	public boolean isFontUnderline() {
		return fontUnderline;
	}

	public void setFinalFontSize(int finalFontSize) {
		this.finalFontSize = finalFontSize;
	}

	public int getFinalFontSize() {
		return finalFontSize;
	}
	
	public void setFinalLineHeight(int finalLineHeight){
		this.finalLineHeight = finalLineHeight;
	}
	
	public int getFinalLineHeight() {
		return finalLineHeight;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return align;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
		
	}

	/**
	 * Marked as an override, so callers that reach this column through its supertypes read the
	 * label text here; isRequired below does the same for the required flag.
	 */
	@Override
	public String getLabelValue() {
		return labelValue;
	}

	public void setWidthScale(String widthScale) {
		this.widthScale = widthScale;
		
	}

	public String getWidthScale() {
		return widthScale;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
		
	}

	public String getOnchange() {
		return onchange;
	}

	public void setRequired(boolean required) {
		this.required = required;
		
	}

	@Override
	public boolean isRequired() {
		return required;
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
	
}
