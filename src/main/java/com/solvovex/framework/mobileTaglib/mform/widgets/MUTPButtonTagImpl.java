/*
 * Holds one button's settings and renders them in three forms. genHTML writes a span holding the
 * label anchor and, in some cases, an assist anchor. toJSON extends the base class JSON with the
 * button fields and the concatenated HTML of any children under "contextmenu". genJS wraps that
 * JSON in a constructor call. The layout methods report zero colspan and zero height, and
 * setItemColspan is ignored.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.taglib.STagNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUTPButtonTagImpl extends MAbstractButton implements MFormElementImplI 
{

	private String  assistIcon ;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;
	
	/**
	 * 控件的默认状态（静态）控制宽度，还是动态由内容控制宽度。
	 */
	private boolean widthFixed = false;// 控件此时固定宽度，不用根据内容变化而长短
	
	private String value = null;
	private String backgroundColor = null;//按钮背景颜色
	private String fontColor = null;;//字体颜色
	

	

	@Override
	public void init() throws JspException 
	{
	}



	public String genHTML()	throws JspException
	{
		StringBuffer sb = new StringBuffer();

		

		//按钮
		sb.append("<span id=\"" + domID + "" +  "\" class=\"dw-mutptextButton\">");
		// When no colors are set, the style attribute is still written, with empty values such as
		// "color:; background-color:;".
		sb.append("<a name=\""+name+"\" class='dw-mutptextButton-text' style=\"color:" + (fontColor != null ? fontColor : "" ) +"; background-color:" + ( backgroundColor != null? backgroundColor:"" )+";\" href=\"###\"");


		// A missing or empty title falls back to the label, so the tooltip shows the button text.
		if(title!=null && !"".equals(title))
			sb.append(" title=\""+title+"\" ");
		else
			sb.append(" title=\""+value+"\" ");
		sb.append(">");
		sb.append(value);
		sb.append("</a>");

		//辅助控件
		if(assistJSAction!=null || (STagNames.PDID_MATERIAL_SUPPORTED && metrialForPDID!=null))
		{
			sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-mutptextButton-assistbtn\" href=\"###\" ");
			if(disabled)
			{
				sb.append(" disabled ");
			}

			if(assistTip!=null)
			{
				sb.append(" title=\""+assistTip+"\" \t\t");
			}


			sb.append(">");
			sb.append("</a>");
		}
		sb.append("</span>");
		

		
		
		
		
		return sb.toString();
	}




	@Override
	public String toJSON() throws JspException 
	{
		try
		{
			// The base JSON string is parsed and extended; keys put below replace any keys of the
			// same name from the base.
			JSONObject jsonObject =  new JSONObject(super.toJSON());

			jsonObject.put("widthFixed", widthFixed);
			jsonObject.put("value", value);

			jsonObject.put("assistJSAction", assistJSAction);
			jsonObject.put("assistIcon", assistIcon);
			jsonObject.put("assistTip", assistTip);
			jsonObject.put("metrialForPDID", metrialForPDID);
			jsonObject.put("disabled",disabled);


        	//拼接子标签的HTML，作为上下文菜单
            StringBuffer ctxMenu = new StringBuffer();
            // Each child's HTML is appended in order, so the children render as the button's
            // context menu markup.
            for(int i = 0; i < this.getChildren().size(); i++)
            {
            	ctxMenu.append(this.getChildren().get(i).genHTML());
            }
            jsonObject.put("contextmenu",ctxMenu.toString());

            
            return jsonObject.toString();
		}
		catch(JSONException je)
		{
			throw new JspException(je);
		}
	}
	
	public String genJS() throws JspException
	{
		
		

		try {
			StringBuffer sb = new StringBuffer();
			// The result looks like new MUTPButton({...}), holding the JSON from toJSON.
			sb.append("new MUTPButton("); //创建控件，控件类型为按钮



			sb.append(this.toJSON());
			sb.append(")"); //创建控件结束
			

			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a JspException from toJSON, is wrapped with a generic
			// message.
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}

	}

	@Override
	public int getItemColspan() {
		// A single button claims no colspan of its own.
		return 0;
	}


	@Override
	public boolean getNextFollowed()
	{
		return false;
	}


	@Override
	public String getName()
	{
		return name;
	}


	@Override
	public void setValue(String value) 
	{
		this.value = value;
		
	}


	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}


	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}


	@Override
	public void setItemColspan(int colspan) {
		
	}


	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}


	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}


	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}


	/**
	 * The height is always 0 whatever width is passed.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException {
		return 0;
	}
	
	public String getValue()
	{
		return this.value;
	}


	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	public String getBackgroundColor() {
		return backgroundColor;
	}


	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}


	public String getFontColor() {
		return fontColor;
	}
	




}
