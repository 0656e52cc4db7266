/*
 * Base for grid column tags and their impl objects. It holds head and tail text, their styling and
 * a per-instance DOM id, and serializes them to JSON that subclasses extend with their own keys.
 * The constructor sets theme-dependent header defaults and release reapplies them, so a reused tag
 * starts from the same state. attachBizSceneTagInfo copies a tag's annotated attributes onto an
 * impl, so that toJSON can include them when business-scene logging is on.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

/**
 *  
 * Grid 列 。
 * 
 */
public class GridColumnElement extends BodyTagSupport{
	private static final long serialVersionUID=1L;
	
	@BizSceneTagAttr
	protected String head;	 // 列头
	@BizSceneTagAttr
	protected String name;	 // 列name属性
	
	@BizSceneTagAttr
	protected boolean headBold;	 // 表头是否加粗
	@BizSceneTagAttr
	protected boolean headOblique;	 // 表头是否显示为斜体
	@BizSceneTagAttr
	protected String headFontColor;	 // 表头字体颜色
	
	@BizSceneTagAttr
	protected String tail;  // 列尾巴
	@BizSceneTagAttr
	protected String tailAlign; // 尾巴显示靠哪一边
	
	@BizSceneTagAttr
	protected boolean tailBold;	 // 尾巴是否加粗
	@BizSceneTagAttr
	protected boolean tailOblique;	 // 尾巴是否显示为斜体
	@BizSceneTagAttr
	protected String tailFontColor;	 // 尾巴字体颜色
	
	protected String domID;

	public GridColumnElement()
	{
		head = null;
		name = null;
		
		//默认不设置斜体
		headOblique = false;
		
		// The "default" theme gives a blue, bold header and "ext" gives white, not bold; any other
		// theme leaves headFontColor null and headBold false.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			headFontColor = "#5e86b8"; //默认设置字体蓝色
			headBold = true;
		}else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			headFontColor = "#FFFFFF"; //默认设置字体白色
			headBold = false;
		}
		

		tail = null;
		tailAlign = null;
		
		//默认不加粗，不设置斜体，不设置颜色
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;
		
		// Each instance gets a new UUID as its DOM id.
		domID = StringUtil.getUUID();
	}
	
	public void release()
	{
		head = null;
		name = null;
		
		//默认不设置斜体
		headOblique = false;
		// For a theme other than these two, headFontColor and headBold keep whatever the previous
		// use set.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			
			//默认设置字体蓝色
			headFontColor = "#5e86b8";
			//默认加粗
			headBold = true;
			
		}else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			
			//默认设置字体白色
			headFontColor = "#FFFFFF";
			headBold = false;
		}
		

		tail = null;
		tailAlign = null;
		
		//默认不加粗，不设置斜体，不设置颜色
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;
		
		// A reused tag gets a new DOM id on each use.
		domID = StringUtil.getUUID();
		
		super.release();
	}
	
	public String toJSON() throws Exception{
		JSONObject jsonObject = new JSONObject();
  	  	// head goes through the label lookup again at serialization.
  	  	jsonObject.put("head",LabelValueUtil.getLabelValue(this.head));
  	  	// name is lowercased, so "UserName" becomes "username"; a null name throws here.
  	  	jsonObject.put("name",this.name.toLowerCase());
  	  	jsonObject.put("headBold",this.headBold);
  	  	jsonObject.put("headOblique",this.headOblique);
  	  	jsonObject.put("headFontColor",this.headFontColor);
  	  	
  	  	jsonObject.put("tailBold",this.tailBold);
  	  	jsonObject.put("tailOblique",this.tailOblique);
  	  	jsonObject.put("tailFontColor",this.tailFontColor);
  	  	jsonObject.put("tail",this.tail);
  	  	jsonObject.put("tailAlign",this.tailAlign);
  	  	
  	  	jsonObject.put("domID",this.domID);
		// Business-scene keys are written only when logging is enabled. Until
		// attachBizSceneTagInfo runs, they hold an empty object and nulls.
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE) {
			jsonObject.put("bizSceneTagName", bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs); // 标签属性
			jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
		}
  	  	return jsonObject.toString();
	}
	/**
	 * No-op by default; column tags that accept menus override it.
	 */
	public void addPopMenu(GridPopMenuI popMenu){
		
	}
	
	public void setHead(String head)
	{
		this.head = head;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTail(String tail)
	{
		this.tail = tail;
	}

	public void setTailAlign(String tailAlign)
	{
		this.tailAlign = tailAlign;

	}
	
	public String getTail()
	{
		return this.tail;

	}

	/**
	 * 表头是否加粗的设置
	 * @param bold boolean  true:加粗  false:常规
	 */
	public void setHeadBold(boolean bold)
	{
		this.headBold = bold;
	}
	
	/**
	 * 表头是否显示成斜体的设置
	 * @param oblique boolean  true:斜体  false:常规
	 */
	public void setHeadOblique(boolean oblique)
	{
		this.headOblique = oblique;
	}
	
	/**
	 * 表头字体颜色的设置
	 * @param color String 如：“#FFFFFF”
	 */
	public void setHeadFontColor(String color)
	{
		this.headFontColor = color;
	}
			
	/**
	 * 表尾是否加粗的设置
	 * @param bold boolean  true:加粗  false:常规
	 */
	public void setTailBold(boolean bold)
	{
		this.tailBold = bold;
	}
	
	/**
	 * 表尾是否显示成斜体的设置
	 * @param oblique boolean  true:斜体  false:常规
	 */
	public void setTailOblique(boolean oblique)
	{
		this.tailOblique = oblique;
	}
	
	/**
	 * 表尾字体颜色的设置
	 * @param color String 如：“#FFFFFF”
	 */
	public void setTailFontColor(String color)
	{
		this.tailFontColor = color;
	}
	
	/**
	 * Filled by attachBizSceneTagInfo and read only by toJSON.
	 */
	private JSONObject bizSceneTagAttrs = new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	
	/**
	 * 绑定标签的信息（前端业务场景需要的）
	 * @param tag
	 */
	public void attachBizSceneTagInfo(TagSupport tag){
		// A failure is printed and swallowed; fields assigned before the failing call keep their
		// new values, and the rest keep their old ones.
		try {
			bizSceneTagAttrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			bizSceneTagName = BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			bizSceneDataRefreshType = BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	
}
