/*
 * Renders a dropdown form field as a JSP tag handler that hands its work to a DropdownTagImpl.
 * doStartTag creates the impl and a fresh DOM id, builds the option map from one of three sources
 * plus any cascade map, and settles colspan and the label. The body then runs, so nested picture
 * buttons reach the impl through addChild. doEndTag copies every attribute onto the impl, works
 * out its width scale from the enclosing form, adds it to the parent tag and resets all fields so
 * a pooled handler starts clean.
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

public class DropdownTag  extends BodyTagSupport implements STagI{

	
	private static final long serialVersionUID = 1L;			
	private DropdownTagImpl impl=null;			//下拉框的实现类
	private String domID=null;			//下拉框的ID，唯一

	
	@BizSceneTagAttr
	private boolean border=true;				//是否显示输入框边框，默认显示
	@BizSceneTagAttr
	private String cascadeDependOnTagName=null;		//被动级联时，下拉框的对应的主动级联tag的name属性
	@BizSceneTagAttr
	private String cascadeDataSource=null;			//级联下拉框数据存放的attr名称
	/**
	 * Each key maps to its own LinkedHashMap of options; built from the request attribute named by
	 * cascadeDataSource.
	 */
	private LinkedHashMap cascadeCodeMap=null;			//级联下拉框数据--最终放入页面的数据


	@BizSceneTagAttr	
	private String code=null;			//	标识下拉框的选项的标识字符串
	@BizSceneTagAttr	
	private String dsCode=null;			//后台代码中的推荐值方式，属性放入request，下拉框从该属性里取值显示。
	@BizSceneTagAttr		
	private String prefix=null;			//前缀，多个用逗号隔开
	/**
	 * Comma-separated "value:label" pairs, used only when code and dsCode are both empty.
	 */
	@BizSceneTagAttr		
	private String arrayCode=null;
	@BizSceneTagAttr	
	private String onclick=null;			// 当鼠标点击时浏览器执行的内容，值类型可以是脚本或者函数名
	@BizSceneTagAttr	
	private String onkeydown=null;			// 当用户在元素上按下一个键时触发
	@BizSceneTagAttr	
	private String onchange=null;			//下拉框选项值改变时执行的脚本
	@BizSceneTagAttr	
	private String onblur=null;			// 当失去焦点时执行的脚本
	@BizSceneTagAttr	
	private String onfocus=null;			// 当获得焦点时执行的脚本
	@BizSceneTagAttr	
	private String ondblclick=null;			// 当鼠标双击的时候为此元素执行的脚本
	@BizSceneTagAttr	
	private String value=null;			//	设置或返回下拉框的默认选中项的值  
	@BizSceneTagAttr	
	private String labelValue=null;			//下拉框的标签描述
	@BizSceneTagAttr	
	private boolean hidden=false;			//下拉框是否隐藏  
	@BizSceneTagAttr	
	private boolean required=false;			//下拉框可否为空
	@BizSceneTagAttr	
	private boolean readonly=false;			//下拉框是否只读 
	@BizSceneTagAttr	
	private String align=null;			//下拉框内部文字对齐方式。	left/center;right
	@BizSceneTagAttr	
	private String fontColor=null;			//下拉框内部文字颜色
	@BizSceneTagAttr
	private boolean bold=false;			//下拉框内部文字是否加粗
	@BizSceneTagAttr
	private String backgroundColor=null;			//下拉框背景颜色
	@BizSceneTagAttr
	private boolean underline=false;			//下拉框内部文字是否有下划线	
	@BizSceneTagAttr
	private boolean oblique=false;			//下拉框内部文字是否倾斜	
	@BizSceneTagAttr
	private String invalideMessage=null;
	
	/**
	 * Selects the custom code table in getDataSourceByCode; filled from the current user when left
	 * empty.
	 */
	private String customVal = null; 

	private LinkedHashMap codeMap=null;		//下拉框的静态数据源
	
	@BizSceneTagAttr
	private boolean widthFixed=false;			//下拉框宽度是否固定下来，是则宽度固定，否则flexiable
	@BizSceneTagAttr
	private int width=0;			//下拉框宽度
	@BizSceneTagAttr
	private String title=null;
	@BizSceneTagAttr
	private int colspan=0;	    	//申请多少个单元格来放下拉框
	@BizSceneTagAttr
	private boolean nextTagFollowed=false;
	@BizSceneTagAttr
	private String name=null;			//该下拉框标签的key，以便于提交	

	public DropdownTag(){
		impl=null;
		domID=null;
		
		cascadeDependOnTagName=null;
		cascadeDataSource=null;
		cascadeCodeMap=null;
		
		code=null;
		dsCode=null;
		prefix=null;
		arrayCode=null;
		
		onclick=null;
		onkeydown=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		ondblclick=null;
		value=null;
		labelValue=null;
		align=null;
		fontColor=null;
		backgroundColor=null;		

		hidden=false;
		required=false;
		readonly=false;		

		bold=false;
		underline=false;
		oblique=false;

		codeMap=null;
		
		widthFixed=false;
		width=0;
		
		title=null;
		
		colspan=0;
		nextTagFollowed=false;
		name=null;

		customVal = null;
	}
	
	@Override
	public int doStartTag()throws JspException
	{
		try
		{
			// The impl must exist before the body runs, because addChild forwards nested buttons
			// to it.
			impl=new DropdownTagImpl();	
			
			//设置id
			domID="__dw_sform_dropdown_"+StringUtil.getUUID();
			
			// When custom mode is on and no customVal was given, the current user's "customVal"
			// session value is used if it is non-empty.
			if(CustomApplicationUtil.isCustomValid()&&(customVal == null||"".equalsIgnoreCase(customVal))){
				HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				if(user != null && user.getValue("customVal") != null&&!"".equalsIgnoreCase((String)user.getValue("customVal"))){
					customVal = (String)user.getValue("customVal");
				}
				
			}
			
			try{
				// Only the first non-empty source counts, in the order code, dsCode, arrayCode; if
				// none is set, codeMap stays null.
				if(code!=null && !"".equals(code))
				{
					codeMap=getDataSourceByCode();
				}
				else if(dsCode!=null && !"".equals(dsCode))
				{
					codeMap=getDataSourceByDsCode();
				}
				else if(arrayCode!=null && !"".equals(arrayCode)){
					codeMap=getDataSourceByArrayCode();
				}
				
				//下拉框显示的列表的符合校验
				
				if(codeMap!=null && codeMap.size()>100){
					throw new AppException("下拉框【"+name+"】选项个数超过"+100+"条，请检查！");
				}
				
				//级联
				cascadeCodeMap=getCascadeCodeMap();
			}
			catch(Exception e)
			{
				JspExceptionHandler.HandleJspException(this.pageContext,e);				
				throw new JspException("解析标签时出现异常"+e.getMessage());
			}
			// Under the ext theme the label is resolved before colspan is defaulted, so a resolved
			// null label gives colspan 1.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){				
				labelValue=LabelValueUtil.getLabelValue(labelValue);
			}
			
			
			// For example, with no colspan and labelValue "Status" the field takes two cells, one
			// for the label and one for the box.
			if(colspan<=0){
				// 如果没有设置该tag占多少列，则如果无标签，默认占一列，如果有标签，默认占两列
				if(labelValue==null){
					colspan=1;
				}else{
					colspan=2;
				}
			}
			// Runs before hidden zeroes colspan, so a labelled field with colspan 1 fails even
			// when hidden.
			if(labelValue!=null && colspan<=1){
				throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
			}
			// A hidden field takes no table cells.
			if(hidden){
				colspan=0;
			}

			// Under the default theme the label is resolved only after the colspan checks, so
			// those checks saw the raw attribute.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			{
				labelValue=LabelValueUtil.getLabelValue(labelValue);
			}
			
			// The body is evaluated so nested tags can call addChild while impl is still set.
			return BodyTagSupport.EVAL_BODY_INCLUDE;
		}
		catch(Exception ex){			
			JspExceptionHandler.HandleJspException(this.pageContext,ex);
			throw new JspException(ex);	
		}			
	}
	
	@Override 
	public int doEndTag()throws JspException{  
		try{
			//下面进行属性的赋值
		
			impl.setAlign(align);			
			impl.setArrayCode(arrayCode);
			impl.setBackgroundColor(backgroundColor);			
			impl.setBold(bold);			
			impl.setCode(code);
			impl.setColspan(colspan);
			impl.setDsCode(dsCode);
			impl.setFontColor(fontColor);
			impl.setBorder(border);
			impl.setHidden(hidden);
			impl.setLabelValue(labelValue);
			impl.setName(name);
			impl.setNextTagFollowed(nextTagFollowed);
			impl.setOblique(oblique);
			impl.setOnblur(onblur);
			impl.setOnchange(onchange);
			impl.setOnclick(onclick);
			impl.setOndblclick(ondblclick);
			impl.setOnfocus(onfocus);
			impl.setOnkeydown(onkeydown);
			impl.setPrefix(prefix);
			impl.setReadonly(readonly);
			impl.setRequired(required);
			impl.setTitle(title);
			impl.setUnderline(underline);
			impl.setValue(value);
			impl.setWidth(width);
			impl.setWidthFixed(widthFixed);
			impl.setDomID(domID);			
			
			impl.setCascadeDataSource(cascadeDataSource);
			impl.setCascadeDependOnTagName(cascadeDependOnTagName);
			
			impl.setCodeMap(codeMap);	
			impl.setCascadeCodeMap(cascadeCodeMap);

			//设置widthScale
			STagI parent=(STagI)this.getParent();
			if(parent==null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			// A width scale is worked out only for labelled fields directly inside a form;
			// everything else falls back to "1:2".
			if(parent instanceof FormTag && labelValue!=null)
			{
				if(!hidden)
				{
					String parentWidthScale=((FormTag)parent).getWidthScale();
					// Expects the form scale as "label:content" integers. Example: "1:2" with
					// colspan 4 gives newContentWeight (3*4)/2.0-1 = 5, so the scale is "2:10".
					int labelWeight=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
					int contentWeight=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));	
					double newContentWeight=((labelWeight+contentWeight)*colspan)/2.0-labelWeight;
					impl.setWidthScale(labelWeight*2+":"+(int)(2.0*newContentWeight));
				}
				else
				{
					impl.setWidthScale(((FormTag)parent).getWidthScale());					
				}
				impl.setFormWidthScale(((FormTag)parent).getWidthScale());
			}
			else if(parent instanceof CollapsibleBlockTag && labelValue!=null)
			{
				//外层是CollapsibleBlockTag，且外层的外层是Form
				//利用外层的外层的widthScale
				STagI grandParent = (STagI)((CollapsibleBlockTag)parent).getParent();
				if(grandParent==null){
					throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
				}
				if(grandParent instanceof FormTag)
				{					
					if(!hidden)
					{
						String grandParentWidthScale=((FormTag)grandParent).getWidthScale();
						int labelWeight=Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
						int contentWeight=Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));	
						double newContentWeight=((labelWeight+contentWeight)*colspan)/2.0-labelWeight;
						impl.setWidthScale(labelWeight*2+":"+(int)(2.0*newContentWeight));
					}
					else
					{
						impl.setWidthScale(((FormTag)grandParent).getWidthScale());					
					}
					impl.setFormWidthScale(((FormTag)grandParent).getWidthScale());
				}
				else
				{
					impl.setWidthScale("1:2");
				}
			}
			else
			{
				impl.setWidthScale("1:2");
			}
			
			parent.addChild(impl);			
			impl.attachBizSceneTagInfo(this);
			
			// Clears every attribute before the handler is reused; the impl stays alive because
			// the parent now holds it.
			this.release();
			return super.doEndTag();
		}
		catch(Exception ex){			
			JspExceptionHandler.HandleJspException(this.pageContext,ex);
			throw new JspException(ex);	
		}			
	}
	
		
	/**
	 * Returns an empty map unless both cascade attributes are non-empty. Each sub-map is copied in
	 * key order, and the same 100-option limit applies to each one separately.
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException{
		LinkedHashMap cascadeCodeMap=new LinkedHashMap();
		if(cascadeDependOnTagName!=null&&!cascadeDependOnTagName.equals("") && cascadeDataSource !=null&&!cascadeDataSource.equals("")){
			DataObject cascadeDO=(DataObject)pageContext.getRequest().getAttribute(cascadeDataSource);
			// Under the ext theme a missing cascade attribute simply yields no cascade options.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") && cascadeDO==null){
				return cascadeCodeMap;
			}
			Iterator cascadeKeys=cascadeDO.keySet().iterator();
			while(cascadeKeys.hasNext()){
				String curCascadeKey=(String)cascadeKeys.next();
				LinkedHashMap subCodeMap=(LinkedHashMap)cascadeDO.get(curCascadeKey);
				if(subCodeMap!=null && subCodeMap.size()>100){
					throw new AppException("级联下拉框【"+name+"】选项个数超过"+100+"条，请检查！");
				}
				cascadeCodeMap.put(curCascadeKey, subCodeMap);				
			}			
		}
		return cascadeCodeMap;
	}
	
	/**
	 * Restores the defaults also set in the constructor, with border back to true, so attributes
	 * absent on the next use do not carry over.
	 */
	@Override
	public void release(){ 
		super.release();
		border=true;
		impl=null;
		domID=null;
		
		cascadeDependOnTagName=null;
		cascadeDataSource=null;
		cascadeCodeMap=null;
		
		code=null;
		dsCode=null;
		prefix=null;
		arrayCode=null;
		
		onclick=null;
		onkeydown=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		ondblclick=null;
		value=null;
		labelValue=null;
		align=null;
		fontColor=null;
		backgroundColor=null;		

		hidden=false;
		required=false;
		readonly=false;		

		bold=false;
		underline=false;
		oblique=false;

		codeMap=null;
		
		widthFixed=false;
		width=0;
		
		title=null;
		
		colspan=0;
		nextTagFollowed=false;
		name=null;

		customVal = null;
	}
	
	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
	}


	//根据字典表名生成下拉框
	private LinkedHashMap getDataSourceByCode() throws AppException 
	{
		// With custom mode on and customVal set, options come from that custom code table,
		// otherwise from the shared one.
		LinkedHashMap list=new LinkedHashMap();
		if(CustomApplicationUtil.isCustomValid()&&(customVal != null&&!"".equalsIgnoreCase(customVal))){
			list=(LinkedHashMap)CustomApplicationUtil.getCode(customVal,code);
		}else{
			list=(LinkedHashMap)ApplicationUtil.getCode(code);
		}
		if(prefix==null || "".equalsIgnoreCase(prefix))
		{			
			return list;
		}
		else
		{
			// Keeps only the entries whose key starts with any of the prefixes. Example: prefix
			// "01,02" keeps keys "0101" and "0203" and drops "0301"; a missing code table gives an
			// empty map.
			String[] prefixs=prefix.split(",");
			LinkedHashMap listRe=new LinkedHashMap();
			//加条件列判断
			if(list!=null)
			{
				//设置itKey 的内容
				listRe=new LinkedHashMap();
				// The key and value iterators advance together, which pairs them correctly because
				// a LinkedHashMap returns keys and values in the same insertion order.
				Iterator itKey=list.keySet().iterator();	
				//设置itValue 的内容 
				Iterator itValue=list.values().iterator();
				while(itKey.hasNext()){
	    		 
					String key=(String)itKey.next();
					Object obj=itValue.next();
					// A key matching several prefixes is put again with the same value, so it
					// still appears once.
					for(int i=0;i<prefixs.length;i++){
						if(key.startsWith(prefixs[i]))
						{
						listRe.put(key,obj);
						}
					}
				}			
				return listRe;
			}
			else
			{
				listRe=new LinkedHashMap();
				return listRe;
			}			
		}		
	}		
	
	
	private LinkedHashMap getDataSourceByDsCode() throws JspException{
		// findAttribute searches the page, request, session and application scopes in turn; if
		// nothing is found the method returns null and the dropdown gets no static options.
		DataStore ds=(DataStore)pageContext.findAttribute(dsCode);
		if(ds==null){
			return null;
		}		
		LinkedHashMap mapReturn=new LinkedHashMap();
		try
		{			
			// Each row must give "value" and "content" as a number or a string; both are turned
			// into strings, so Integer 1 and String "1" become the same key.
			for(int i=0;i<ds.size();i++){
				DataObject para=ds.get(i);				
				
				//拿出来的内容
				Object srcValue=para.get("value");
				Object srcContent=para.get("content");
				
				if(!(srcValue instanceof Integer) && 
						!(srcValue instanceof Double) && 
						!(srcValue instanceof Long) && 
						!(srcValue instanceof BigDecimal) && 
						!(srcValue instanceof String)){
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");					
				}
				srcValue=srcValue.toString();
				
				
				if(!(srcContent instanceof Integer) && 
						!(srcContent instanceof Double) && 
						!(srcContent instanceof Long) && 
						!(srcContent instanceof BigDecimal) && 
						!(srcContent instanceof String)){
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
				}
				srcContent=srcContent.toString();
				// A repeated value overwrites the earlier label but keeps its original position.
				mapReturn.put(srcValue, srcContent);
			}
			return mapReturn; 
		}						
		catch(AppException e)
		{
			JspExceptionHandler.HandleJspException(this.pageContext,e);				
			throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());			
		}catch(Exception e){
			JspExceptionHandler.HandleJspException(this.pageContext,e);				
			throw new JspException("关闭数据库连接时出现异常"+e.getMessage());			
		}		
	}
	
	
	private LinkedHashMap getDataSourceByArrayCode()throws JspException
	{				
		LinkedHashMap mapReturn=new LinkedHashMap();
		// Example: "1:Yes,0:No" gives {1=Yes, 0=No}. The -1 limit keeps a trailing empty label, so
		// "3:" maps 3 to "", and any text after a second colon is dropped.
		String[] dataSource=arrayCode.split(",");
		if(dataSource==null)
		{
			return null;
		}
		else
		{
			for(int i=0;i<dataSource.length;i++)
			{
				String[] data=dataSource[i].split(":", -1);
				mapReturn.put(data[0], data[1]);
			}
			return mapReturn;
		}		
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


	public void setAlign(String align) {
		this.align = align;
	}


	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}


	public void setBold(boolean bold) {
		this.bold = bold;
	}


	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	public void setUnderline(boolean underline) {
		this.underline = underline;
	}


	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}


	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}


	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}


	public void setWidth(int width) {
		this.width = width;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setColspan(int colspan) {
		this.colspan = colspan;
	}


	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}


	public void setDomID(String domID) {
		this.domID = domID;
	}


	public void setName(String name) {
		this.name = name;
	}


	@Override
	public void addChild(SImpl impl) throws JspException {
		// Only the ext theme accepts children, and then only picture buttons; anything else is
		// ignored, and other themes ignore every child.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			// ext模板下只接收图片按钮作为子元素
			if(impl instanceof PicButtonTagImpl){
				this.impl.addChild(impl);
			}
		}		
	}


	@Override
	public List<SImpl> getChildren() throws JspException {
		// Children are held by the impl, not by this handler, so none are returned here.
		return null;
}


	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}

	public String getCustomVal() {
		return customVal;
	}

	public void setCustomVal(String customVal) {
		this.customVal = customVal;
	}
	
}
