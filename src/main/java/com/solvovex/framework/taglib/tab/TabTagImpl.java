/*
 * Renders a tab container tag as HTML and as a JavaScript constructor call, choosing one of two
 * layouts by comparing the global ThemeNames.THEME_TYPE case-insensitively with the "default" and
 * "ext" constants. With any other theme value it produces no head, body or script. genHTML writes
 * the sized outer div, then the head strip from genTabHeadString, then each child's HTML inside a
 * body container. genJS builds a Tab or ExtTab constructor from toJSON and every child's script,
 * and hands a post-init call to the parent tag. In the ext theme, genTabHeadString stores
 * headNeedWidth for toJSON, so genHTML should run before genJS.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeConstants;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选项卡标签的类文件
 */
public class TabTagImpl  extends SImpl
{
	private String name;
	private String height;
	private String domID;
	
	/**
	 * Fixed height reported by calculateHeight, independent of the children.
	 */
	private final int MIN_HEIGHT = 40;
	
	/**
	 * Total pixel width of the visible head items. Only genTabHeadString sets it, and only in the
	 * ext theme; otherwise it stays 0. toJSON serialises it.
	 */
	private int headNeedWidth = 0;

	public TabTagImpl()
	{
		super();
	}
	
	public void init() throws JspException
	{

	} 

	public String genHTML() throws JspException 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\""+name+"\" ");
		// Size and margins come from the inherited getters. A display type of 0 adds inline-block
		// styles so the tab sits inline with neighbouring content.
		sb.append("     style=\"height:" + getContentHeight() + "px;width:" + getContentWidth() +"px; margin-top:"+getMarginTop()
				+"px; margin-right:"+getMarginRight()+"px; margin-bottom:"+getMarginBottom()+"px; margin-left:"+getMarginLeft()+"px; overflow:auto;"
				+ (getDisplayType() == 0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"") +"\">");
		sb.append(genTabHeadString());		
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_DEFAULT)){
			// The body height is the content height less 51 pixels, so a content height of 300
			// gives 249.
			sb.append("		<div id=\"" + domID + "_bodyContainer\" class=\"dw-stab-bodyContainer\" style=\"height:"+(getContentHeight()-51)+"px;width:"+getContentWidth()+"px;\" > ");
			sb.append("			<div class=\"dw-stab-bodys\">");
			List<SImpl> children = getChildren();
			for(int i=0; i<children.size(); i++)		
				sb.append(children.get(i).genHTML());
			sb.append(" 		</div>");
			sb.append(" 	</div>");
			sb.append("</div>");
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_EXT)){
			// The ext body is 47 pixels shorter and 2 pixels narrower than the content box, and it
			// draws its own border without a top edge; a 300 by 500 box yields 253 by 498.
			sb.append("		<div id=\"" + domID + "_bodyContainer\" class=\"dw-stab-bodyContainer\" style=\"height:"+(getContentHeight()-47)+"px;width:"+(getContentWidth()-2)+"px; border:1px solid #DEDEDE;border-top-width:0;\" > ");
			sb.append("			<div class=\"dw-stab-bodys\">");
			List<SImpl> children = getChildren();
			for(int i=0; i<children.size(); i++)		
				sb.append(children.get(i).genHTML());
			sb.append(" 		</div>");
			sb.append(" 	</div>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	public String genJS() throws JspException 
	{
		
		StringBuffer afterJS = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		List<SImpl> children = getChildren();
		
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_DEFAULT)){
			afterJS.append("(function(){");
			afterJS.append("	try{");				
			// The generated script looks up the created object by name and calls doActionAfterInit
			// only if that object is a Tab. It alerts when another object holds that name or when
			// initialisation throws.
			afterJS.append("		var o = getObject(\""+name+"\");");
			afterJS.append("		if(!(o instanceof Tab)){");
			afterJS.append("			alert(\"初始化Tab标签【"+name+"】时，在JSP中发现一个与Tab同名的对象，请检查!\");");
			afterJS.append("			return;");
			afterJS.append("		}");
			afterJS.append("		o.doActionAfterInit();");			
			afterJS.append("	}catch(oE){ ");
			afterJS.append("		alert(\"Tab【"+name+"】初始化失败!\"+oE.message);");
			afterJS.append("	}");
			afterJS.append("}());");			
			
			// The script is registered through the parent chain rather than stored here, and this
			// call throws JspException if the tag has no parent.
			addAfterInitJS(afterJS.toString());
			
			sb.append("(function(){");
			// The constructor arguments are the JSON options followed by one script expression per
			// child page, in child order; every child is cast to TabPageTagImpl.
			sb.append("  return	new Tab("+toJSON());
			for(int i=0; i<children.size(); i++){
				sb.append(", " + ((TabPageTagImpl) children.get(i)).genJS()+" ");				
			}
			sb.append("		);		");		
			sb.append("}())		");
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_EXT)){
			afterJS.append("(function(){");
			afterJS.append("	try{");				
			afterJS.append("		var o = getObject(\""+name+"\");");
			// Same post-init script as the default theme, except that the object must be an ExtTab
			// instance.
			afterJS.append("		if(!(o instanceof ExtTab)){");
			afterJS.append("			alert(\"初始化Tab标签【"+name+"】时，在JSP中发现一个与Tab同名的对象，请检查!\");");
			afterJS.append("			return;");
			afterJS.append("		}");
			afterJS.append("		o.doActionAfterInit();");			
			afterJS.append("	}catch(oE){ ");
			afterJS.append("		alert(\"Tab【"+name+"】初始化失败!\"+oE.message);");
			afterJS.append("	}");
			afterJS.append("}());");			
			addAfterInitJS(afterJS.toString());
			sb.append("(function(){");
			sb.append("  return	new ExtTab("+toJSON());			
			for(int i=0; i<children.size(); i++){
				sb.append(", " + ((TabPageTagImpl) children.get(i)).genJS()+" ");				
			}
			sb.append("		);		");		
			sb.append("}())		");
		}
		return sb.toString();		
	}
	
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the inherited JSON and adds name, domID and headNeedWidth; a JSON
			// failure is rethrown as JspException.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("name",name);		
			jsonObj.put("domID",domID);	
			jsonObj.put("headNeedWidth",headNeedWidth);
			return jsonObj.toString();

		}catch(JSONException e)
		{
			throw new JspException(e);
		}					
	}	

	public String genTabHeadString() throws JspException
	{
		// Casts the child list to ArrayList, so getChildren must return that concrete type.
		ArrayList<SImpl> tabPageInfos = (ArrayList<SImpl>) getChildren();		
		StringBuffer sb = new StringBuffer();
		
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_DEFAULT)){
			sb.append("<div class=\"dw-stab-headContainer\">");
			sb.append("<div class=\"dw-stab-heads\">");
			for (int i = 0; i < tabPageInfos.size(); i++) {
				TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
				// Hidden pages still get a head item, but with display:none. A defaultDisplay of
				// "true", in any letter case, marks the item active.
				sb.append("<div style=\""+(tabPage.isHidden()?"display:none;":"")+"\" "
						+ "class=\"dw-stab-heads-item "+ (tabPage.getDefaultDisplay().equalsIgnoreCase("true")? "active" : "")+ "\" name=\""+ tabPage.getName()+"\" tabindex=\"1\">");	
				// A page with a non-null getmonTags gets the tinted star class and any other page
				// gets the no-star class; the star span is written either way.
				if(tabPage.getmonTags()!=null)
				{
					sb.append("<span  name=star class=\"dw-stab-heads-tintstar\">*</span>");
				}else{
					sb.append("<span  name=star class=\"dw-stab-heads-nostar\">*</span>");
				}
				sb.append("<span class=\"text\" id=\"tab_" + tabPage.getName() + "\" ");
				sb.append(" 	 title=\""+ LabelValueUtil.getLabelValue(tabPage.getLabelValue())+ "\" ");
				if(tabPage.getLabelColor()!=null)
				{
					sb.append("	 color=\""+ tabPage.getLabelColor() +"\" ");
				}
				
				sb.append(">");
				String tLabelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
				// Single-character labels are prefixed with a non-breaking space.
				if(tLabelValue!=null && tLabelValue.length()==1){
					sb.append("&nbsp;"+ tLabelValue);
				}else{
					sb.append(tLabelValue);
				}
				sb.append("</span>");	
				sb.append("<span class=\"dw-stab-heads-line\"></span>");
				sb.append("</div>");			
			}
			sb.append("</div>");
			sb.append("</div>");
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase(ThemeConstants.THEME_EXT)){
			int sumWidth = 0;
			StringBuffer container = new StringBuffer();
			
			// Index of the first visible page, left at 0 when every page is hidden. Only that page
			// gets the smaller 32-pixel padding in the width sum below.
			int firstNoHiddenIndex = 0;
			for (int i = 0; i < tabPageInfos.size(); i++) {
				TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
				if(!tabPage.isHidden()){
					firstNoHiddenIndex = i;
					break;
				}
			}
			
			for (int i = 0; i < tabPageInfos.size(); i++) {
				TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
				String labelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
				// Item width is 8 pixels per unit of StringUtil.chnStrLen. The first visible item
				// adds its width plus 32; each later visible item adds its width plus 34 and gets
				// a spacer div before it. Two visible labels measuring 4 and 2 give 32+32 plus
				// 16+34, so headNeedWidth is 114.
				int width = StringUtil.chnStrLen(labelValue)*8;
				if(!tabPage.isHidden()){
					if(i != firstNoHiddenIndex){
						container.append("<div class=\"dw-stab-heads-space \"></div>");
						sumWidth = sumWidth + width + 34;
					}
					else
						sumWidth = sumWidth + width + 32;	
				}					
				
				// Hidden items are emitted with display:none and add nothing to the width sum.
				container.append("<div style=\""+(tabPage.isHidden()?"display:none;":"")+" width:"+width+"px; \" "
						+ "class=\"dw-stab-heads-item-ext "+ (tabPage.getDefaultDisplay().equalsIgnoreCase("true")? "active" : "")+ "\" name=\""+ tabPage.getName()+"\" tabindex=\"1\">");	
				if(tabPage.getmonTags()!=null)
				{
					container.append("<span  name=star class=\"dw-stab-heads-tintstar-ext\">*</span>");
				}else{
					container.append("<span  name=star class=\"dw-stab-heads-nostar-ext\">*</span>");
				}
				container.append("<span class=\"text\" id=\"tab_" + tabPage.getName() + "\" ");
				container.append(" 	 title=\""+ labelValue + "\" ");
				if(tabPage.getLabelColor()!=null)
				{
					container.append("	 color=\""+ tabPage.getLabelColor() +"\" ");
				}
				
				container.append(">");
				String tLabelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
				if(tLabelValue!=null && tLabelValue.length()==1){
					container.append("&nbsp;"+ tLabelValue);
				}else{
					container.append(tLabelValue);
				}
				container.append("</span>");	
				container.append("</div>");
			}			
			// Stored for toJSON, replacing any value from an earlier call.
			headNeedWidth = sumWidth;			
			
			// The item strip sits between left and right arrow divs and ends with an empty item
			// div.
			sb.append("<div class=\"dw-stab-heads-container-ext \">");
			sb.append("		<div class=\"dw-stab-heads-leftarrow \"></div>");
			sb.append("<div class=\"dw-stab-heads-item-container-ext \">");
			sb.append("<div class=\"dw-stab-heads-ext \">");
			sb.append(container.toString());
			sb.append("<div class=\"dw-stab-heads-empty-item-ext \"></div>");
			sb.append("</div>");
			sb.append("</div>");
			sb.append("<div class=\"dw-stab-heads-rightarrow \"></div>");
			sb.append("</div>");
		}		
		return sb.toString();
	}
	
	/**
	 * Always reports MIN_HEIGHT, whatever the children or the height field hold.
	 */
	public int calculateHeight() throws JspException
	{
		return MIN_HEIGHT;
	}
	
	/**
	 * Always reports a fixed width of 10.
	 */
	public int calculateWidth() throws JspException
	{
		return 10;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setHeight(String height)
	{
		this.height = height;
	}
	
	public String getHeight()
	{
		return height;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// Forwards upward instead of storing the script locally, so a tab with no parent cannot
		// register scripts and fails with JspException.
		SImpl parent = this.getParent();
		if(parent!=null){
			parent.addAfterInitJS(afterInitJS);
		}
		else{
			throw new JspException("解析【TagTagImpl】时，找不到父元素。");
		}
	}
}
