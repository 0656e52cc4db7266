/*
 * A JSP body tag that builds a checkbox-list widget and hands it to its enclosing page tag.
 * Attribute setters fill the fields. doStartTag creates a fresh MCheckboxListTagImpl and a unique
 * DOM id, loads the option map from one of three sources, and fixes the colspan and label.
 * doEndTag copies every field into the impl, registers it with the parent MTagI, and resets the
 * fields through release. Nested tags reach the impl through addChild and getChildren, so those
 * calls work only between doStartTag and doEndTag.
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

public class MCheckboxListTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID=1L;
	//checkbox标签每行显示checkbox条数，默认为一行
	private int countPerRow=1;
	/**
	 * Replaced in every doStartTag with a prefix plus a UUID, so each rendering gets its own DOM
	 * id even when the container reuses this tag instance; a value given through setDomID is
	 * overwritten.
	 */
	private String domID;

	//标签对象
	private MCheckboxListTagImpl impl=null;

	//数据源：code、dsCode、arrayCode只使用一个，如果配置了多个，按照顺序进行选择；prefix用于过滤code取到的数据
	private String code=null;
	private String dsCode=null;
	private String prefix=null;
	private String arrayCode=null;

	//标签的事件属性，这里先初始化为null
	private String onclick=null;
	private String onkeydown=null;
	private String onchange=null;
	private String onblur=null;
	private String onfocus=null;
	private String ondblclick=null;
	private String value=null;
	private String labelValue=null;

	private String invalidMessage;

	//标签的一些控制属性，只有是否隐藏，是否只读，是否是必填项，字体颜色，背景颜色，是否加粗等设定项
	private boolean hidden=false ;
	private boolean required=false ;
	private boolean readonly=false ;

	private String fontColor=null;
	private boolean bold=false;
	private String backgroundColor=null;
	private boolean underline=false;
	private boolean oblique=false;

	//标签所使用的数据源，LinkedHashMap需要和标签的数据源相对应
	private LinkedHashMap codeMap=null;

	//标签的页面整体布局属性，只有是否像大纲一样固定宽度属性，宽度是什么。是否需要像大纲一样共用一个标题头，标题是什么，需要公用项占据的位置等属性
	private boolean widthFixed=false;
	private int width=0;
	private String title=null;
	/**
	 * Any value from setColspan is overwritten in doStartTag: 2 normally, 0 when hidden.
	 */
	private int colspan=0;
	private boolean nextTagFollowed=false;
	private String name=null;

	public MCheckboxListTag()
	{
		super();
		this.hidden=false ;
		this.required=false ;
		this.readonly=false ;
		this.bold=false;
		this.underline=false;
		this.oblique=false;
		this.codeMap=null;
		this.widthFixed=false;
		this.width=0;
		this.title=null;
		this.colspan=0;
		this.nextTagFollowed=false;
		this.name=null;
		domID=null;
		this.invalidMessage=null;
	}

	public int doStartTag() throws JspException
	{
		domID="__dw_mform_mcheckboxlist_"+StringUtil.getUUID();
		//实例化标签对象
		this.impl=new MCheckboxListTagImpl();

		//选择要采用的数据源进行初始化
		try
		{
			// Source precedence is code, then dsCode, then arrayCode; with both code and arrayCode
			// set, only code is read.
			if(this.code!=null)
			{
				this.codeMap=getDataSourceByCode();
			}else if(this.dsCode!=null)
			{
				this.codeMap=getDataSourceByDsCode();
			}else if(this.arrayCode!=null)
			{
				this.codeMap=getDataSourceByArrayCode();
			}
		} catch (Exception e)
		{
			// The handler is given the page context before the failure is rethrown as a
			// JspException carrying the original message.
			JspExceptionHandler.HandleJspException(pageContext,e);
			throw new JspException("解析标签时出现异常"+e.getMessage());
		}
		
		// Assigned after the attributes are set, so it always wins over setColspan.
		this.colspan = 2;
		if (hidden)
			this.colspan = 0;
		// The label text passed to the impl is the result of LabelValueUtil.getLabelValue, not the
		// raw attribute.
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		// The body is evaluated, so nested tags can call addChild here, which forwards to the impl
		// created above.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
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
		impl.setCountPerRow(countPerRow);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		
		impl.setInvalidMessage(invalidMessage);

	        // An enclosing tag that is not an MTagI fails this cast with ClassCastException; with
	        // no enclosing tag at all, getParent gives null and the JspException below is thrown.
	        MTagI parent = (MTagI)getParent();
	        if(parent == null)
	        {
	            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
	        }
	        parent.addChild(impl);
	       
	        // release sets impl to null, so addChild and getChildren must not be reached after
	        // this point.
	        this.release();
		return super.doEndTag();
	}
	
	public void release()
	{
		super.release();
		countPerRow=1;
		impl=null;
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
		this.labelValue=null;
		this.fontColor=null;
		this.backgroundColor=null;
		this.hidden=false;
		this.required=false;
		this.readonly=false;
		this.bold=false;
		this.underline=false;
		this.oblique=false;
		this.codeMap=null;
		this.widthFixed=false;
		this.width=0;
		this.title=null;
		this.colspan=0;
		this.nextTagFollowed=false;
		this.name=null;
		this.domID=null;
		this.invalidMessage=null;
	}
	
	public void setCountPerRow(int countPerRow)
	{
		this.countPerRow=countPerRow;
	}

	/**
	 * 如果配置了code属性，进行固定值数据源取数据，并按prefix对取到的数据进行过滤
	 */
	private LinkedHashMap getDataSourceByCode()
	{
		//按code取代码表数据
		LinkedHashMap list=new LinkedHashMap();
		// The result of ApplicationUtil.getCode is cast to LinkedHashMap and replaces the empty
		// map created on the previous line.
		list=(LinkedHashMap) ApplicationUtil.getCode(this.code);

		// Filtering happens only for a non-null, non-empty prefix; otherwise the looked-up map is
		// returned as is, which may be null.
		if(this.prefix !=null&&!"".equalsIgnoreCase(this.prefix))
		{
			// Prefixes are comma-separated. With prefix "01,02" and keys "0101", "0203" and
			// "0301", only "0101" and "0203" are kept.
			String prefixs[]=this.prefix.split(",");
			LinkedHashMap listRe=new LinkedHashMap();
			if(list!=null)
			{
				listRe=new LinkedHashMap();
				// Keys and values are walked in step; this pairs correctly because a LinkedHashMap
				// returns both views in the same insertion order. Keys are cast to String.
				Iterator itKey=list.keySet().iterator();
				Iterator itValue=list.values().iterator();
				while(itKey.hasNext())
				{
					String key=(String)itKey.next();
					Object obj=itValue.next();
					for(int i=0;i<prefixs.length;i++)
					{
						// A key matching several prefixes is put again with the same value; the
						// map keeps one entry, and its insertion order stays unchanged.
						if(key.startsWith(prefixs[i]))
						{
							listRe.put(key, obj);
						}
					}
				}
				return listRe;
			}
			else
			{
				// With a prefix set but no map found, an empty map is returned, whereas without a
				// prefix the null passes straight through.
				listRe=new LinkedHashMap();
				return listRe;
			}
		}
		return list;
	}

	/**
	 * 如果配置了dsCode属性，进行动态值数据源取数据
	 * @throws JspException
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches page, request, session and application scope in that order; the
		// attribute found must be a DataStore.
		DataStore ds=(DataStore) this.pageContext.findAttribute(this.dsCode);

		if(ds==null)
		{
			return null;
		}

		LinkedHashMap mapReturn = new LinkedHashMap();
		try
		{
			for(int i=0;i<ds.size();i++)
			{
				// Each row's "value" column becomes the key and its "content" column the label. A
				// repeated value overwrites the earlier label but keeps the earlier position.
				mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
			}
			return mapReturn;
		}catch (AppException e)
		{
			// The message for AppException uses getClientDesc rather than getMessage.
			JspExceptionHandler.HandleJspException(pageContext,e);
			throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
		}catch (Exception e)
		{
			JspExceptionHandler.HandleJspException(pageContext,e);
			throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
		}
	}

	/**
	 * 算法入口为数组静态数据源取数据
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap mapReturn = new LinkedHashMap();
		// The format is comma-separated "value:label" pairs; for example "1:Yes,0:No" gives
		// {"1"="Yes", "0"="No"} in that order.
		String[] dataSource=this.arrayCode.split(",");
		if(dataSource==null)
			return null;

		for(int i=0;i<dataSource.length;i++)
		{
			// A limit of -1 keeps trailing empty strings, so "1:" yields the label "". In "a:b:c"
			// only "b" is used as the label.
			String[] data=dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}

		return mapReturn;
	}

	public void setCode(String code)
	{
		this.code=code;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode=dsCode;
	}

	public void setPrefix(String prefix)
	{
		this.prefix=prefix;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode=arrayCode;
	}

	public void setOnclick(String onclick)
	{
		this.onclick=onclick;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown=onkeydown;
	}

	public void setOnchange(String onchange)
	{
		this.onchange=onchange;
	}

	public void setOnblur(String onblur)
	{
		this.onblur=onblur;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus=onfocus;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick=ondblclick;
	}

	public void setValue(String value)
	{
		this.value=value;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue=labelValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}

	public void setRequired(boolean required)
	{
		this.required=required;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly=readonly;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor=fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold=bold;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor=backgroundColor;
	}

	public void setUnderline(boolean underline)
	{
		this.underline=underline;
	}

	public void setOblique(boolean oblique)
	{
		this.oblique=oblique;
	}

	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap=codeMap;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed=widthFixed;
	}

	public void setWidth(int width)
	{
		this.width=width;
	}

	public void setTitle(String title)
	{
		this.title=title;
	}

	public void setColspan(int colspan)
	{
		this.colspan=colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed=nextTagFollowed;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage=invalidMessage;
	}
	
	/**
	 * Children are forwarded to the impl from doStartTag, so they end up inside this widget.
	 */
	public void addChild(MImpl impl) throws JspException
	{        
        this.impl.addChild(impl);
	}
	
	/**
	 * Returns the impl's list, which is valid only while the impl exists.
	 */
	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
