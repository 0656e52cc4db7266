/*
 * Holds the page body model: background settings, DOM id, JSP path, call-stack text and the child
 * component models. genHTML wraps the children's HTML in a sized div, preceded by a hidden div
 * with the JSP path and call stack. genJS builds an immediately invoked LayoutPanel constructor
 * call from this object's JSON and each child's script. After-init fragments are passed up to the
 * top ancestor; only that ancestor keeps them in afterInitFun and prints them through
 * genAfterInitJS.
 */
package com.solvovex.framework.taglib.body;

import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面Body标签实现类，该身标签对应得是jsp页面在client端的真实界面，是界面上其他组件的容器
 */
public class BodyTagImpl extends SImpl {		
	private String backgroundImage;
    private String backgroundColor;  
    private String backgroundPosition;
    private String domID;            //界面Body容器自己的domID属性	
    private String jspPath;
    private String callStackJson;
    private String title;
    //初始化后执行的JS
    private ArrayList<String> afterInitFun=new ArrayList<String>();
    
    public void init() throws JspException {

    }
    
    /**
     * HTML包含div和所有child的HTML
     */
    public String genHTML() throws JspException {
    	StringBuffer sb=new StringBuffer();
    	// Background properties that are null or empty become two spaces, so the style string
    	// stays well formed.
    	sb.append("<div id=\""+domID+"\" class=\"dw-body\" style=\"width:"+ getContentWidth()+"px; height:"+getContentHeight()+"px;"
			+ (backgroundImage!=null&&!"".equals(backgroundImage)?"background:url("+backgroundImage+") no-repeat; ":"  ")
			+ (backgroundColor!=null&&!"".equals(backgroundColor)?"background-color:"+backgroundColor+"; ":"  ")
			+ (backgroundPosition!=null&&!"".equals(backgroundPosition)?"background-position:"+backgroundPosition+"; ":"  ")
			+"\""			
	        + "_frame_refreshable"
			+ ">"
        );//end style
    	//Body当前的调用堆栈信息，隐藏放在外层div的最前面
	sb.append("<div id=\"callStackTraceInfo_"+domID+"\" style=\"display:none;\">");
	// Can be found in the page by the id "callStackTraceInfo_" plus the body's domID.
	sb.append("<div id=\"jspPath\">"+this.getJspPath()+"</div>");
	sb.append("<div id=\"callStack\">"+this.getCallStackJson()+"</div>");
	sb.append("</div>");
    for(int i=0;i<this.getChildren().size();i++)
    	{String html=this.getChildren().get(i).genHTML();
    	 // Children that return null or empty HTML add nothing.
    	 if(html!=null&&!"".equals(html))
    	 sb.append(html);
    	}	
    sb.append("</div>");
    return sb.toString();
	}
    
    public String genJS()throws JspException{
    	try {
		// The result has the shape "(function(){ return new LayoutPanel(json, childJS1, childJS2);
		// }())", which evaluates to the panel.
		StringBuffer sb=new StringBuffer();
		//创建LayoutPanel布局器，参数为自身JSON和所有子元素的JS
		sb.append("(function(){");
		sb.append("\t\treturn new LayoutPanel(");
		sb.append(this.toJSON());//创建布局器开始
		for(int i=0;i<this.getChildren().size();i++)
        {
        String tagJS=this.getChildren().get(i).genJS();
        // Skipping empty child scripts keeps the argument list free of stray commas.
        if(tagJS!=null&&!"".equals(tagJS))
        	sb.append(","+tagJS);
        }
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
    	} catch (Exception ex) {
		// Any failure, including one from a child, reaches the caller as a JspException.
		throw new JspException(ex);
	} 
    	
    }
	
	public String genAfterInitJS() throws JspException{			
		StringBuffer sb=new StringBuffer();
		// Fragments "a()" and "b()" produce ";(function(){;a();b()}());". An empty list produces
		// ";(function(){}());". The leading semicolons keep each piece separate when scripts are
		// joined.
		sb.append(";(function(){");
		for(int i=0;i<afterInitFun.size();i++)
			sb.append(";"+afterInitFun.get(i));
		sb.append("}());");
		return sb.toString();
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent=getParent();
		// Under the ext theme, a FieldSetTagImpl parent without a tag is a synthetic wrapper, so
		// the fragment goes to that wrapper's parent.
		if( ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") && parent!=null && parent instanceof FieldSetTagImpl && !((FieldSetTagImpl)parent).isHasTag())
			parent=parent.getParent();
			
		// Fragments climb the parent chain, so only the top model stores them.
		if(parent!=null){//如果有父元素
		   //父元素来管理
		   parent.addAfterInitJS(afterInitJS);
		}else{//如果自己就是最底层元素
		   //自己管理
			afterInitFun.add(afterInitJS);
		}
	}

	/**
	 * Always 0; the size is applied through handleWidth and handleHeight instead.
	 */
	public int calculateHeight() throws JspException {//body标签不管高度
		return 0;
	}

	public int calculateWidth() throws JspException {//Body标签不管宽度
		return 0;
	}
	
	//重写toJSON方法，添加自己的domID属性
	public String toJSON() throws JspException {
		try{
		// The base JSON is parsed and re-serialised so that domID can be added to it. A
		// JSONException is wrapped in a JspException.
		String jsonStr=super.toJSON();
		JSONObject jsonObject=new JSONObject(jsonStr);
		jsonObject.put("domID", domID);
		return jsonObject.toString();
		}catch(JSONException e){
			throw new JspException(e);
		}
	}
	
	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setBackgroundPosition(String backgroundPosition) {
		this.backgroundPosition = backgroundPosition;
	}
	
	public String getBackgroundPosition() {
		return backgroundPosition;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setCallStackJson(String callStackJson) {
		this.callStackJson = callStackJson;
	}

	public String getCallStackJson() {
		return callStackJson;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
