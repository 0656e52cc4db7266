/*
 * Renders a sheet container from the values its tag copied in. genHTML writes a div sized by the
 * inherited content height and width, with the four margins, and nests every child's HTML inside
 * it in insertion order. genJS wraps toJSON, which is the base JSON plus domID and name, in a
 * function that constructs a client-side MUISheetContainer. Scripts sent through addAfterInitJS
 * are forwarded to the parent element.
 */
package com.solvovex.muif.taglib.sheetContainer;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISheetContainerTagImpl extends MUISImpl{
	private String name;
	private String height;//页面上配置的
	private String width;
	private String domID;
	/**
	 * This is the only value calculateHeight ever returns.
	 */
	private final int MIN_HEIGHT=40;
	
	public MUISheetContainerTagImpl(){
		
	}
	
	public String getHeight(){
		return this.height;
	}
	
	public String getWidth(){
		return this.width;
	}
	
	@Override
	public void init() throws JspException {
		//无需处理内容
	}
	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		//生成div
		sb.append("<div id=\"" + this.domID + "\" _frame_sheetContainer name=\"" +this.name+"\"");
		sb.append(" \tstyle=\"height:" 
				+ this.getContentHeight() +"px; width:"+ this.getContentWidth() +"px;");
		// Display type 0 gets inline-block, together with the star and \0 hacks aimed at old IE.
		if(this.getDisplayType()==0){
			//适用于ie6+浏览器
			sb.append("display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;");
		}
		
		//不用额外加宽高
		sb.append(" margin-top:"+this.getMarginTop()+"px; "
				+ "margin-right:"+this.getMarginRight()+"px; "
				+ "margin-bottom:"+this.getMarginBottom()+"px; "
				+ "margin-left:"+this.getMarginLeft()+"px;\" ");
		sb.append("     class=\"mui-sheetcontainer\">");
		List<MUISImpl>children=this.getChildren();
		// Children render in the order they were added, so HTML order follows JSP order.
		for(int i=0;i<children.size();i++){
			sb.append(children.get(i).genHTML());
		}	
		sb.append("</div>");
		return sb.toString();
	}
	/**
	 * 生成对应的JS代码
	 * @return java.lang.String
	 * @throws JspException
	 */
	@Override
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The function is invoked at once and returns the instance, so the whole string is a
		// single JS expression.
		sb.append("(function(){");
		sb.append("\t \treturn new MUISheetContainer(");
		sb.append(toJSON());			
		sb.append("\t\t);");
		sb.append("}())");
						
		return sb.toString();
	}
	/*
	 * 把属性转成JSON字符串
	 * <br>描述：子类覆盖父类方法，添加自身特有属性
	 * @see com.solvovex.muif.taglib.MUISImpl#toJSON()
	 */
	@Override
	public String toJSON()throws JspException{
		try{
			// The base JSON is parsed and extended; domID and name overwrite any keys of the same
			// name.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("domID", this.domID);
			jsonObj.put("name", this.name);
			return jsonObj.toString();
		}catch (JSONException e){
			throw new JspException(e);
		}
	}
	
	/**
	 * 计算标签的像素高度
	 * @return int 
	 * @throws JspException
	 */
	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}
	
	/**
	 * 计算标签的像素宽度
	 * @return int
	 * @throws JspException
	 */
	@Override
	public int calculateWidth() throws JspException {
		// A fixed 400 is returned no matter which width was configured.
		return 400;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	/**
	 * 通知父节点添加AfterInitJS
	 * void
	 */
	@Override
	public void addAfterInitJS(String js) throws JspException {
		// With no parent the script cannot be queued, so an exception is thrown instead of
		// dropping it silently.
		MUISImpl parent=this.getParent();
		if(parent!=null){
			parent.addAfterInitJS(js);
		}else{
			throw new JspException("解析【MUISheetContainerTagImpl】时，找不到父元素。");
		}
	}
}
