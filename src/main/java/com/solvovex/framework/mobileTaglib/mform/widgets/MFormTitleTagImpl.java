/*
 * Renders a mobile-form title. genHTML writes a styled div holding the title text, and genJS
 * writes an MFormTitle constructor call with the JSON of the title's settings followed by the
 * script of each child. The layout methods make the title fill a whole row at a fixed height.
 * MFormTitleTag sets all fields before any output is generated.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MFormTitleTagImpl extends MFormEntityElement implements MFormElementImplI{

	//标签属性定义开始
	private String align;//标签所包含控件内容的对齐方式
	private String fontColor;//标签所包含控件内容的字体颜色
	private boolean bold;//标签所包含控件内容的字体是否加粗
	private String backgroundColor;//标签所包含控件的背景颜色
	private boolean underline;//标签所包含控件内容的字体是否带下划线
	private String value;//标签所包含的用于显示的值
	private boolean oblique; //标签所包含控件内容的字体是否为斜体
   
	private String iconId;//标题左侧的图标

	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		// A null value becomes an empty string, so the text div does not print the word null.
		if(value==null) value="";
		sb.append("<div id=\"" + domID+"\" class=\"dw-mform-mformTitle\"style=\"background-color:"+(backgroundColor!=null?backgroundColor:"")+";\">");
		sb.append("<div class=\"dw-mform-mformTitle-text\" style=\"font-weight:"+(bold?"bold":"normal")+";text-decoration:"+(underline?"underline":"none") +";font-style:"+(oblique?"oblique":"normal") +";text-align:"+align+ ";color:"+fontColor+";\">"+value+"</div>");
         sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try{
			 StringBuffer sb=new StringBuffer();
			 // Example: with two children whose scripts are A and B the result is new
			 // MFormTitle({...},A,B); children that return null or an empty string are skipped.
			 sb.append("new MFormTitle(");
			 sb.append(this.toJSON());
			 for(int i=0;i<getChildren().size();i++){
				 MImpl tag=getChildren().get(i);
				 String tagJS=tag.genJS();
				 
				 if(tagJS != null && ! "".equals(tagJS)){
					 sb.append(","+tag.genJS());
				 }
			 }
			 sb.append(")");
			 return sb.toString();
		}
		catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException{
		try {
			// Starts from the parent JSON, which already holds name and domID, then adds the style
			// settings and iconId.
			String jsonStr = super.toJSON();
	        	    JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("value", this.value);
            jsonObject.put("align", this.align);
            jsonObject.put("fontColor", this.fontColor);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("domID", this.domID);
            jsonObject.put("bold", this.bold);
            jsonObject.put("underline", this.underline);
            jsonObject.put("oblique", this.oblique);
            jsonObject.put("iconId",this.iconId);
            return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * A title always spans two columns and never lets the next element share its row;
	 * setItemColspan ignores its argument.
	 */
	@Override
	public int getItemColspan() {
		return 2;
	}

	@Override
	public boolean getNextFollowed() {
		return false;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setItemColspan(int colspan) {
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String icon) {
        this.iconId = icon;

    }

    /**
     * The height does not depend on width: it is always MFORM_TITLE_HEIGHT, which is 45.
     */
    @Override
	public int calculateElementHeight(int width) throws JspException {
		return MFormElement.MFORM_TITLE_HEIGHT;
	}

}
