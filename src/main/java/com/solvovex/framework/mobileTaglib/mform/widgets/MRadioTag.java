/*
 * Handles a JSP tag that describes a group of radio buttons on a mobile form. The container first
 * calls the setters with the tag's attributes. doStartTag then gives the widget a fresh DOM id,
 * creates an MRadioTagImpl and builds codeMap, the ordered key-to-label options, from the first of
 * code, dsCode or arrayCode that is set. The body is included as is. doEndTag copies every
 * collected attribute onto the impl, passes it to the enclosing tag through addChild, and calls
 * release so the same handler can serve the next tag.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MRadioTag extends BodyTagSupport implements MTagI
{
	/**
	 * Sets the same defaults that release restores; countPerRow and domID take theirs from their
	 * declarations.
	 */
	public MRadioTag()
	{
		impl = null;
		code = null;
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
		fontColor=null;
		backgroundColor=null;
		hidden=false;
		required=false;
		readonly=false;
		bold=false;
	    underline=false;
	    oblique=false;
	    codeMap = null;
	    widthFixed=false;
	    width=0;
	    title=null;
	    colspan=0;
	    nextTagFollowed=false;
	    name=null;
		invalidMessage=null;
	}

	public int doStartTag() throws JspException
	{
		// A new UUID suffix on each tag keeps DOM ids distinct even when several radio groups
		// share a page.
		domID = "__dw_mform_radio_"+StringUtil.getUUID();
		impl = new MRadioTagImpl();
		try{
			// Only one source is used, checked in the order code, then dsCode, then arrayCode. If
			// none is set, codeMap keeps whatever setCodeMap gave it.
			if(this.code!=null)
			{
				codeMap = getDataSourceByCode();
			}
			else if(this.dsCode!=null)
			{
				codeMap = getDataSourceByDsCode();
			}
			else if(this.arrayCode!=null)
			{
				codeMap = getDataSourceByArrayCode();
			}
		}catch(Exception e)
		{
			// JspExceptions raised inside getDataSourceByDsCode are caught here as well, so they
			// are passed to the handler a second time and wrapped in a new JspException.
			JspExceptionHandler.HandleJspException(pageContext,e);
			throw new JspException("解析标签时出现异常"+e.getMessage());
		}
	  	// colspan is always recomputed here, so a value given through setColspan has no effect: it
	  	// is 2 for a visible widget and 0 when hidden.
	  	colspan = 2;
	  	if(hidden)
	  	{
	  		colspan = 0;
	  	}
	  	labelValue = LabelValueUtil.getLabelValue(labelValue);
	    // EVAL_BODY_INCLUDE writes the body straight to the page output without buffering it.
	    return BodyTagSupport.EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspException
	{
		// Every attribute is handed to the impl before release, further down, resets the fields to
		// their defaults.
		impl.setArrayCode(arrayCode);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setCode(code);
		impl.setColspan(colspan);
		impl.setDsCode(dsCode);
		impl.setFontColor(fontColor);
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
		impl.setCountPerRow(this.countPerRow);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		impl.setInvalidMessage(invalidMessage);
		// The enclosing tag must implement MTagI, because getParent's result is cast to it. A tag
		// with no enclosing tag fails with the JspException below.
		MTagI parent = (MTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		// Calling release here resets every attribute right after use, so a reused handler
		// instance starts from the defaults rather than from this tag's values.
		this.release();
		return super.doEndTag();
	}
	public void	release()									//释放标签处理器资源
	{
	    	super.release();
	    	// countPerRow returns to its declared default of 1, not 0.
	    	this.countPerRow = 1;
			domID = null;
			impl = null;
			code = null;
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
			fontColor=null;
			backgroundColor=null;
			hidden=false;
			required=false;
			readonly=false;
			bold=false;
		    underline=false;
		    oblique=false;
		    codeMap = null;
		    widthFixed=false;
		    width=0;
		    title=null;
		    colspan=0;
		    nextTagFollowed=false;
		    name=null;
			invalidMessage=null;
	}
	public void setCountPerRow(int countPerRow)
	{
		this.countPerRow = countPerRow;
	}
	/**
	 * 按代码表取数据；设置了prefix时，只保留key以其中任一前缀开头的项
	 * @return LinkedHashMap 代码表数据
	 */
	private LinkedHashMap getDataSourceByCode()
	{
		LinkedHashMap list = new LinkedHashMap();
		// Without a prefix, the map from ApplicationUtil.getCode is returned as is, and it can be
		// null.
		list = (LinkedHashMap)ApplicationUtil.getCode(code);
		if (prefix != null && !"".equalsIgnoreCase(prefix))
		{
			//实现根据前缀进行过滤
			String[] prefixs = prefix.split(",");
			// Example: prefix "01,02" with keys "011", "021" and "031" keeps "011" and "021" in
			// their original order. If no key matches, the result is an empty map.
			LinkedHashMap listRe = new LinkedHashMap();
			if (list != null)
			{
				listRe = new LinkedHashMap();
				// Keys and values are walked with two iterators in step. This relies on a
				// LinkedHashMap's keySet and values views iterating in the same insertion order.
				Iterator itKey = list.keySet().iterator();
				Iterator itValue = list.values().iterator();
				while (itKey.hasNext())
				{
					String key = (String) itKey.next();
					Object obj = itValue.next();
					// A key that matches more than one prefix is put again with the same value,
					// which leaves the map unchanged.
					for (int i = 0; i < prefixs.length; i++)
					{
						if (key.startsWith(prefixs[i]))
							listRe.put(key, obj);
					}
				}
				return listRe;
			}else{
				// When the code table is missing, a prefix filter yields an empty map instead of
				// null.
				listRe = new LinkedHashMap();
				return listRe;
			}
		}else{
			return list;
		}
	}
	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches the page, request, session and application scopes in that order.
		DataStore ds = (DataStore)pageContext.findAttribute(dsCode);
		// A missing DataStore gives a null codeMap rather than an error.
		if (ds == null)
			return null;
		LinkedHashMap mapReturn = new LinkedHashMap();
    	try	{
			for (int i = 0; i < ds.size(); i++)
			{
				// Each row's value column becomes the key and its content column the label. If two
				// rows share a value, the later label replaces the earlier one, but the key keeps
				// its first position.
				mapReturn.put(ds.getString(i, "value"),ds.getString(i, "content"));
			}
			return mapReturn;
		}	catch (AppException e)	{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
		}	catch (Exception e)	{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
		}
	}
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap mapReturn = new LinkedHashMap();
		// The expected format is key:label pairs separated by commas, for example "1:Yes,2:No".
		String[] dataSource = this.arrayCode.split(",");
		if(dataSource==null)
		{
			return null;
		}
		for(int i=0;i<dataSource.length;i++)
		{
			// The limit of -1 keeps trailing empty strings, so "3:" gives key "3" with an empty
			// label. "a:b:c" keeps only "a" and "b". An entry with no colon makes data[1] throw,
			// and doStartTag turns that into a JspException.
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0],data[1]);
		}
		return mapReturn;
	}
	/**
	 * This tag has no child widgets, so added children are ignored and getChildren returns null.
	 */
	public void addChild(final MImpl impl)	throws JspException
	{
	}
	public List<MImpl> getChildren() throws JspException
	{
		  return null;
	}
	public void setCode(String code)					//设置属性
	{
		this.code = code;
	}
	public void setDsCode(String dsCode)					//设置属性
	{
		this.dsCode = dsCode;
	}
	public void setPrefix(String prefix)					//设置属性
	{
		this.prefix = prefix;
	}
	public void setArrayCode(String arrayCode)					//设置属性
	{
		this.arrayCode = arrayCode;
	}
	public void setOnclick(String onclick)					//设置属性
	{
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown)					//设置属性
	{
		this.onkeydown = onkeydown;
	}
	public void setOnchange(String onchange)					//设置属性
	{
		this.onchange = onchange;
	}
	public void setOnblur(String onblur)					//设置属性
	{
		this.onblur = onblur;
	}
	public void setOnfocus(String onfocus)					//设置属性
	{
		this.onfocus = onfocus;
	}
	public void setOndblclick(String ondblclick)					//设置属性
	{
		this.ondblclick = ondblclick;
	}
	public void setValue(String value)					//设置属性
	{
		this.value = value;
	}
	public void setLabelValue(String labelValue)					//设置属性
	{
		this.labelValue = labelValue;
	}
	public void setHidden(boolean hidden)					//设置属性
	{
		this.hidden = hidden;
	}
	public void setRequired(boolean required)					//设置属性
	{
		this.required = required;
	}
	public void setReadonly(boolean readonly)					//设置属性
	{
		this.readonly = readonly;
	}
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
	public void setBold(boolean bold)
	{
		this.bold = bold;
	}
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}
	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}
	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap = codeMap;
	}
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}
	public void setWidth(int width)
	{
		this.width = width;
	}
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
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	private MRadioTagImpl impl;
	private String code;
	private String dsCode;
	private String prefix;
	private String arrayCode;
	private	String	onclick;
	private	String	onkeydown;
	private	String	onchange;
	private	String	onblur;
	private	String	onfocus;
	private	String	ondblclick;
	private	String	value;
	private	String	labelValue;
	private String fontColor;
	private boolean bold;
	private String backgroundColor;
    private boolean underline;
    private	boolean oblique;
    private	boolean hidden;
    private	boolean required;
    private	boolean readonly;
    /**
     * Option keys mapped to labels, in display order; filled in doStartTag or by setCodeMap.
     */
    private	LinkedHashMap codeMap;
    private	boolean widthFixed;
    private	int width;
    private	String title;
    private	int colspan;
    private	boolean nextTagFollowed;
    private	String name;
    private	String domID = null;	//元件的domID
    private String	invalidMessage;
    private int countPerRow=1;	//一行可以包括的RADIO数目

	private static final long serialVersionUID = 1L;
}
