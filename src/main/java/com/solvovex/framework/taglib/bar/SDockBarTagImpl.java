/*
 * Builds the dock bar's page output. genHTML writes a sized container div holding four empty area
 * divs. genJS emits a self-invoking function that constructs SDockBar from toJSON, followed by
 * each item's genJS in the order the items were added. genJS also queues a doActionAfterInit call
 * through the parent impl, so it requires a parent to be set.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 停靠条实现对象<br>
 *
 */

public class SDockBarTagImpl extends SImpl {
	// 名称
	private String name;
	// 工作面板容器
	private String barSheetContainer;
	// DOM在页面中唯一标识
	private String domID;
	// 对齐方式：默认为左对齐，当设为right时为右对齐。
	private String align;
	private String autoCloseMode;
	/**
	 * Filled by SDockBarTag.addBarItem while the tag body runs; genJS emits the items in this
	 * insertion order.
	 */
	private ArrayList<SDockBarItemTagImpl> tabArr =new ArrayList<SDockBarItemTagImpl>();
	private int maxItemCount=0;
	private int itemTitleMargin;

	/**
	 * 生成HTML
	 * @return HTML
	 */
	public String genHTML() {
		StringBuffer sb = new StringBuffer();
		// The style is assembled from the layout values in SImpl. text-align:right is added only
		// when align is exactly "right", and inline-block with old-browser fallbacks is added when
		// the display type is 0. display:none is appended when the bar is hidden.
		sb.append("<div id=\"" + domID + "\" name=\""+name+"\" class=\"dw-dockbar\" style=\""+("right".equals(align)?"text-align:right;":"")+"height:"+this.getContentHeight()+"px;width:"+this.getContentWidth()+"px;margin-top:"+this.getMarginTop()+"px;margin-right:"+this.getMarginRight()+"px;margin-bottom:"+this.getMarginBottom()+"px;margin-left:"+this.getMarginLeft()+"px;"+(this.getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+((isHidden())?"display:none;":"")+"\">");

		sb.append("\t\t<div class=\"dw-dockbar-aArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-cArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-dArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-bArea\"></div>");

		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * 生成js
	 * @return js
	 * @throws JspException
	 */
	public String genJS() throws JspException{

		// Done before building the constructor text, so a missing parent throws JspException
		// before any script is produced.
		addAfterInitJS(" getObject(\""+ name+"\").doActionAfterInit(); ");


		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new SDockBar(" + toJSON());
		for(int i=0;i<tabArr.size();i++)
		{
			// Each item becomes an extra constructor argument, e.g. two items give new
			// SDockBar({...},(function(){...}()),(function(){...}()));.
			sb.append("," + tabArr.get(i).genJS());
		}
		sb.append(");\t\t");
		sb.append("}())");

		return sb.toString();
	}
	public void addBarItem(SDockBarItemTagImpl tag){
		tabArr.add(tag);
	}

	/**
	 * 生成属性JSON
	 * @return JSON
	 * @throws JspException
	 */
	public String toJSON() throws JspException{
		try{
			// Starts from the base class JSON and then sets the bar's own keys, which replace any
			// same-named base keys; null values such as an unset align are left out by org.json.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("name", name);
			jsonObject.put("barSheetContainer", barSheetContainer);
			jsonObject.put("domID", domID);
			jsonObject.put("align", align);
			jsonObject.put("autoCloseMode", autoCloseMode);
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			jsonObject.put("maxItemCount", maxItemCount);
			jsonObject.put("itemTitleMargin", itemTitleMargin);

			return jsonObject.toString();
		}catch(Exception e){
			throw new JspException("解析DockBar标签【"+name+"】的属性时出错，请检查！", e);
		}

	}

	/**
	 * 设置名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 设置DOM唯一标识
	 * @param domID
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	/**
	 * 设置工作面板容器
	 * @param barSheetContainer
	 */
	public void setBarSheetContainer(String barSheetContainer) {
		this.barSheetContainer = barSheetContainer;
	}
	/**
	 * 设置停靠条自动关闭工作窗口的方式。
	 * @param autoCloseMode
	 */
	public void setAutoCloseMode(String autoCloseMode) {
		this.autoCloseMode = autoCloseMode;
	}


	@Override
	public void init() throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Forwards upward rather than storing locally, so after-init scripts collect at whichever
		// ancestor keeps them.
		SImpl parent= getParent();
		if(parent!=null)
		{
			parent.addAfterInitJS(afterInitJS);
		}
		else{
			throw new JspException("解析【SDockBarTagImpl】时，找不到父元素。");
		}
	}
	public void setAlign(String align) {
		this.align=align;
	}
	/**
	 * 获取子标签最大个数，即最多显示的BarItem个数。
	 * @return
	 */
	public int getMaxItemCount() {
		return maxItemCount;
	}
	/**
	 * 设置子标签最大个数，即最多显示的BarItem个数。0为无限制。
	 * @param maxItemCount
	 */
	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}
	/**
	 * 设置子标签边距的像素数。
	 * @param itemTitleMargin
	 */
	public void setItemTitleMargin(int itemTitleMargin) {
		this.itemTitleMargin = itemTitleMargin;
	}

}
