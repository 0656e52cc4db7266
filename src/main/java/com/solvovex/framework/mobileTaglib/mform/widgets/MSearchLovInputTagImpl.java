/*
 * Renders a search list-of-values input for a mobile form and describes it to client-side script.
 * The setters fill the fields before any output method runs. genHTML builds a content block
 * holding a text input, a lookup-button cell and a readonly mask, and places it alone or beside a
 * label column depending on whether labelValue is set. genJS wraps the output of toJSON in a "new
 * MSearchLovInput(...)" call, and toJSON lays the lookup settings over the JSON built by
 * MTextElement. calculateElementHeight gives the layout a row height derived from the available
 * width.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MSearchLovInputTagImpl extends MTextElement implements MFormElementImplI{
	/**
	 * fillMapping through selectionMode are stored exactly as set and reach the client only
	 * through toJSON; no other method in this class reads them.
	 */
	private String fillMapping;
	/**
	 * Stays 0 unless setMaxLength is called, and toJSON then emits 0.
	 */
	private int maxLength;
	private String lovUrl;
	private String lovJS;
	private String jsAfterFill;
	private String fieldsClearOnChange;
	private String searchKeys;
	private String leftSourceKey;
	private String rightTopSourceKey;
	private String rightBottomSourceKey;
	private String selectionMode;
	
	public MSearchLovInputTagImpl() {
		super();
	}
	
	/**
	 * Nothing is prepared here; genHTML and toJSON rely only on the setters and on inherited
	 * fields.
	 */
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {

		// The label block is built every time but used only when labelValue is non-null; its star
		// gets display:none whenever required is false.
		StringBuffer sbLabel = new StringBuffer();
		//label
    	sbLabel.append( "<div class=\"dw-mform-searchLovinput-label\">");
    	sbLabel.append( "<span class=\"dw-mform-widget-required\" style=\""+(this.required?"":"display:none")+"\">*</span>");
    	sbLabel.append( "<span class=\"dw-mform-searchLovinput-label-value\">"+this.labelValue+"</span>");
    	sbLabel.append( "</div>");
    	
    	StringBuffer sbContent = new StringBuffer();
		//content
		sbContent.append( "<div style=\"position:relative;width:100%;\">"); 
		// This star shows only for a required field without a label. A required field therefore
		// shows exactly one star: in the label block when there is a label, here otherwise.
		sbContent.append( "<span class=\"dw-mform-widget-required-withoutLabelValue\""
			+"style=\""+(this.required && this.labelValue==null?"":"display:none;")+"\">*</span>"); 
			sbContent.append( "<table style=\"width:100%;\">");
			sbContent.append(		"\t\t<thead>");
		    sbContent.append(				"\t\t\t\t<tr>");
		    sbContent.append(								"\t\t\t\t\t\t<th></th>");
		    sbContent.append(								"\t\t\t\t\t\t<th></th>");
		    sbContent.append(				"\t\t\t\t</tr>");
		    sbContent.append(		"\t\t</thead>");
		    sbContent.append(		"\t\t<tbody>");
		    sbContent.append(				"\t\t\t\t<tr>");
		    sbContent.append(								"\t\t\t\t\t\t<td>");
		    // Styling follows the inherited text flags. The title attribute is written only for a
		    // non-null, non-empty title, and isHidden() hides the input itself.
		    sbContent.append(												"\t\t\t\t\t\t\t\t<input name=\""+this.name+"\" type=\"text\" tabIndex=-1 class=\"dw-mform-searchLovinput-widget\" "
				+ (this.title!=null && !"".equals(this.title) ? "title=\""+this.title+"\"" : "")
				+ "style=\"font-weight:" 
				+ (this.bold? "bold":"normal") + ";text-decoration:" 
				+ (this.underline? "underline":"none") + ";font-style:" 
				+ (this.oblique? "oblique":"normal") + ";background-color:" 
				+ (this.backgroundColor!=null ? this.backgroundColor:"") 
				+ ";text-align:"+this.align+";color:"+this.fontColor+";" 
				+ (isHidden()? "display:none;":"")+"\"/>");
		    sbContent.append(								"\t\t\t\t\t\t</td>");
		    // Fixed 22px cell that holds the lookup button to the right of the input.
		    sbContent.append(								"\t\t\t\t\t\t<td style=\"width:22px;\">");
		    sbContent.append(								"\t\t\t\t\t\t\t\t<div class=\"dw-mform-searchLovinput-lovbtn\" ></div>");
		    sbContent.append(								"\t\t\t\t\t\t</td>");
		    sbContent.append(				"\t\t\t\t</tr>");
		    sbContent.append(		"\t\t</tbody>");
		    sbContent.append("</table>");
		    // The overlay repeats the input's font styling and is visible only when readonly is
		    // true; otherwise it gets display:none.
		    sbContent.append("<label class=\"dw-mform-widget-readonlyMask\" style=\"font-weight:" 
				+ (this.bold? "bold":"normal") + ";text-decoration:" 
				+ (this.underline? "underline":"none") + ";font-style:" 
				+ (this.oblique? "oblique":"normal") + ";background-color:" 
				+ (this.backgroundColor!=null ? this.backgroundColor:"") 
				+ ";text-align:"+this.align+";color:"+this.fontColor+";" 
				+ (readonly? "":"display:none;")+"\"></label>");
		sbContent.append( "</div>\t\t\t"); 

		StringBuffer sb = new StringBuffer();
		
		// Without a label the content fills a single cell. With one, a two-column table puts the
		// label block on the left and the content on the right. Both layouts carry the same domID.
		if(this.labelValue == null){
	    	sb.append( "\t\t<table class=\"dw-mform-searchLovinput\" id=\""+this.domID+"\">\t\t");
	    	sb.append( "\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append(						sbContent.toString());
	    	sb.append( "\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}else{
	    	sb.append( "\t\t<table class=\"dw-mform-searchLovinput\" id=\""+this.domID+"\"> \t");
		    sb.append( "\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		    sb.append( "\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		    sb.append( "\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> \t\t\t");
		    sb.append( "\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t\t\t");
		    sb.append( "\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		    sb.append( "\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append(						sbLabel.toString());
	    	sb.append( "\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append(						sbContent.toString());
	    	sb.append( "\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    	sb.append( "\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	    }
		
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException {
		
		StringBuffer sb = new StringBuffer();
		sb.append("new MSearchLovInput(");
		try {
			sb.append(this.toJSON());
		} catch (Exception e) {
			// Any exception from toJSON, not only JSONException, is rethrown as a JspException
			// whose message includes the tag name, with the cause attached.
			throw new JspException("生成标签【lovInput:"+super.name+"】属性JSON数据时出错！", e);
		}
		sb.append(")");		
		
		return sb.toString();
	}
	
	@Override
	public String toJSON() throws JspException{
		
		JSONObject jsonObject;
		try {
			// The parent's JSON is parsed and then extended, so each key put below replaces a
			// same-named parent key. In org.json, putting a null value removes the key, so unset
			// string attributes are left out of the output.
			String jsonStr = super.toJSON();
			
			jsonObject = new JSONObject(jsonStr);

			jsonObject.put("fillMapping", this.fillMapping);
			jsonObject.put("maxLength", this.maxLength);
			
			jsonObject.put("lovUrl", this.lovUrl);
			jsonObject.put("lovJS", this.lovJS);
			jsonObject.put("jsAfterFill", this.jsAfterFill);
			jsonObject.put("fieldsClearOnChange", this.fieldsClearOnChange);
			
			jsonObject.put("searchKeys", this.searchKeys);
			jsonObject.put("leftSourceKey", this.leftSourceKey);
			jsonObject.put("rightTopSourceKey", this.rightTopSourceKey);
			jsonObject.put("rightBottomSourceKey", this.rightBottomSourceKey);
			jsonObject.put("selectionMode", this.selectionMode);
			
		} catch (JSONException e) {
			throw new JspException(e);
		}
		
		return jsonObject.toString();
	}
	
	@Override
	public int getItemColspan() {
		// Reads the inherited colspan field, which setItemColspan writes.
		return super.colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return super.nextTagFollowed;
	}
	
	@Override
	public String getName() {
		return super.name;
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

	public void setSearchKeys(String searchKeys) {
		this.searchKeys = searchKeys;
	}

	public void setLeftSourceKey(String leftSourceKey) {
		this.leftSourceKey = leftSourceKey;
	}

	public void setRightBottomSourceKey(String rightBottomSourceKey) {
		this.rightBottomSourceKey = rightBottomSourceKey;
	}

	public void setRightTopSourceKey(String rightTopSourceKey) {
		this.rightTopSourceKey = rightTopSourceKey;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#setItemColspan(int)
	 */
	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException {
		// A zero or negative width, or a hidden element, reserves no height.
		if(width<=0){
			return 0;
		}
		if(isHidden()){
			return 0;
		}
		int widgetHeight = MFORM_SEARCH_LOVINPUT_HEIGHT;
		// label takes 30% of the width, minus paddings and border
		int labelContentWidth = (int)Math.floor(width*0.3
				-6.0
				-6.0
				-1.0);
		int labelHeight = MFormUtil.calcTextContentHeight(this.labelValue, labelContentWidth);
		
		// The row is as tall as the larger of the widget height and the label text height, plus a
		// fixed 8 (3+3+1+1). If the label wraps taller than the widget, the result is the label
		// height plus 8.
		int contentHeight = widgetHeight>labelHeight?widgetHeight:labelHeight;
		return contentHeight + 3 
				+ 3
				+ 1
				+ 1;
	}
}
