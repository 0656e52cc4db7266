/*
 * Panel implementation used by the body tag. genHTML writes an outer div sized from the content
 * width and height with optional background styles, then a hidden div carrying the JSP path and
 * call-stack text, then each child's non-empty HTML. genJS produces an expression that constructs
 * a MUIPanel from this panel's JSON followed by each child's non-empty script. After-init scripts
 * travel up through parents until they reach a panel with no parent. That panel stores them in
 * arrival order, and genAfterInitJS joins them into one immediately run function.
 */
package com.solvovex.muif.taglib.body;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 标签实现类<br/>
 *
 */
public class MUIBodyTagImpl extends MUISImpl
{
	private String backgroundImage;
	
	private String backgroundColor;
	
	private String backgroundSize;
	
	private String domID;
	
	private String jspPath;
	
	private String callStackJson;
	
	//标题
	private String title;
	/**
	 * Only a parentless panel fills this list; nested panels forward their fragments upward
	 * instead.
	 */
	private ArrayList<String> afterInitFun = new ArrayList<String>();//初始化完成后执行的js片段
	@Override
	public void init() throws JspException
	{
		
	}
	
	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		// A null backgroundSize or "fill" stretches the image to 100% 100%. Any other value leaves
		// the browser default. The fill comparison here is case-insensitive.
		sb.append("<div id=\""+domID+"\" class=\"mui-panel\" "
				+ "style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px;"
				+(backgroundImage !=null&&!"".equals(backgroundImage)?"background:url("+backgroundImage+") no-repeat; ":"  ")
				+(backgroundColor !=null && !"".equals(backgroundColor)?"background-color:"+backgroundColor+"; ":"  ")
				+(backgroundSize != null && !"fill".equalsIgnoreCase(backgroundSize) ? " " : "background-size:100% 100%;  ")
				+"\""
				+ "_frame_refreshable"
				+">");
		//将callStackInfo信息放在html的dom中
		sb.append("<div id=\"callStackTraceInfo_"+domID+"\" style=\"display:none;\">");
			// The inner ids are constant; the block is found through its parent id, which carries
			// the domID suffix.
			sb.append("<div id=\"jspPath\">"+getJspPath()+"</div>");
			sb.append("<div id=\"callStack\">"+getCallStackJson()+"</div>");
		sb.append("</div>");
		// Children returning null or empty HTML add nothing, so they leave no gap in the markup.
		for(int i=0;i<getChildren().size();i++)
		{
			String html =  getChildren().get(i).genHTML();
			if(html!=null && !"".equals(html))
			sb.append(html);
		}
		
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			// Same immediately run wrapper as the badge title, so the panel and all its
			// descendants form one nested constructor expression.
			sb.append("(function(){");
			sb.append("\t\treturn new MUIPanel(");
			sb.append(toJSON());
			for(int i =0;i < getChildren().size();i++){
				String tagJS = getChildren().get(i).genJS();
				if(tagJS!= null && !"".equals(tagJS)){
					sb.append("," +tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			// Any exception from a child's genJS, runtime ones included, is wrapped so callers see
			// only JspException.
			throw new JspException(ex);
		}
	}
	
	public String genAfterInitJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The leading semicolon keeps this block from joining a preceding statement that lacks
		// one, and each fragment gets its own leading semicolon; fragments "a()" and "b()" give
		// ;(function(){;a();b()}());.
		sb.append(";(function(){");
		for(int i =0;i < afterInitFun.size();i++){
			sb.append(";" +afterInitFun.get(i));
		}
		sb.append("}());");
		return sb.toString();
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// Delegating upward means a script added anywhere in the tree ends up in the root panel's
		// list.
		MUISImpl parent = getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else {
			afterInitFun.add(afterInitJS);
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
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			// Only domID is added to the base JSON; the background settings, path and title reach
			// the page through genHTML alone, or not at all.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public String getBackgroundImage()
	{
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundSize()
	{
		return backgroundSize;
	}

	public void setBackgroundSize(String backgroundSize)
	{
		this.backgroundSize = backgroundSize;
	}
	
	public void setJspPath(String jspPath){
		this.jspPath =  jspPath;
	}
	
	public String getJspPath(){
		return jspPath;
	}
	
	public void setCallStackJson(String callStackJson){
		this.callStackJson = callStackJson;
	}
	
	public String getCallStackJson(){
		return callStackJson;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
