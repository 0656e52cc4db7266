/*
 * Renders an office viewer on the page as markup plus a script constructor call. genHTML writes a
 * div sized by the content width and height that SImpl works out. The div holds an OBJECT whose id
 * is the dom id followed by _officeviewer. genJS wraps the JSON from toJSON in a self-invoking
 * function that returns a new OfficeViewer. The tag sets name, dom id, onDestroy and data before
 * either method is called.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 
 * 	签章视图解析标签
 */
public class OfficeViewerTagImpl extends SImpl {
	
	private String name;
	private String dataSource;
	private String onDestroy;
	private String domID;
	private String data;

	   
    public void init() throws JspException {
    }

    
    /**
     * gen HTML code.
     * 
     * @return HTML
     * @throws JspException
     *             JSPException       
     */
    
    public String genHTML() throws JspException{
    	 StringBuffer sb = new StringBuffer();	
    	 sb.append("<div  id='"+domID+"' name = \""+name+"\" style=\"width:"+this.getContentWidth()+"px; height:"+this.getContentHeight()+"px;overflow:hidden;\">");
    	 sb.append("<OBJECT  id='"+this.domID+"_officeviewer'  style=\"width:100%;height:100%;\" CLASSID=\"clsid:00460182-9E5E-11d5-B7C8-B8269041DD57\" TYPE=\"application/x-qt-plugin\"></OBJECT>");
    	 sb.append("</div>");
		
		 return sb.toString();   	
    }
    
    /**
     * gen JavaScript code.
     * 
     * @return JavaScript
     * @throws JspException
     *             JSPException
     */
       
    public String genJS() throws JspException{
    	try{
    		StringBuffer sb = new StringBuffer();
	    	sb.append("(function(){");
	    	sb.append("\t\treturn new OfficeViewer(");
	    	sb.append(toJSON());
	    	sb.append("\t\t);");
	    	sb.append("}())");
    	
	    	return sb.toString();
    	}catch(Exception e){
    		throw new JspException("生成标签【OfficeViewer:" + name + "】属性JSON数据时出错！",e);
    	}	
    }
    
	/**
	 * over load toJSON <br>
	 * set json
	 */
	public String toJSON() throws JspException{
		try{
			// 获取json字符串 并 put json对象
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new	JSONObject(jsonStr);
			// Only these four fields are added; dataSource is kept on the object but is not
			// written to the JSON.
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
			jsonObject.put("onDestroy", this.onDestroy);
			jsonObject.put("data", this.data);
			
			return jsonObject.toString();
		}catch(Exception e){
			throw new JspException(e);
		}
		
	}
    

    /**
     * Code passed here is dropped rather than forwarded to a parent.
     */
    public void  addAfterInitJS(String jsCode) throws JspException {
    	
    }

    
    /**
     * Returns zero; this class does no size calculation of its own.
     */
    public int calculateHeight()
			throws JspException {
		return 0;
	}
	

	public int calculateWidth()
			throws JspException {
		return 0;
	}

	

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the onDestroy
	 */
	public String getOnDestroy() {
		return onDestroy;
	}

	/**
	 * @param onDestroy
	 *            the onDestroy to set
	 */
	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}

	/**
	 * @return the domID
	 */
	public String getDomID() {
		return domID;
	}

	/**
	 * @param domID
	 *            the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}


	public String getData() {
		return data;
	}


	public void setData(String data) {
		this.data = data;
	}

    
}
