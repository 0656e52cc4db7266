/*
 * Holds one label's style and text, and renders it in two parts: genHTML emits a div whose
 * data-bind expressions read the fields, and genJS emits a client-side MLabel built from toJSON.
 * calculateElementHeight sizes the label from its text and the box model inherited from
 * MAdjustableColspanSimpleElement. MLabelTag fills every field before its parent uses it.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MLabelTagImpl extends MAdjustableColspanSimpleElement implements MFormElementImplI{
	

	 private String align=null;

     private String fontColor=null;
    
     private String backgroundColor=null;

     private String value=null;
     
     private boolean bold=false;

     private boolean underline=false;

     private boolean oblique=false;
     
	@Override
	public void init() throws JspException {
		//标签不执行BACKEND
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Only the id and name are fixed in the markup; text, title and each style are bound in
		// the browser. When align() is falsy, textAlign falls back to 'right'.
		sb.append("<div class=\"dw-mform-label\"" +
				"id=\""+domID+"\"" +
				" name=\""+name+"\"" +
				" data-bind=\"html: value, attr:{title:title},"+
				   "style: { "                                  +
				   "  fontWeight: bold() ? 'bold' : 'normal', " +
				   "   color: fontColor(), " +
				   "   textDecoration: underline() ? 'underline' : '', " +
				   "   backgroundColor: backgroundColor(), "+
				   "   textAlign: align() ? align : 'right', "+
				   "   fontStyle: oblique() ? 'oblique' : ''"+
				   " }\"></div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// Any failure while building the JSON, including a JspException from toJSON, is wrapped
		// again with the label's name in the message.
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MLabel(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【Mlabel:" + this.name + "】属性JSON数据时出错！",e);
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
	public String getName()
	{
		return name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
    
	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}

	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	@Override
	public int calculateElementHeight(int boxWidth) throws JspException {
		int totalHeight=0;
		int contentHeight=0;
		// Only the horizontal margins, borders and paddings are removed from the box width. For
		// example, a box of 100 with each of the six insets at 2 leaves a content width of 88.
		int contentWidth=boxWidth-getMarginLeft()-getBorderLeft()-getPaddingLeft()-getPaddingRight()-getBorderRight()-getMarginRight();
		// Returns 0 when the insets fill the box or the label is hidden, so neither case takes up
		// vertical space.
		if(contentWidth<=0)
			return 0;
		
		if(this.isHidden())
			return 0;
		
		contentHeight=MFormUtil.calcTextContentHeight(value, contentWidth);
		// The vertical insets are added back around the text height, so the top margin of 6 set by
		// MLabelTag counts here.
		totalHeight=contentHeight+getMarginTop()+getBorderTop()+getPaddingTop()+getPaddingBottom()+getBorderBottom()+getMarginBottom();
		return totalHeight;
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the superclass JSON and adds the label's own fields. With org.json,
			// putting a null value removes the key, so unset colours or align are left out.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("value", value);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
}
