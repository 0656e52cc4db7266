/*
 * Renders the printer control. SPrinterTag fills in the name, DOM id, data source and preloaded
 * HTML. genHTML then writes the markup, and genJS writes a self-invoking script that builds the
 * client object from toJSON. GlobalNames.PRINT_IGNORE_LOGOP picks one of two variants that must
 * stay in step. When it is false, the markup has a toolbar and a plugin object and the script
 * builds SPrinter. When it is true, the markup has a preview and a print iframe and the script
 * builds SExtPrinter. Element ids are domID plus a fixed suffix, and toJSON repeats them as
 * objectId and embedId.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.smartPrinter.SPrinterUtil;
import com.solvovex.framework.systemmonitor.SysMonitorHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SPrinterTagImpl extends SImpl{
	private String name;
	private String domID;
	private String dataSource;
	private String dataSourceHTML;
    /**
     * Height returned by calculateHeight; with the 400 from calculateWidth, this is the size the
     * control reports for itself.
     */
    private final int MINHEIGHT = 40;

	
	public SPrinterTagImpl()
	{
		super();
	}


	public String genHTML() throws JspException
	{
		//overflow:hidden用于隐藏区域放大后所占空间
		StringBuffer sb = new StringBuffer();
		if(!GlobalNames.PRINT_IGNORE_LOGOP ){//可在GlobalNames中配置此预定义变量，控制是否生成菜单栏

			// The same width and height from SImpl go on the clipping container and the preview
			// iframe, so a zoomed preview stays inside the container's box.
			sb.append("<div  id='"+domID+"_container' style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px;overflow:hidden;\">");
			sb.append("<div id='"+domID+"' name='"+name+"'>");
			sb.append("<iframe style= \"display:none;\" id='"+domID+"_htmlPreview' width='"+getContentWidth()+"' height='"+getContentHeight()+"' frameborder=0 class=\"dw-sprinter-iframe\"></iframe>");
			
			// Toolbar buttons are told apart only by their name attribute; the three spliter divs
			// act as separators between button groups.
			sb.append("<div id=\""+domID+"_btngroup\" class=\"dw-sprinter-btngroup\">")
			  .append("<div name=\"fitheight\" class=\"dw-sprinter-fitheight\"></div>")
			  .append("<div name=\"normal\" class=\"dw-sprinter-normal\"></div>")
			  .append("<div name=\"fitwidth\" class=\"dw-sprinter-fitwidth\"></div>")
			  .append("<div name=\"spliter\" class=\"dw-sprinter-spliter\"></div>")
			  .append("<div name=\"zoomin\" class=\"dw-sprinter-zoomin\"></div>")
			  .append("<div name=\"zoomout\" class=\"dw-sprinter-zoomout\"></div>")
			  .append("<div name=\"spliter\" class=\"dw-sprinter-spliter\"></div>")
			  .append("<div name=\"goFirstPage\" class=\"dw-sprinter-goFirstPage\"></div>")
			  .append("<div name=\"goPrevPage\"  class=\"dw-sprinter-goPrevPage\"></div>")
			  .append("<div name=\"goNextPage\"  class=\"dw-sprinter-goNextPage\"></div>")
			  .append("<div name=\"goLastPage\"  class=\"dw-sprinter-goLastPage\"></div>")
			  .append("<div name=\"spliter\" class=\"dw-sprinter-spliter\"></div>")
			  .append("<div name=\"description\" class=\"dw-sprinter-description\"></div>");
			sb.append("</div>");
		    // Zero width and height keep the plugin out of the layout; its id matches the objectId
		    // that toJSON sends.
		    sb.append("<object TYPE=\"application/x-qt-plugin\" id='"+domID+"_objectId' classid=\"clsid:2105C259-1E0C-4534-8141-A753534CB4CA\" width=0 height=0 style=\"overflow:hidden\">");
		    sb.append("<param name=\"Caption\" value=\"\">");
		    sb.append("<param name=\"Color\" value=\"white\">");
		    sb.append("<embed id='"+domID+"_embedId' TYPE=\"application/x-qt-plugin\" width=0 height=0></embed> ");
		    sb.append("</object>");  
			sb.append("</div>");
			sb.append("</div>");	
			
			
				
		}else{
			sb.append("<div  id='"+domID+"_container' style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px;overflow:hidden;\">");
			sb.append("<div id='"+domID+"' name='"+name+"'>");
			sb.append("<iframe style= \"display:none;\" id='"+domID+"_htmlPreview' width='"+getContentWidth()+"' height='"+getContentHeight()+"' frameborder=0 class=\"dw-sprinter-iframe\"></iframe>");
			//隐藏的iframe，供打印用
			sb.append("<iframe style= \"display:none;\" id='"+domID+"_htmlPrint' width='0' height='0' frameborder=0 class=\"dw-sprinter-iframe\"></iframe>");
			sb.append("</div>");
			sb.append("</div>");
			
			
		}
		  
	     
		return sb.toString();
	}

	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		if(GlobalNames.PRINT_IGNORE_LOGOP){//是否生成菜单项,根据GlobalNames的PRINT_IGNORE_LOGOP常量判断
			sb.append("(function(){");
			sb.append("\t\treturn new SExtPrinter(");
			sb.append(toJSON());
			sb.append("\t\t);");
			sb.append("}())");
		}else{
			sb.append("(function(){");
			sb.append("\t\treturn new SPrinter(");
			sb.append(toJSON());
			sb.append("\t\t);");
			sb.append("}())");
		}
		return sb.toString();
	}



	public String toJSON() throws JspException 
	{
		try
		{
			// Starts from the JSON built by SImpl and adds the printer's own keys, replacing any
			// base key of the same name.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("objectId", domID+"_objectId");
			jsonObject.put("embedId", domID+"_embedId");
			jsonObject.put("hidden", this.isHidden());
			jsonObject.put("dataSource", dataSource);
			// Uses the same conversion as the controller; dataSourceHTML is passed as is,
			// including when the tag found no data source.
			jsonObject.put("dataToBePrinted", SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(dataSourceHTML));
			
			// Request, user and licence lookups have their own try block. Any failure there, for
			// example no request bound to the thread, only sets both flags to false instead of
			// failing the tag.
			try{
				HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
				jsonObject.put("amILicensor", SysMonitorHandler.amILicensor(user.getUserid()));
			}catch(Exception e){
				jsonObject.put("debugMode", false);
				jsonObject.put("amILicensor", false);
			}
			return jsonObject.toString();
		}
		catch (Exception ex)
		{
			// Any other failure, including one from the base JSON, is rewrapped as JspException.
			throw new JspException(ex);
		}
	}
	
	public void init() throws JspException
	{
		//重写SImpl的网格数据初始化方法，因PrinterTag不包含Grid控件集合，仅包含Printer控件，该数据统一由SPrinter控件进行处理
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setDataSource(String dataSource){
		this.dataSource = dataSource;
	}
	
	public void setDataSourceHTML(String dataSourceHTML){
		this.dataSourceHTML = dataSourceHTML;
	}
	
	public int calculateHeight() throws JspException
	{
		return MINHEIGHT;
	}

	public int calculateWidth() throws JspException
	{
		return 400;
	}
	
	
	/**
	 * Init scripts are not kept here but forwarded to the parent impl, so they run with the
	 * enclosing container's scripts; a missing parent is an error.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException{
		SImpl parent = getParent();
		 if(parent != null){
			 parent.addAfterInitJS(afterInitJS);
		 }else{
			 throw new JspException("解析【SprinterTagImpl】时，找不到父元素。");
		 } 
	}
}
