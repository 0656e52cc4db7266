/*
 * Implements a JSP body tag for a multi-select widget. doStartTag fills the option map from a
 * dictionary code, from a DataStore found by name in the page scopes, or from an inline
 * "value:text" list. It also reads an optional cascade map from a request attribute and sets
 * colspan from whether there is a label. doEndTag copies the collected attributes onto a
 * MultiSelectTagImpl and computes a width scale from an enclosing FormTag, either the direct
 * parent or one reached through a CollapsibleBlockTag. It then hands the impl to the parent tag
 * and calls release. doStartTag must run before doEndTag, because the impl and the generated DOM
 * id are created there.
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

/**
 * Acts as a leaf in the STagI tree: it never accepts children and only contributes its own impl to
 * the parent.
 */
public class MultiSelectTag extends BodyTagSupport implements STagI
{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true and is passed to the impl as set; neither the constructor nor release assigns
	 * it.
	 */
	@BizSceneTagAttr
	private boolean border=true;
	/**
	 * Sets the same attribute defaults that release restores, so a new instance and a released one
	 * begin alike.
	 */
	public MultiSelectTag()
	{
		super();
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
		placeHolder=null;
		customVal=null;
	}
	
	/**
	 * Created fresh in every doStartTag and consumed in doEndTag; release sets it back to null.
	 */
	private MultiSelectTagImpl impl=null;
	@BizSceneTagAttr
	private String cascadeDependOnTagName;//设置级联控件所依赖的控件的name(不要写带点的那种，如taskList.taskType)
	@BizSceneTagAttr
	private String cascadeDataSource;//级联数据来源
	private LinkedHashMap cascadeCodeMap;//级联的子控件数据字典，键为级联值，值为对应的选项map
	
	@BizSceneTagAttr
	private String code;//当前多选框数据字典编号
	@BizSceneTagAttr
	private String dsCode;
	@BizSceneTagAttr
	private String prefix;//值的前缀范围，用逗号分隔
	@BizSceneTagAttr
	private String arrayCode;//多选框数据字典
	@BizSceneTagAttr
	private String onclick;// onclick事件
	@BizSceneTagAttr
	private String onkeydown;// onkeydown事件
	@BizSceneTagAttr
	private String onchange;// onchange事件
	@BizSceneTagAttr
	private String onblur;// onblur事件
	@BizSceneTagAttr
	private String onfocus;// onfocus事件
	@BizSceneTagAttr
	private String ondblclick;// ondblclick事件
	@BizSceneTagAttr
	private String value;// 多选框的值
	@BizSceneTagAttr
	private String labelValue;// 多选框label
	@BizSceneTagAttr
	private boolean hidden;// 是否隐藏
	@BizSceneTagAttr
	private boolean required;// 是否必输项
	@BizSceneTagAttr
	private boolean readonly;// 是否只读
	@BizSceneTagAttr
	private String align;// 对齐方式
	@BizSceneTagAttr
	private String fontColor;// 字体颜色
	@BizSceneTagAttr
	private boolean bold;// 是否变粗显示
	@BizSceneTagAttr
	private String backgroundColor;// 背景颜色
	@BizSceneTagAttr
	private boolean underline;// 是否加下划线显示
	@BizSceneTagAttr
	private boolean oblique;// 是否斜线显示
	/**
	 * Option map for the widget, filled in doStartTag by the code, dsCode or arrayCode lookup; it
	 * stays null when none of those attributes is set.
	 */
	private LinkedHashMap codeMap;
	@BizSceneTagAttr
	private boolean widthFixed;// 单元格宽度是否固定（单位为像素）
	@BizSceneTagAttr
	private int width;// 单元格宽度
	@BizSceneTagAttr
	private String title;// 悬停提示文本
	@BizSceneTagAttr
	private int colspan;// 跨越列数
	@BizSceneTagAttr
	private boolean nextTagFollowed;// 标签后面是否紧跟着一个新的标签
	@BizSceneTagAttr
	private String name;// 多选框name
	/**
	 * Built in doStartTag as a fixed prefix plus a UUID, so each rendering of the tag gets its own
	 * element id.
	 */
	private String domID=null;
	@BizSceneTagAttr
	private String invalideMessage;//无效提示信息
	@BizSceneTagAttr
	private String placeHolder;//默认文本
	@BizSceneTagAttr
	private String customVal;//客户标识

	/**
	 * Ignores children, since this widget has no nested tags.
	 */
	@Override
	public void addChild(SImpl impl) throws JspException
	{
		
	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			impl=new MultiSelectTagImpl();
			domID="__dw_sform_multiselect_"+StringUtil.getUUID();
			//判断客户是否允许自定义，是否指定数据字典值
			if(CustomApplicationUtil.isCustomValid())
			{
				// An explicit customVal attribute takes precedence; only when it is null or empty
				// does the value stored on the session user under "customVal" get used.
				if(customVal==null||"".equalsIgnoreCase(customVal))
				{
					HttpServletRequest request=(HttpServletRequest) pageContext.getRequest();
					CurrentUser user=SessionUtil.getUser(request);
					if(user!=null&&user.getValue("customVal")!=null&&!"".equalsIgnoreCase((String) user.getValue("customVal")))
					{
						customVal=(String) user.getValue("customVal");
					}
				}
			}
			try
			{
				// Precedence is code, then dsCode, then arrayCode; only the first non-null one is
				// consulted.
				if(code != null)
					codeMap=getDataSourceByCode();
				else if(dsCode != null)
					codeMap=getDataSourceByDsCode();
				else if(arrayCode != null)
					codeMap=getDataSourceByArrayCode();
			}
			catch (Exception e)
			{
				// The handler records the failure against the page before it is rethrown, and the
				// outer catch wraps it once more.
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}
			// Always assigned; it is an empty map when the cascade attributes are missing or the
			// request attribute is absent.
			cascadeCodeMap=getCascadeCodeMap();
			
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
				labelValue=LabelValueUtil.getLabelValue(labelValue);
			
			// Default width in cells: a widget without a label gets 1, and one with a label gets 2
			// (label cell plus content cell).
			if(colspan <= 0) //这里在后面进行判断和处理的原因是要考虑labelValue和hidden两个因素的影响
			{
				if(labelValue == null)
					colspan=1;
				else
					colspan=2;
			}
			// Only an explicit colspan of 1 can reach this with a label, because the default path
			// above already yields 2.
			if(labelValue != null && colspan <= 1)//若带label时候colspan小于2则会报错
				throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，"+
						                        		"当前colspan值为【"+colspan+"】,请检查!");
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
				labelValue=LabelValueUtil.getLabelValue(labelValue);
			
			// Done after the check so that a hidden widget with a label still passes validation
			// and then takes no cells.
			if(hidden)
				colspan=0;//隐藏后，colspan自动变为0
			// The tag body, if any, is written straight to the page.
			return super.EVAL_BODY_INCLUDE;
		}
		catch (Exception ex)
		{
			throw new JspException("doStartTag", ex);
		}
	}
	/**
	 * 取出所有级联选项，任一级联值对应的选项超过100条时报错
	 * @return 级联值到选项map的映射
	 * @throws AppException 选项个数超过100条时
	 */
	@SuppressWarnings("rawtypes")
	private LinkedHashMap getCascadeCodeMap() throws AppException
	{
		// A local map that shadows the field; doStartTag assigns the returned map to the field.
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if(cascadeDependOnTagName != null && !cascadeDependOnTagName.equals("") 
				&& cascadeDataSource != null && !cascadeDataSource.equals(""))
		{
			// Expects a DataObject whose keys are the values of the controlling widget and whose
			// values are LinkedHashMaps of options.
			DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
			if(cascadeDO == null)
				return cascadeCodeMap;
			Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
			String curCascadeKey = "";
			LinkedHashMap subCodeMap = null;
			while(cascadeKeys.hasNext())
			{
				curCascadeKey = (String) cascadeKeys.next();
				subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
				// The 100-option limit is checked per cascade key; a null option map passes the
				// check and is stored as null.
				if(subCodeMap != null && subCodeMap.size() > 100)
					throw new AppException("级联下拉框【"+name+"】选项个数超过"+100
														+"条，请检查！");
				cascadeCodeMap.put(curCascadeKey, subCodeMap);
			}
		}
		return cascadeCodeMap;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// Relies on the impl created in doStartTag; calling this without a prior doStartTag fails
		// on the null impl.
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
		impl.setInvalideMessage(invalideMessage);
		impl.setPlaceHolder(placeHolder);
		// The parent must implement STagI; any other enclosing tag fails on this cast.
		STagI parent = (STagI) getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		// A width scale is derived only for labelled widgets; every other case falls through to
		// the fixed default below.
		if(parent instanceof FormTag && labelValue != null)
		{
			if(!hidden)
			{
				String parentWidthScale = ((FormTag)parent).getWidthScale();//得到所有标签宽度和以及你labelValue的比例
				// The form scale must look like "label:content" with two integers; a missing colon
				// or a non-numeric part throws here.
				int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
				// Scales the row so the label keeps its share and the content takes the rest,
				// doubled to stay an integer. For a form scale of "1:2" and colspan 2: 3*2/2-1=2,
				// giving "2:4". With colspan 3: 3*3/2-1=3.5, giving "2:7".
				double contentScale = 1.0 * (parentLabelScale + parentContentScale) * colspan / 2 - parentLabelScale;
				impl.setWidthScale(parentLabelScale * 2 + ":" + (int)(contentScale * 2));
			}
			else
			{
				// A hidden widget takes the form's scale unchanged, since its colspan is 0.
				impl.setWidthScale(((FormTag)parent).getWidthScale());
			}
			// The impl also gets the form's own scale, alongside its adjusted one.
			impl.setFormWidthScale(((FormTag)parent).getWidthScale());
		}
		else if(parent instanceof CollapsibleBlockTag && labelValue != null)
		{
			// Only one level above the collapsible block is inspected; deeper nesting falls to the
			// default scale.
			STagI grandParent = (STagI) ((CollapsibleBlockTag)parent).getParent();
			if(grandParent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			if(grandParent instanceof FormTag)
			{
				if(!hidden)
				{
					String grandParentWidthScale = ((FormTag)grandParent).getWidthScale();//得到所有标签宽度和以及你labelValue的比例
					int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
					int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
					double contentScale = 1.0 * (grandParentLabelScale + grandParentContentScale) * colspan / 2 - grandParentLabelScale;
					impl.setWidthScale(grandParentLabelScale * 2 + ":" + (int)(contentScale * 2));
				}
				else
				{
					impl.setWidthScale(((FormTag)grandParent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag)grandParent).getWidthScale());
			}
			else
			{
				impl.setWidthScale("1:2");//这里出现这种情况的原因是，虽然最外层的标签是折叠标签，但是之前上层的标签不是FormTag，那么就会使用默认的WidthScale值
			}
		}
		else
		{
			// Default scale used when there is no label or the parent is neither a form nor a
			// collapsible block.
			impl.setWidthScale("1:2");
		}
		
		// attachBizSceneTagInfo reads this tag's fields, so it has to run before release clears
		// them.
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		
		// Resets the attributes so a pooled tag instance starts the next use from the defaults.
		release();
		return super.doEndTag();
	}

	@Override
	public void release()
	{
		// Clears the same fields the constructor sets, plus impl and domID; border and
		// invalideMessage keep their values.
		super.release();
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
		placeHolder=null;
		customVal=null;
		
	}

	/**
	 * Attribute setters are called by the JSP container before doStartTag.
	 */
	public void setBorder(boolean border)
	{
		this.border=border;
	}
	public void setCascadeDependOnTagName(String cascadeDependOnTagName)
	{
		this.cascadeDependOnTagName=cascadeDependOnTagName;
	}
	public void setCascadeDataSource(String cascadeDataSource)
	{
		this.cascadeDataSource=cascadeDataSource;
	}
	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap)
	{
		this.cascadeCodeMap=cascadeCodeMap;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LinkedHashMap getDataSourceByCode()
	{
		// Uses the per-customer dictionary when customer mode is on and a customVal is known;
		// otherwise it uses the shared dictionary.
		LinkedHashMap list = new LinkedHashMap();
		//判断客户代码是否为空，若为空取公共的，若不为空取这个客户的
		if(CustomApplicationUtil.isCustomValid()&&customVal!=null&&!"".equalsIgnoreCase(customVal))
		{
			list=(LinkedHashMap) CustomApplicationUtil.getCode(customVal,code);
			
		}
		else
			list=(LinkedHashMap) ApplicationUtil.getCode(code);
		
		// Keeps only entries whose key starts with one of the comma-separated prefixes. For prefix
		// "01,02", keys "0101" and "0203" stay and "0301" is dropped. A key that matches two
		// prefixes is put twice with the same value, so it still appears once.
		if (prefix != null && !"".equalsIgnoreCase(prefix))
		{
			String[] prefixs = prefix.split(",");
			LinkedHashMap listRe = new LinkedHashMap();
			//当没有数据的情况下，list可能为空
			if(list != null)
			{
				listRe = new LinkedHashMap();
				// Walks keys and values with parallel iterators; this relies on both views of the
				// map following the same order.
				Iterator itKey = list.keySet().iterator();
				Iterator itValue = list.values().iterator();
				while(itKey.hasNext())
				{	
					String key = (String) itKey.next();
					Object obj = itValue.next();
					for(int i = 0;i < prefixs.length;i++)
					{
						if(key.startsWith(prefixs[i]))
							listRe.put(key, obj);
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
		return list;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches page, request, session and application scope in turn; if nothing
		// is found, codeMap ends up null.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if (ds == null)
			return null;
		
		LinkedHashMap mapReturn = new LinkedHashMap();
		try
		{
			Object srcValue, srcContent;
			for (int i = 0; i < ds.size(); i++)
			{
				DataObject para = ds.get(i);
				srcValue = para.get("value");
				srcContent = para.get("content");
				// Only numbers and strings are accepted, and both columns are stored as strings. A
				// repeated value overwrites the earlier text but keeps its first position in the
				// map.
				if (!(srcValue instanceof Integer || srcValue instanceof Double || srcValue instanceof Long || 
						srcValue instanceof BigDecimal|| srcValue instanceof String))
				{
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
				}
				srcValue = srcValue.toString();
				if (!(srcContent instanceof Integer || srcContent instanceof Double || srcContent instanceof Long || 
						srcContent instanceof BigDecimal || srcContent instanceof String))
				{
					throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
				}
				srcContent = srcContent.toString();
				mapReturn.put(srcValue, srcContent);
			}
			return mapReturn;
		}
		catch (AppException e)
		{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
		}
		catch (Exception e)
		{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap mapReturn = new LinkedHashMap();
		
		// Parses entries like "1:Yes,2:No" into {"1"="Yes","2"="No"}. The -1 limit keeps an empty
		// text, so "3:" becomes "3"="". In "a:b:c" only "a"="b" is kept, and an entry with no
		// colon throws on data[1].
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null)
			return null;
		for (int i = 0; i < dataSource.length; i++)
		{
			String[] data = dataSource[i].split(":", -1);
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

	public void setAlign(String align)
	{
		this.align=align;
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
		this.domID=domID;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage=invalideMessage;
	}
	public void setPlaceHolder(String placeHolder)
	{
		this.placeHolder=placeHolder;
	}
	/**
	 * After doStartTag this may return the value taken from the session user rather than the one
	 * set on the tag.
	 */
	public String getCustomVal()
	{
		return customVal;
	}
	public void setCustomVal(String customVal)
	{
		this.customVal=customVal;
	}

}
