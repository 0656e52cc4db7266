/*
 * Renders a radio-button group form element as HTML, as its client-side adapter call and as its
 * JSON settings, using the option map and attributes inherited from MUISelectElement.
 * calculateElementHeight works out how many radios fit on each row and how tall the element is. It
 * also sets countPerRow, labelMarginTop and the two alignment fields, which genHTML and toJSON
 * then read, so it has to run first for those to reflect the layout; otherwise the defaults apply
 * (one per row, middle alignment, no margin). genHTML lays the options out in a grid inside an
 * outer table, which has a sized label column only when labelValue is set. genJS embeds toJSON's
 * output in a new MUIRadio(...) expression.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIRadioTagImpl extends MUISelectElement implements MUIFormElementImplI
{
	/**初始化方法*/
	@Override
	public void init() throws JspException{}

	/**生成标签的HTML*/
	@Override
	public String genHTML() throws JspException 
	{
		int labelFontSize=14;
		// A failure while computing the label font size is rethrown as JspException, so genHTML
		// keeps its declared exception; the default of 14 is replaced whenever the call succeeds.
		try {labelFontSize=this.calculLabelFontSize();} catch (AppException e) {throw new JspException(e);}
		StringBuffer sbLabel=new StringBuffer();
		// The label text is left empty here and filled on the client through the labelValue
		// binding; labelMarginTop is 8 only after calculateElementHeight found the options taller
		// than 40px.
		sbLabel.append("<div class=\"dw-mui-mform-radio-label\" style=\"font-size:"+labelFontSize+"px; margin-top:"+labelMarginTop+"px;\" data-bind=\"text: labelValue\"></div>");
		
		//生成radio
		StringBuffer sbContent=new StringBuffer();
		sbContent.append("<table class=\"dw-mui-mform-radio-widget\"> \t\t\t\t\t\t");
		sbContent.append("\t\t<thead>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t");
		// A header row of countPerRow empty cells fixes the grid's column count before any option
		// is written.
		for(int j=0;j<countPerRow;j++) //每行countPerRow列
		{
			sbContent.append("\t\t\t\t\t<th></th>\t\t\t\t\t\t\t\t");
		}
		sbContent.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t");
		//生成每个radio
		if(codeMap!=null)
		{
		// Options are emitted in the map's insertion order, one grid cell each.
		Object[] keyList=codeMap.keySet().toArray();       
		for(int j=0;j<keyList.length;j++)
		{
			// A fresh UUID for each option ties the radio input to both its icon label and its
			// text label through their for attributes, so clicking either one selects it.
			String typeid=StringUtil.getUUID();
			String key=(String)keyList[j];
	        String val=(String)codeMap.get(key);
	        sbContent.append("\t\t\t<td> \t\t\t\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t<table style=\"width:100%; table-layout: fixed;\">\t\t\t");
	        sbContent.append("\t\t\t\t\t<thead>\t\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t<tr>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t<th style=\"width:26px;\"></th>\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t<th></th>\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t</tr>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t</thead>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t<tbody>\t\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t<tr>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t<td>\t");
	        sbContent.append("\t\t\t\t\t\t\t\t<div>"); 
	        // All inputs share this.name, so the browser treats them as one exclusive group; the
	        // map key is the submitted value and the map text is shown in the text label.
	        sbContent.append("\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\""+this.name+"\" id=\""+typeid+"\" value=\""+key+"\" tabIndex=-1 class=\"dw-mui-mform-radio-widget-radio\"/>");
	        sbContent.append("\t\t\t\t\t\t\t\t\t<label for=\""+typeid+"\" class=\"dw-mui-mform-radio-widget-choice\" ></label>");
	        sbContent.append("\t\t\t\t\t\t\t\t</div>");
	        sbContent.append("\t\t\t\t\t\t\t</td>\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t<td>\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t\t\t<label for=\""+typeid+"\" class=\"dw-mui-mform-radio-widget-text\" >");
	        sbContent.append(				val);
	        sbContent.append("\t\t\t\t\t\t\t\t\t</label>\t\t\t");
	        sbContent.append("\t\t\t\t\t\t\t</td>\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t\t</tr>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t\t</tbody>\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t\t</table>\t\t\t\t\t\t\t\t");
	        sbContent.append("\t\t\t</td>\t\t\t\t\t\t\t\t\t\t");
	        // Closes the row after every countPerRow-th option and opens a new one; with 4 options
	        // at 2 per row, breaks follow the 2nd and 4th options, leaving an empty final row that
	        // the closing tag below ends.
	        if((j+1)%countPerRow==0)
	        {
	        	//结束和重启tr，换行
	        	sbContent.append("\t</tr><tr>\t\t\t\t\t\t\t\t\t\t");
	        }
		}
		}
		sbContent.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
		sbContent.append("</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		
		StringBuffer sb=new StringBuffer();
		// Without a label, the first column only holds the required marker and is 8px wide; with a
		// label, the column widths come from the label and value width scales.
		if(labelValue==null) //没有label
		{
			sb.append("<div class=\"dw-mui-mform-radio\" id=\""+this.domID+"\">");
			sb.append("\t\t<table class=\"dw-mui-mform-radio-table\" id=\""+this.domID+"\" name=\""+this.name+"\">");
			sb.append("\t\t\t<thead>");
			sb.append("\t\t\t\t<tr>");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:8px;\"></th>");
			sb.append("\t\t\t\t\t<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:calc(100% - 8px);\"></th>");
			sb.append("\t\t\t\t</tr>");
			sb.append("\t\t\t</thead>");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t");
			// The required asterisk is always written and is only hidden with display:none when
			// the element is not required.
			sb.append("\t\t\t\t\t\t<span class=\"dw-mui-mform-widget-required\"style=\""+(required?"":"display:none;")+"margin-right:3px;margin-top:10px;\">*</span>");
			sb.append("\t\t\t\t\t</td>");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-radio-value-td\" style=\"vertical-align: "+this.valueAlignModel+" !important;max-width:calc(100% - 20px);\">\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("</div>");
		}
		else
		{
			sb.append("<div class=\"dw-mui-mform-radio\" id=\""+this.domID+"\">");
			sb.append("\t\t<table class=\"dw-mui-mform-radio-table\" id=\""+this.domID+"\" name=\""+this.name+"\">");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\" style=\"width:"+this.getLabelWidthScale()+";\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\" style=\"width:"+this.getValueWidthScale()+";\"></th>");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-radio-label-td\" style=\"vertical-align: "+this.labelAlignModel+" !important;\">\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t\t<span class=\"dw-mui-mform-radio-required\"style=\""+(required?"":"display:none;")+"float:right;margin-top:7px;\">*</span>");
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td class=\"dw-mui-mform-radio-value-td\" style=\"vertical-align: "+this.valueAlignModel+" !important;\">\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());					
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("</div>");	
		}
		
		return sb.toString();
	}
	
	/**生成标签adapter的JS代码*/
	@Override
	public String genJS() throws JspException 
	{
		try 
		{
			StringBuffer sb=new StringBuffer();
			sb.append("new MUIRadio(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch(Exception e) 
		{
			// Any failure, including one from toJSON, is rethrown with the tag's name in the
			// message.
			throw new JspException("生成标签【MUIRadio："+this.name+"】属性JSON数据时出错！",e);
		}
	}
	
	/**生成标签JSON数据*/
	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the select element's JSON and adds the radio-only settings; countPerRow
			// is whatever calculateElementHeight last stored, or 1.
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("invalidMessage", this.invalidMessage);
			jsonObject.put("valueLayout", this.valueLayout);
			jsonObject.put("countPerRow",this.countPerRow);
			return jsonObject.toString();
		}
		catch(JSONException e)
		{	
			throw new JspException(e);
		}
	}

	//自有属性轻量属性设置及复杂属性计算方法
	/**校验失败提示信息*/
	private String invalidMessage;
	
	/**单列，自动列设置*/
	private String valueLayout;
	
	/**每行显示的个数*/
	private int countPerRow=1;
	
	/**label上内边距*/
	private int labelMarginTop=0;
	
	/**标签对齐模式*/
	private String labelAlignModel="middle";
	
	/**元素对齐模式*/
	private String valueAlignModel="middle";
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException 
	{
		// Zero or negative width and hidden elements take no height; width is not used otherwise,
		// because the available width comes from the parent's dispatch width.
		if(width<=0)
		{
			return 0;
		}
		if(this.isHidden())
		{
			return 0;
		}
		
		//初始化计算参数
		int labelHeight=0;
		try
		{
			labelHeight=calculLabelHieght();
		}
		catch(AppException e)
		{
			throw new JspException(e);
		}
		// Overwrites the countPerRow field that genHTML and toJSON use later.
		countPerRow=calculRadioCountPerRow(this.codeMap);
		int checkBoxNum=(this.codeMap==null?0:this.codeMap.size());
		// Ceiling division: 5 options at 2 per row give 5/2=2, plus 1 for the remainder, so 3
		// lines.
		int lineCount=checkBoxNum/countPerRow+(checkBoxNum%countPerRow>0?1:0);
		int valueHeight=calculValueHeight(lineCount);
		
		//对比计算控件高度
		int radioTagHeight=40;
		// 40px is the minimum height; when the options need more, the label moves to the top with
		// an 8px margin. For example, 3 lines give 3*26+10=88px before any wrapped-text lines.
		if(radioTagHeight<valueHeight)
		{
			radioTagHeight=valueHeight;
			this.labelAlignModel="top";
			this.labelMarginTop=8;
			this.valueAlignModel="middle";
		}
		// A label taller than both wins: the label is centred and the options sit at the top,
		// while labelMarginTop keeps any 8px set just above.
		if(radioTagHeight<labelHeight)
		{
			radioTagHeight=labelHeight;
			this.labelAlignModel="middle";
			this.valueAlignModel="top";
		}
		
		// Vertical margins and the bottom border are added on top of the content height.
		radioTagHeight+=(this.getMarginTop()+this.getMarginBottom()+this.getBorderBottom());
		
		return radioTagHeight;
	}
	
	@Override
	public void setLabelWidthScale(String width)
	{
		this.labelWidthScale=width;
	}
	
	@Override
	public String getLabelWidthScale()
	{
		return this.labelWidthScale;
	}
	
	@Override
	public void setValueWidthScale(String width)
	{
		this.valueWidthScale=width;
	}
	
	@Override
	public String getValueWidthScale()
	{
		return this.valueWidthScale;
	}
	
	/**设置校验失败提示信息*/
	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage=invalidMessage;
	}
	
	/**设置表单元素的子控件每行显示列数相关属性*/
	public void setValueLayout(String valueLayout)
	{
		this.valueLayout=valueLayout;
	}
	
	private int calculValueHeight(int lineNum)
	{
		// valueWidthScale must contain a '%': the number before it becomes a fraction, so '60%'
		// gives 0.6.
		float valueWidthScaleFloat=Float.parseFloat(this.valueWidthScale.substring(0,this.valueWidthScale.indexOf("%")))/100;
		// Width left for option text: a dispatch width of 500 minus margins of 10 and 10 is 480,
		// times 0.6 is 288, plus 1 is 289, and minus the 26px radio icon gives 263.
		int labelDispatchedWidth=(int)(((this.getParent().getDispatchWidth()-this.getMarginLeft()-this.getMarginRight())*valueWidthScaleFloat)+1)-26;
		int valueHeight=lineNum*26;
		if(this.codeMap!=null)
		{
			Object[] keyList=this.codeMap.keySet().toArray();   		
	        for(int j=0;j<keyList.length;j++) 
	        {
		        String key=(String)keyList[j];
		        String val=(String)codeMap.get(key);
		        int radioTextWidth=getRadioTextNeedWidth(val);
		        // Each full multiple of that width an option's text needs adds one wrapped 22px
		        // line, counted per option; text 280px wide against 263 adds one line, and shorter
		        // text adds none.
		        int radioTextLineNum=radioTextWidth/labelDispatchedWidth;
		        valueHeight+=(radioTextLineNum*22);//这里暂定一个checkbox上下间隙2+text的高度20=22
	        }
		}
		valueHeight+=7;//td上下padding
		valueHeight+=3;//为底部输入框错位照顾，增加3px
		return valueHeight;		
	}
	
	private int calculRadioCountPerRow(LinkedHashMap <String,String>codeMap) throws JspException
	{
		// valueLayout is compared ignoring case, and 'single' puts one radio on each row.
		if(this.valueLayout.equalsIgnoreCase("single"))
		{
			return 1;
		}
		else if(this.valueLayout.equalsIgnoreCase("auto"))
		{
			int maxRadioTextWidth=0;
			if(codeMap!=null)
			{
				Object[] keyList=codeMap.keySet().toArray();   		
		        for(int j=0;j<keyList.length;j++) 
		        {
			        String key=(String)keyList[j];
			        String val=codeMap.get(key);
			        int radioTextWidth=getRadioTextNeedWidth(val);
			        maxRadioTextWidth=maxRadioTextWidth>radioTextWidth?maxRadioTextWidth:radioTextWidth;
		        }
			}
			maxRadioTextWidth+=26;//radio前图标宽度
			maxRadioTextWidth+=10;//每个radio之间间隙
			
			float valueWidthScaleFloat=Float.parseFloat(this.valueWidthScale.substring(0,this.valueWidthScale.indexOf("%")))/100;
			// Unlike the height calculation, this uses the parent's dispatch width without
			// subtracting margins.
			int valueWidth=(int)(this.getParent().getDispatchWidth()*valueWidthScaleFloat);
			
			// Number of columns as wide as the widest option that fit, at least 1: widest text
			// 56px plus 36 is 92, and 500*0.6=300 gives 300/92=3 per row.
			return (valueWidth/maxRadioTextWidth)==0?1:(valueWidth/maxRadioTextWidth);
			
		}
		else
		{
			throw new JspException("MUIRadio属性【valueLayout】配置错误，可选值只能为'auto'或者'single'，请检查！");
		}
	}
	
	private int getRadioTextNeedWidth(String labelValue)
	{
		// Null or empty text needs no width.
		if(labelValue==null||"".equals(labelValue))
		{
			return 0;
		}
		// Estimated pixel width is 14px for each character counted by getChnNumber and 7px for
		// each counted by getchrNumber, so counts of 2 and 3 give 28+21=49.
		return StringUtil.getChnNumber(labelValue)*14+StringUtil.getchrNumber(labelValue)*14/2;
	}
}
