/*
 * JSP tag that builds a checkbox group and hands its settings, as a CheckboxListTagImpl, to the
 * enclosing tag. doStartTag makes a fresh DOM id and, when customization is enabled, takes
 * customVal from the logged-in user. It then loads the options into codeMap from one of three
 * sources and works out colspan from labelValue. doEndTag copies every attribute into the impl,
 * derives a width scale from an enclosing FormTag, registers the impl with the parent through
 * addChild, and then resets the fields. doStartTag must run first, because it creates impl and
 * codeMap.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.CustomApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CheckboxListTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	/**
	 * Options per row; starts at 3 and release puts it back to 3.
	 */
	@BizSceneTagAttr private int countPerRow = 3;
	
	/** 该复选框组的DOM id,在解析标签时才生成 */
	private String domID;

	/**
	 * Created in each doStartTag and filled in doEndTag; it is null before the first start and
	 * after release.
	 */
	private CheckboxListTagImpl impl = null;

	/** 从数据字典中获取选项组的字典码 */
	@BizSceneTagAttr private String code = null;
	/** 从dataStore中获取选项组，dsCode中须包含两列：value（数字或字符型）和content（数字或字符型） */
	@BizSceneTagAttr private String dsCode = null;
	/** 过滤从数据字典中code取出来的数据，比如prefix="1,2"表示只取以1或2开头的数据。前缀必须是以逗号分隔*/
	@BizSceneTagAttr private String prefix = null;
	/** 选项组，形如arrayCode="1:电脑,2:电视,3:电冰箱,4:电话" */
	@BizSceneTagAttr private String arrayCode = null;

	@BizSceneTagAttr private String onclick = null;
	@BizSceneTagAttr private String onkeydown = null;
	@BizSceneTagAttr private String onchange = null;
	@BizSceneTagAttr private String onblur = null;
	@BizSceneTagAttr private String onfocus = null;
	@BizSceneTagAttr private String ondblclick = null;
	@BizSceneTagAttr private String value = null;

	@BizSceneTagAttr private String labelValue = null;
	
	@BizSceneTagAttr private boolean hidden = false;
	@BizSceneTagAttr private boolean required = false;
	@BizSceneTagAttr private boolean readonly = false;

	@BizSceneTagAttr private String fontColor = null;
	@BizSceneTagAttr private boolean bold = false;
	@BizSceneTagAttr private String backgroundColor = null;
	@BizSceneTagAttr private boolean underline = false;
	@BizSceneTagAttr private boolean oblique = false;
	
	/**
	 * Maps option value to display text. Being a LinkedHashMap, it keeps the source order for
	 * rendering. It stays null when no source attribute is set or when the dsCode attribute is not
	 * found.
	 */
	private LinkedHashMap codeMap = null;
	
	@BizSceneTagAttr private boolean widthFixed = false;
	@BizSceneTagAttr private int width = 0;

	@BizSceneTagAttr private String title = null;

	/**
	 * Zero or less means doStartTag derives it from labelValue.
	 */
	@BizSceneTagAttr private int colspan = 0;
	
	@BizSceneTagAttr private boolean nextTagFollowed = false;
	
	@BizSceneTagAttr private String name = null;
	
	@BizSceneTagAttr private String invalideMessage = null;
	
	//是否允许全选
	@BizSceneTagAttr private boolean showSelectAll=false;
	
	/** 用户定制化字段，用以取出选项组<br/>
	 * 未配置时从当前登录用户中取出customVal<br/>
	 * 与code组合，取出相应的选项组<br/>
	 */
	@BizSceneTagAttr private String customVal = null;
	
	public CheckboxListTag() {
		super();
	}

	public int doStartTag() throws JspException {

		// A new UUID on every start gives each use of the tag on a page its own DOM id.
		domID = "__dw_sform_checkboxlist_" + StringUtil.getUUID();

		impl = new CheckboxListTagImpl();
		
		
		//***********用户定制化字段****************//
		/* 未配置customVal时，如果当前用户中有customVal变量，就取出其值作为标志值，
		 * 拿标志值与code组合取出相应的选项组
		 */
		try {
			// An explicit customVal attribute wins; the user's value is used only when the
			// attribute is null or empty.
			if(CustomApplicationUtil.isCustomValid() && (customVal == null || "".equalsIgnoreCase(customVal))){
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				
				if (user != null && user.getValue("customVal") != null && !"".equalsIgnoreCase((String)user.getValue("customVal"))) {
					customVal = (String)user.getValue("customVal");
				}
			}
		} catch (AppException e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}
		//***********用户定制化字段结束****************//
		
		try {
			// Only the first set source is used, in the order code, then dsCode, then arrayCode.
			if (this.code != null) {
				codeMap = getDataSourceByCode();
			} else if (this.dsCode != null) {
				codeMap = getDataSourceByDsCode();
			} else if (this.arrayCode != null) {
				codeMap = getDataSourceByArrayCode();
			}
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}

		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// Example: with no label, colspan becomes 1; with a label it becomes 2, one cell for the
		// label and one for the checkboxes.
		if(colspan <= 0){
			if(labelValue == null){
				colspan = 1;
			}else{
				colspan = 2;
			}
		}
		// A label needs at least two cells, so an explicit colspan of 1 with a label fails here.
		if(labelValue != null && colspan <= 1){
			throw new JspException( "标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!" );
		}
		// Hidden fields take no columns. This runs after the check above, so a hidden field with a
		// label and colspan 1 still fails.
		if(hidden){
			colspan=0;
		}
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setArrayCode(this.arrayCode);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setCode(this.code);
		impl.setColspan(this.colspan);
		impl.setDsCode(this.dsCode);
		impl.setFontColor(this.fontColor);
		impl.setHidden(this.hidden);
		impl.setLabelValue(this.labelValue);
		impl.setName(this.name);
		impl.setNextTagFollowed(this.nextTagFollowed);
		impl.setOblique(this.oblique);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setPrefix(this.prefix);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setTitle(this.title);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);
		impl.setCountPerRow(countPerRow);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		impl.setInvalideMessage(invalideMessage);
		impl.setShowSelectAll(showSelectAll);
		
		// The parent must implement STagI; null means there is no enclosing tag.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		// The form's widthScale "label:content" describes one label/content pair, and colspan
		// counts cells, so colspan/2 pairs are covered. The label keeps one label share, the
		// content gets the rest, and both are doubled so half units stay whole. Example: with
		// "1:2" and colspan 3, content = 3*3/2.0 - 1 = 3.5, giving "2:7".
		if (parent instanceof FormTag&&labelValue!=null) {
			if(!hidden){
				String parentWidthScale = ((FormTag)parent).getWidthScale();
				int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
				double contentScale = ((parentLabelScale+parentContentScale)*colspan)/2.0 - parentLabelScale;
				impl.setWidthScale(parentLabelScale*2+":"+(int)(contentScale*2.0));
			}else{
				impl.setWidthScale(((FormTag)parent).getWidthScale());
			}
			impl.setFormWidthScale(((FormTag)parent).getWidthScale());
		}else if(parent instanceof CollapsibleBlockTag&&labelValue!=null){
			STagI grandParent=(STagI)((CollapsibleBlockTag)parent).getParent();
			if (grandParent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			if(grandParent instanceof FormTag){
				if(!hidden){
					String grandParentWidthScale = ((FormTag)grandParent).getWidthScale();
					int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
					int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
					double contentScale = ((grandParentLabelScale+grandParentContentScale)*colspan)/2.0 - grandParentLabelScale;
					impl.setWidthScale(grandParentLabelScale*2+":"+(int)(contentScale*2.0));
					
				}else{
					impl.setWidthScale(((FormTag)grandParent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag)grandParent).getWidthScale());
			}else{
				// The default scale when there is no form above the block.
				impl.setWidthScale("1:2");
			}
		}
		else{
			// Also used whenever labelValue is null, whatever the parent is.
			impl.setWidthScale("1:2");
		}
		
		// From here the parent holds the impl; clearing the impl field in release does not affect
		// it.
		parent.addChild(impl); //add current tag impl to parent
		impl.attachBizSceneTagInfo(this); //add BizSceneTagAttr into impl

		// Resetting here lets a reused tag instance start its next use with defaults rather than
		// the last use's attributes.
		release();
		return super.doEndTag();
	}
	
	/**
	 * Puts the attributes back to their declared defaults and drops the impl and codeMap
	 * references.
	 */
	public void release(){
		super.release();
		countPerRow = 3;
		impl = null;
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		value = null;
		labelValue = null;
		fontColor = null;
		backgroundColor = null;
		hidden = false;
		required = false;
		readonly = false;
		bold = false;
		underline = false;
		oblique = false;
		codeMap = null;
		widthFixed = false;
		width = 0;
		title = null;
		colspan = 0;
		nextTagFollowed = false;
		name = null;
		domID = null;
		showSelectAll = false;
		customVal = null;
	}
	
	/**
	 * Leaf tag: it accepts no child impls and reports no children.
	 */
	public void addChild(SImpl impl) throws JspException {
	}

	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
	}

	/**
	 * Loads the dictionary entries for code, from the customized dictionary when customVal is
	 * non-empty. It then keeps only the keys that start with one of the comma-separated prefixes.
	 */
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap list = new LinkedHashMap();

		if(CustomApplicationUtil.isCustomValid() && customVal != null && !"".equalsIgnoreCase(customVal)){
			list = (LinkedHashMap)CustomApplicationUtil.getCode(customVal, code);	
		}else{
			list = (LinkedHashMap)ApplicationUtil.getCode(code);
		}
		
		// With no prefix, the dictionary map is returned unfiltered, null included.
		if (prefix == null || "".equalsIgnoreCase(prefix)) {
			return list;
		}
		String[] prefixs = prefix.split(",");

		LinkedHashMap listRe = new LinkedHashMap();

		// When prefixes are given but the dictionary returns null, the result is an empty map
		// rather than null.
		if (list != null) {
			listRe = new LinkedHashMap();
			Iterator itKey = list.keySet().iterator();
			Iterator itValue = list.values().iterator();

			while (itKey.hasNext()) {
				String key = (String) itKey.next();
				Object obj = itValue.next();
				// Example: with prefix "1,2", keys "10" and "21" are kept and "31" is dropped. A
				// key matching two prefixes is put twice under the same key, so it still appears
				// once.
				for (int i = 0; i < prefixs.length; i++) {
					if (key.startsWith(prefixs[i])) {
						listRe.put(key, obj);
					}
				}
			}
			return listRe;
		} else {
			listRe = new LinkedHashMap();
			return listRe;
		}
	}

	/**
	 * Reads a DataStore named by dsCode from the page, request, session or application scope
	 * (findAttribute searches them in that order). Each row becomes one value→content entry, with
	 * both columns converted to strings.
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		DataObject para = null;
		Object srcContent;
		Object srcValue;
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		// A missing DataStore gives a null map, not an error.
		if (ds == null) {
			return null;
		}
		LinkedHashMap mapReturn = new LinkedHashMap();
		try {
			for (int i = 0; i < ds.size(); i++) {
				para = ds.get(i);
				srcValue = para.get("value");
				srcContent = para.get("content");
				// Numbers become text through toString, so a Double 1 becomes "1.0" and a
				// BigDecimal 1 becomes "1". A null or other type is rejected.
				if (srcValue instanceof Integer || srcValue instanceof Double
						|| srcValue instanceof Long
						|| srcValue instanceof BigDecimal
						|| srcValue instanceof String) {
					srcValue = srcValue.toString();
				} else {
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
				}
				if (srcContent instanceof Integer
						|| srcContent instanceof Double
						|| srcContent instanceof Long
						|| srcContent instanceof BigDecimal
						|| srcContent instanceof String) {
					srcContent = srcContent.toString();
				} else {
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
				}
				// If two rows share a value, the later content replaces the earlier one but keeps
				// the first row's position.
				mapReturn.put(srcValue, srcContent);
			}
			return mapReturn;

		} catch (AppException e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
		} 
	
	}
	/**
	 * Parses "value:text" pairs separated by commas; for example, "1:A,2:B" gives {"1"→"A",
	 * "2"→"B"}.
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException{
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			return null;
		}
		for (int i = 0; i < dataSource.length; i++) {
			// The -1 limit keeps a trailing empty text, so "3:" maps "3" to "". An item without a
			// colon throws an index error, which doStartTag turns into a JspException. Text after
			// a second colon is dropped.
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0],data[1]);
		}
		
		return mapReturn;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setArrayCode(String arrayCode) {
		this.arrayCode = arrayCode;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}
	
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public void setFontColor(String fontColor){
		this.fontColor = fontColor;
	}
	
	public void setBold(boolean bold){
		this.bold = bold;
	}
	
	public void setBackgroundColor(String backgroundColor){
		this.backgroundColor = backgroundColor;
	}
	
	public void setUnderline(boolean underline){
		this.underline = underline; 
	}
	
	public void setOblique(boolean oblique){
		this.oblique = oblique; 
	}
	
	/**
	 * Any value set here is replaced in doStartTag when a source attribute is set.
	 */
	public void setCodeMap(LinkedHashMap codeMap){
		this.codeMap = codeMap; 
	}
	
	public void setWidthFixed(boolean widthFixed){
		this.widthFixed = widthFixed;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setColspan (int colspan){
		this.colspan = colspan;
	}
	
	public void setNextTagFollowed(boolean nextTagFollowed){
		this.nextTagFollowed = nextTagFollowed;
	}
	
	/**
	 * doStartTag always overwrites this with a generated id.
	 */
	public void setDomID(String domID){
		this.domID= domID;
	}
	
	public void setName(String name){
		this.name=name;
	}
		
	
	public boolean isShowSelectAll() {
		return showSelectAll;
	}

	public void setShowSelectAll(boolean showSelectAll) {
		this.showSelectAll = showSelectAll;
	}

	public void setInvalideMessage(String invalideMessage){
		this.invalideMessage=invalideMessage;
	}

	public String getCustomVal() {
		return customVal;
	}

	/**
	 * When set, this overrides the customVal taken from the logged-in user.
	 */
	public void setCustomVal(String customVal) {
		this.customVal = customVal;
	}
	
}
