package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for grid select-style columns: it holds the shared attributes with their defaults, loads
 * the option and cascade lists, and serializes everything to JSON. The dropdown tag fills codeMap
 * from one of getDataSourceByCode, getDataSourceByDsCode or getDataSourceByArrayCode, and
 * cascadeCodeMap from getCascadeCodeMap. The dsCode and cascade loaders read pageContext, so they
 * can only run while a page is being processed. toJSON builds on the parent's JSON, and release
 * restores the defaults given at the fields.
 */
public class MGridSelectElement extends MGridColumnElement {

	// 可以设置的属性

	protected String bodyAlign = "left";// data表格对齐方式

	protected boolean required = false;// 此项必填项

	protected boolean hidden = false;// 是否隐藏

	protected boolean readonly = false;// readonly

	/**
	 * Kept as text; MGridDropdownTagImpl.getWidth parses it to an int.
	 */
	protected String width = "90";// 宽度

	protected boolean widthFixed = false;// 是否一直显示宽度

	protected String onclick = null;// 单击

	protected String ondblclick = null;// 双击
	
	protected String onkeydown = null;// 键盘事件

	protected String onchange = null;// 内容更改后的处理事件

	/**
	 * Must be a bare function name; the dropdown tag rejects any value containing "(".
	 */
	protected String actionAfterBatchSet = null;// 批量设值后的处理事件
	
	protected String onblur = null;// 离开焦点

	protected String onfocus = null;// 获得焦点
	
	protected String code = null;// 代码样式

	protected String dsCode = null;// 使用长代码内容的方法
	
	/**
	 * A comma-separated list; a code entry is kept if its key starts with any one of them.
	 */
	protected String prefix = null;// 过滤条件

	/**
	 * For example "1:Yes,2:No".
	 */
	protected String arrayCode = null;// 形如 值:内容,值:内容 的代码串

	protected String cascadeDependOnTagName = null;// 此下拉框和哪个下拉框级联

	protected String cascadeDataSource = null;// 查询的数据源

	/**
	 * Keys are option values and values are display text, in insertion order.
	 */
	protected LinkedHashMap<?,?> codeMap;// 数据源的map

	/**
	 * Maps each key of the cascade source to its own option map.
	 */
	protected LinkedHashMap<?,?> cascadeCodeMap;

	protected String bodyFontColor = null;// 字体颜色

	protected boolean bodyBold = false;// 加粗

	protected boolean bodyOblique = false;// 倾斜
		
	protected boolean batchSet = false;// 是否批量设值
		
	private static final long serialVersionUID = 1L;
	
	public MGridSelectElement() {	
	}
	
	/**
	 * Resets this class's attributes before handing over to the parent's release.
	 */
	public void release(){	
		this.bodyAlign = "left";
		this.required = false; 
		this.hidden = false; 
		this.readonly = false; 
		this.width = "90"; 
		this.widthFixed = false; 
		this.onclick = null; 
		this.ondblclick = null;
		this.onkeydown = null;
		this.onchange = null; 
		this.actionAfterBatchSet = null; 
		this.onblur = null;
		this.onfocus = null;
		this.code = null;		
		this.dsCode = null;		
		this.prefix = null;	
		this.arrayCode = null;
		this.cascadeDependOnTagName = null;
		this.cascadeDataSource = null;
		this.bodyFontColor = null;
		this.bodyBold = false;
		this.bodyOblique = false; 
		this.batchSet = false; 
		super.release();
	}
	
	/**
	 * For example, the cascade map {"A":{"1":"x"}} becomes {"A":[{"1":"x"}]}.
	 */
	public String toJSON() throws Exception {
		
		String jsonStr = super.toJSON();

		JSONArray jSubCodeArray = null;
		String curCascadeKey = null;
		JSONObject jCascadeCode = null;
		
		JSONObject jObj = null;
		// A null or empty cascade map leaves jCascadeCode null, and org.json then leaves the
		// "cascadeCodeMap" key out.
		if(cascadeCodeMap!=null && !cascadeCodeMap.isEmpty()){
			jCascadeCode = new JSONObject();
			LinkedHashMap<?,?> curCascadeCode;
			Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();
			while(cascadeKeys.hasNext()){
			   // Keys and values are cast to String, so any other type throws ClassCastException.
			   curCascadeKey = (String)cascadeKeys.next();
			   curCascadeCode = (LinkedHashMap<?,?>)cascadeCodeMap.get(curCascadeKey);
			   jSubCodeArray = new JSONArray();
			   // A null sub-map still yields its key, with an empty array.
			   if(curCascadeCode!=null){
				   String varKey = "";
				   String varValue = null;
				   Iterator<?> varKeys = curCascadeCode.keySet().iterator();
				   while(varKeys.hasNext()){
					   jObj = new JSONObject();
					   varKey = (String)varKeys.next();
					   varValue = (String)curCascadeCode.get(varKey);
					   jObj.put(varKey, varValue);
					   jSubCodeArray.put(jObj);
				   }
			   }
			   jCascadeCode.put(curCascadeKey, jSubCodeArray);
			}
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		// These are written after the parent's fields, so a name that is also used by the parent
		// takes the value set here.
		jsonObject.put("bodyAlign", this.bodyAlign);
		jsonObject.put("required", this.required);
		jsonObject.put("hidden", this.hidden);
		jsonObject.put("readonly", this.readonly);
		jsonObject.put("width", this.width);
		jsonObject.put("widthFixed", this.widthFixed);
		jsonObject.put("onclick", this.onclick);
		jsonObject.put("ondblclick", this.ondblclick);
		jsonObject.put("onkeydown", this.onkeydown);
		jsonObject.put("onchange", this.onchange);
		jsonObject.put("actionAfterBatchSet", this.actionAfterBatchSet);
		jsonObject.put("onblur", this.onblur);
		jsonObject.put("onfocus", this.onfocus);
		jsonObject.put("code", this.code);
		jsonObject.put("dsCode", this.dsCode);
		jsonObject.put("prefix", this.prefix);
		jsonObject.put("arrayCode", this.arrayCode);
		jsonObject.put("cascadeDependOnTagName", this.cascadeDependOnTagName);
		jsonObject.put("cascadeDataSource", this.cascadeDataSource);
		jsonObject.put("cascadeCodeMap", jCascadeCode);	
		jsonObject.put("bodyFontColor", this.bodyFontColor);
		jsonObject.put("bodyBold", this.bodyBold);
		jsonObject.put("bodyOblique", this.bodyOblique);
		jsonObject.put("batchSet", this.batchSet);
		return jsonObject.toString();
	}
	
	/**
	 * Without a prefix, the map returned by ApplicationUtil.getCode is passed on unchanged,
	 * including null. With a prefix, only matching keys are copied: prefix "01,02" over keys 0101,
	 * 0201 and 0301 keeps 0101 and 0201. If the lookup returned null, the result is an empty map.
	 */
	protected LinkedHashMap<?,?> getDataSourceByCode() {
		LinkedHashMap<String, String> list=null;
		list = (LinkedHashMap<String, String>)ApplicationUtil.getCode(code);
		if(prefix==null || "".equalsIgnoreCase(prefix)){
			return list;
		}else{
			String[] prefixs=prefix.split(",");
			LinkedHashMap<String,Object> listRe=new LinkedHashMap();
			if(list!=null){
	    		listRe=new LinkedHashMap<String,Object>();
				Iterator<String> itKey=list.keySet().iterator();
				// The key and value iterators walk the same map in the same order, so each call to
				// next gives a matching pair.
				Iterator<String> itValue=list.values().iterator();
				while(itKey.hasNext()){
					String key=itKey.next();
					Object obj=itValue.next();
					for (int i = 0; i < prefixs.length; i++) {
						// A key that matches several prefixes is put again with the same value, so
						// it still appears once.
						if(key.startsWith(prefixs[i])){
							listRe.put(key, obj);
						}
					}
				}
				return listRe;
			}else{
				listRe=new LinkedHashMap<String,Object>();
				return listRe;
			}
		}
	}

	
	/**
	 * findAttribute searches the page, request, session and application scopes in that order; if
	 * the attribute is missing, null is returned and no options are set. Each row's "value" column
	 * becomes a key and its "content" column the text; a repeated value keeps its first position
	 * but takes the later text.
	 */
	protected LinkedHashMap<?,?>  getDataSourceByDsCode() throws JspException{
		DataStore ds=(DataStore )pageContext.findAttribute(dsCode);
		if(ds==null){
			return null;
		}
		LinkedHashMap<String,String> mapReturn=new LinkedHashMap<String,String>();
		try {
			for (int i = 0; i < ds.size(); i++) {
				mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
			}
			return mapReturn;
		} catch (AppException e) {
			// Both branches report through the handler before rethrowing; an AppException
			// contributes its client description, and any other failure its message.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
		}
	}

	/**
	 * "1:Yes,2:No" gives {1=Yes, 2=No}. The -1 limit keeps empty parts, so "3:" maps 3 to "". Each
	 * entry needs a colon, and a repeated key keeps its first position but takes the later value.
	 */
	protected LinkedHashMap<?, ?> getDataSourceByArrayCode() throws JspException {
		LinkedHashMap<String,String> mapReturn=new LinkedHashMap<String,String>();
		String[] dataSource=arrayCode.split(",");
		if(dataSource==null){
			return null;
		}
		for (int i = 0; i < dataSource.length; i++) {
			String[] data=dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}
		return mapReturn;
	}

	/**
	 * Never returns null: without both names, or without the request attribute, the result is an
	 * empty map.
	 */
	protected LinkedHashMap<?, LinkedHashMap<?, ?>> getCascadeCodeMap() throws AppException{
		LinkedHashMap<String,LinkedHashMap<?,?>> cascadeCodeMap = new LinkedHashMap<String, LinkedHashMap<?,?>>();
		if (cascadeDependOnTagName == null || cascadeDependOnTagName.equals("")
				|| cascadeDataSource == null || cascadeDataSource.equals("")) {
			return cascadeCodeMap;
		}
		// Read from request scope only. When both names are set, a missing attribute gives an empty
		// map, and every value must be a LinkedHashMap.
		DataObject cascadeDO = (DataObject)(pageContext.getRequest().getAttribute(cascadeDataSource));
		if (cascadeDO == null)
			return cascadeCodeMap;
	    Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
	    while(cascadeKeys.hasNext()){
	       // Keys must be Strings.
	       String curCascadeKey = (String)cascadeKeys.next();
		   LinkedHashMap<?,?> subCodeMap = (LinkedHashMap<?,?>)cascadeDO.get(curCascadeKey);
		   cascadeCodeMap.put(curCascadeKey, subCodeMap);
	    }
	   return cascadeCodeMap;
	}

	/**
	 * MGridDropdownTagImpl overrides this with its own field.
	 */
	public void setCodeMap(LinkedHashMap<?,?> codeMap) {
		this.codeMap = codeMap;
	}

	public void setCascadeCodeMap(LinkedHashMap<?,?> cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
	}

	/**
	 * 文字对齐方式。
	 */
	public void setAlign(String align) {
		// Writes the same field as setBodyAlign.
		this.bodyAlign = align;
	}
	
	/**
	 * 是否必填
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * 是否隐藏
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * 是否只读
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	/**
	 * 组件显示宽度。
	 */
	public void setWidth(String width) {
		this.width = width;
	}
	
	/**
	 * 是否固定显示宽度。
	 */
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
	
	/**
	 * 组件的onclick事件。
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	
	/**
	 * 组件的ondblclick事件。
	 */
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}
	/**
	 * 组件的onkeydown事件。
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}
	/**
	 * 组件内容更改后处理事件。
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	
	/**
	 * 批量设置后处理事件。
	 */
	public void setActionAfterBatchSet(String actionAfterBatchSet) {
		this.actionAfterBatchSet = actionAfterBatchSet;
	}
	
	/**
	 * 组件的onblur事件。
	 */
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	
	/**
	 * 组件的onfocus事件。
	 */
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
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

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}
	
	/**
	 * Writes the same field as setAlign, so both tag attributes set the body alignment.
	 */
	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique) {
		this.bodyOblique = bodyOblique;
	}
	/**
	 * 是否批量设值
	 */
	public void setBatchSet(boolean batchSet) {
		this.batchSet = batchSet;
	}
	
}
