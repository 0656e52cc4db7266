/*
 * Implements a JSP body tag for a mobile-form dropdown. Setters collect the attributes, and
 * doStartTag builds the option map from one source: a dictionary code, a DataStore found by name,
 * or an inline list. doStartTag also reads a cascade map from a request attribute. doEndTag copies
 * every attribute and both maps into the MDropdownTagImpl made at start, hands it to the enclosing
 * MTagI parent and then resets every field, so a reused instance starts from its defaults. The
 * option list and each cascade sub-list are capped at 100 entries.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MDropdownTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private boolean border = true;
	/**
	 * Created in doStartTag and filled in doEndTag; release nulls it, so doEndTag relies on
	 * doStartTag having run for the same element.
	 */
	private MDropdownTagImpl impl = null; // 本标签实现类的引用

	/**
	 * Generated from a UUID on each doStartTag, so two dropdowns on one page do not share a DOM
	 * id.
	 */
	private String domID = null; // 控件在DOM中的ID
	/**
	 * getCascadeCodeMap reads the request only when both this name and cascadeDataSource are
	 * non-empty.
	 */
	private String cascadeDependOnTagName = null;
	private String cascadeDataSource = null;
	/**
	 * Maps each cascade key to its own option map; after doStartTag it is an empty map rather than
	 * null when no cascade applies.
	 */
	private LinkedHashMap cascadeCodeMap = null;

	// 标签属性定义开始
	private String code = null; // 字典代码
	private String dsCode = null; // 数据源名称
	private String prefix = null; // 字典代码前缀
	private String arrayCode = null;
	private String onclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String ondblclick = null;
	private String value = null;
	private String labelValue = null;
	private String align = null;
	private String fontColor = null;
	private String backgroundColor = null;
	private boolean hidden = false;
	private boolean required = false;/*是否必输控件*/
	private boolean readonly = false;
	private boolean bold = false;
	private boolean underline = false;
	private boolean oblique = false;
	/**
	 * Filled in doStartTag from the first non-empty attribute among code, dsCode and arrayCode;
	 * stays null when all three are empty.
	 */
	private LinkedHashMap codeMap = null;
	private boolean widthFixed = false;
	private int width = 0;
	private String title = null;
	/**
	 * Any value passed to setColspan is replaced in doStartTag by 2, or by 0 when hidden.
	 */
	private int colspan = 0;
	private boolean nextTagFollowed = false;/*当前标签后续标签是否与当前标签位于同一行内。*/
	private String name = null; // 控件名称
	private String invalidMessage=null;

	// 标签属性定义结束

	/**
	 * 标准的构造函数
	 */
	public MDropdownTag()
	{
		super();
		// These defaults match the state release leaves, and border keeps its initializer value
		// true.
		impl = null;
		domID = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
		code = null; // 字典代码
		dsCode = null; // 数据源名称
		prefix = null; // 字典代码前缀
		arrayCode = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		value = null;
		labelValue = null;
		align = null;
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
		name = null; // 控件名称
		invalidMessage=null;
	}

	/**
	 * 标签的开始处理
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			impl = new MDropdownTagImpl();
			domID = "__dw_mform_mdropdown_" + StringUtil.getUUID();
			
			try
			{
				// Priority is code, then dsCode, then arrayCode, so once code is set the other two
				// sources are ignored.
				if (null != code && !"".equals(code))
				{
					codeMap = getDataSourceByCode();
				}
				else if (null != dsCode && !"".equals(dsCode))
				{
					codeMap = getDataSourceByDsCode();
				}
				else if (null != arrayCode && !"".equals(arrayCode))
				{
					codeMap = getDataSourceByArrayCode();
				}

				// Applies to whichever source filled codeMap: 100 entries pass, 101 left after
				// prefix filtering stop the tag.
				if ( codeMap!=null && codeMap.size() > 100 ) {
					throw new AppException("下拉框【"+name+"】选项个数超过"+100+"条，请检查！");
				}

				// Runs after the size check, so an oversized main list stops the tag before the
				// cascade source is read.
				cascadeCodeMap = getCascadeCodeMap();
			}
			catch (Exception ex)
			{
				JspExceptionHandler.HandleJspException(this.pageContext, ex);
				throw new JspException("解析标签时出现异常" + ex.getMessage());
			}
			
			// A visible dropdown takes two layout columns and a hidden one takes none.
			colspan = 2;
			if (hidden) colspan = 0;
			labelValue = LabelValueUtil.getLabelValue(labelValue);
			
		}
		catch (Exception ex)
		{
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}
		return (EVAL_BODY_INCLUDE);
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// 初始化本标签实现类的实例，并把标签的全部属性赋值
			impl.setAlign(align);
			// Every attribute, the generated domID and both maps go to the impl; a new attribute
			// must be copied here and also reset in release.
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
			impl.setInvalidMessage(invalidMessage);
			// The parent must implement MTagI; any other parent type raises ClassCastException,
			// which the catch below reports and wraps.
			MTagI parent = (MTagI) getParent();
			if (null == parent)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			// From here on the parent holds the impl, and the tag keeps no reference to it after
			// release.
			parent.addChild(impl);
			// 处理完成后释放一些资源
			release();
			// release must stay after addChild because it nulls impl, and before this return so a
			// pooled instance is reused with its defaults.
			return super.doEndTag();
		}
		catch (Exception ex)
		{
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Returns an empty map, never null, when either cascade attribute is empty or the request
	 * holds nothing under cascadeDataSource. Otherwise each key of that DataObject must be a
	 * String and each value a LinkedHashMap or null. Entries are copied in iteration order, and a
	 * sub-map over 100 entries throws AppException. Example: {A -> 3 options, B -> 120 options}
	 * fails on B.
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException {
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if(null == cascadeDependOnTagName || cascadeDependOnTagName.equals(""))
			return cascadeCodeMap;
		if(null == cascadeDataSource || cascadeDataSource.equals(""))
			return cascadeCodeMap;
		
		DataObject cascadeDO = (DataObject)pageContext.getRequest().getAttribute(cascadeDataSource);
		if(null == cascadeDO)
			return cascadeCodeMap;
		Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
		while(cascadeKeys.hasNext()){
			String curCascadeKey = (String)cascadeKeys.next();
			LinkedHashMap subCodeMap = (LinkedHashMap)cascadeDO.get(curCascadeKey);
			if ( null!=subCodeMap && subCodeMap.size() > 100 ) {
				throw new AppException("级联下拉框【"+name+"】选项个数超过"+100+"条，请检查！");
			}
			cascadeCodeMap.put(curCascadeKey, subCodeMap);
		}
		return cascadeCodeMap;
	}
	// 处理完成后释放一些资源
	public void release()
	{
		// Resets every field, including border back to true; doEndTag calls this itself once the
		// impl has been handed to the parent.
		super.release();
		border = true;

		impl = null;
		domID = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;

		code = null; // 字典代码
		dsCode = null; // 数据源名称
		prefix = null; // 字典代码前缀
		arrayCode = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		value = null;
		labelValue = null;
		align = null;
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
		name = null; // 控件名称
		invalidMessage=null;

	}
	public void setBorder(boolean border)
	{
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

	/**
	 * 根据属性prefix、code去字典表中取值
	 * 
	 * @return LinkedHashMap
	 */
	private LinkedHashMap getDataSourceByCode()
	{
		// With an empty prefix the dictionary map is returned as is, even when null. Otherwise
		// prefix is split on commas, and only keys starting with at least one piece are kept, in
		// dictionary order. A key that matches several pieces is stored once. Example: prefix
		// "01,02" over keys 011, 021 and 031 keeps 011 and 021. A null dictionary map gives an
		// empty map.
		LinkedHashMap list = new LinkedHashMap();
		list = (LinkedHashMap) ApplicationUtil.getCode(code);

		if (null == prefix || "".equalsIgnoreCase(prefix))
			return list;

		String[] prefixs = prefix.split(",");
		LinkedHashMap listRe = new LinkedHashMap();
		if (null != list)
		{
			listRe = new LinkedHashMap();
			// Keys and values are walked in step; both views of one LinkedHashMap follow the same
			// order, so each key is paired with its own value.
			Iterator itKey = list.keySet().iterator();
			Iterator itValue = list.values().iterator();

			while (itKey.hasNext())
			{
				String key = (String) itKey.next();
				Object obj = itValue.next();
				for (int i = 0; i < prefixs.length; i++)
				{
					if (key.startsWith(prefixs[i]))
					{
						listRe.put(key, obj);
					}
				}
			}
			return listRe;
		}
		else
		{
			listRe = new LinkedHashMap();
			return listRe;
		}
	}

	/** 
	 * 通过获取Datastore中的数据获取选项列表，目录必须是 1.字段中有一个叫value的字段作id，另一个叫content的字段作显示内容
	 * @return LinkedHashMap
	 * @throws JspException
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches the page, request, session and application scopes in turn; with
		// no match the method returns null and codeMap stays null.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if(ds==null) return null;
		LinkedHashMap mapReturn=new LinkedHashMap();
		try
		{
	
		// Each row needs value and content columns; a repeated value keeps its first position but
		// takes the content of its last row.
		for(int i=0;i<ds.size();i++){
			mapReturn.put(ds.getString(i, "value"),ds.getString(i,"content"));
		}
		return mapReturn;
		}		
		catch (AppException ex)
		{
			JspExceptionHandler.HandleJspException(this.pageContext, ex);
			throw new JspException("标签在从后台取数据时出现异常" + ex.getClientDesc());
		}
		catch (Exception ex2)
		{
			JspExceptionHandler.HandleJspException(this.pageContext, ex2);
			throw new JspException("关闭数据库连接时出现异常" + ex2.getMessage());
		}
	}

	/**
	 * 通过页面输入参数给出下拉框列表，需输入每个下拉选项的值及名称 eg:p-1:2,p-2:2
	 * 
	 * @return Map
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		// Example: "p-1:2,p-2:2" gives {p-1=2, p-2=2}. Splitting with limit -1 keeps an empty
		// label for "a:", only the first two parts are used, so "a:b:c" maps a to b, and a
		// repeated value keeps its last label.
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (null == dataSource)
			return null;
		for (int i = 0; i < dataSource.length; i++)
		{
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}
		return mapReturn;
	}

	/**
	 * 设置字典表的编号
	 * 
	 * @param code
	 *            字典表的编号
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode = dsCode;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode = arrayCode;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	/**
	 * 是否隐藏
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * 是否只读
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	/**
	 * 设置控件内容的对齐方式
	 * 
	 * @param align
	 *            left，center，right
	 */
	public void setAlign(String align)
	{
		this.align = align;
	}

	/**
	 * 设置字体颜色,内容设置形如：#ff0000
	 * 
	 * @param fontColor
	 */
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	/**
	 * 设置字体是否加粗
	 * 
	 * @param bold
	 */
	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	/**
	 * 设置控件的背景颜色,设置形如：#ff0000
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 设置字体是否有下划线
	 * 
	 * @param underline
	 */
	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}

	/**
	 * 设置字体是否为斜体
	 * 
	 * @param oblique
	 */
	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}

	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap = codeMap;
	}

	/**
	 * 设置控件的宽度是否固定
	 * 
	 * @param widthFixed
	 */
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	/**
	 * 设置控件的宽度
	 * 
	 * @param width
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * 设置控件的title属性，即鼠标悬停效果
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}
	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage=invalidMessage;
	}

	/**
	 * The dropdown takes no child elements: any child passed here is dropped, and getChildren
	 * returns null.
	 */
	@Override
	public void addChild(MImpl impl) throws JspException {
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return null;
	}

}
