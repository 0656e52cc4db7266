/*
 * Defines a JSP body tag that turns attribute values into a dropdown column model for a mobile
 * list view and hands it to the enclosing tag. doStartTag gives the element a generated DOM id,
 * creates a new MUIListDropdownTagImpl and builds the option map from at most one of three
 * sources: a system code, a DataStore found in the page context, or an inline "value:text" list.
 * doEndTag checks the style keywords, copies every attribute onto the impl, adds the impl to the
 * parent tag and resets the fields. Nested tags reach the same impl through addChild and
 * getChildren.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 列表视图中的下拉选择控件，面向移动端开发。
 */
public class MUIListDropdownTag extends BodyTagSupport implements MUISTagI
{
	private static final long	serialVersionUID		= 1L;
	/**
	 * Numeric font sizes that doEndTag passes to the impl as finalFontSize for the keywords small,
	 * medium and large; any other keyword makes doEndTag throw.
	 */
	private final int			SMALL_FONTSIZE			= 12;
	private final int			MEDIUM_FONTSIZE			= 14;
	private final int			LARGE_FONTSIZE			= 16;

	/**
	 * Numeric line heights that doEndTag passes to the impl as finalLineHeight for the keywords
	 * normal (30) and tight (20).
	 */
	private final int			NORMAL_LIENHEIGHT		= 30;
	private final int			TIGHT_LINGHEIGHT		= 20;

	private String				name					= null;// 列表视图中控件的名称，用于服务器交互传值

	private boolean				hidden;													// 该列数据在列表中是否是隐藏的列

	private boolean				required;												// 是否必填

	private String				labelValue;

	private String				widthScale;

	// 3个选项：值必须为“small”或“medium”或“large”
	private String				fontSize;												// 字体的大小

	private String				fontColor;												// 字体的颜色，如“red”

	private boolean				fontBold;												// 字体是否为加粗字体

	private boolean				fontOblique;											// 字体是否为倾斜字体

	private boolean				fontUnderline;											// 字体是否为下划线字体

	// 3个选项：值必须为“left”或“right”或“center”
	private String				align;													// 该列数据在列表中的对齐方式，默认居左

	private String				lineHeight;											// 每行文字的行高

	/**
	 * Defaults to 1 in the constructor and in release.
	 */
	private int					maxRowspan;											// 设置这一列数据最多占几行

	private String				onclick;												// 点击事件

	private String				onchange;
	private String				code;
	private String				prefix;
	private String				dsCode;
	private String				arrayCode;

	/**
	 * Dropdown options as option key to display text, in insertion order; doStartTag fills it and
	 * doEndTag passes it to the impl unchanged. It stays null when no source attribute is set, or
	 * when the dsCode attribute names nothing in scope.
	 */
	protected LinkedHashMap<?, ?>	codeMap;

	private String				domID					= null;									// DOM元素ID

	/**
	 * A new instance is made in each doStartTag, so nested tags can add children before doEndTag
	 * fills in the attributes and gives the impl to the parent.
	 */
	private MUIListDropdownTagImpl	impl;

	/**
	 * These defaults match those set in release, so a new handler and a reused one start from the
	 * same state.
	 */
	public MUIListDropdownTag()
	{
		hidden = false;
		fontSize = "medium";
		fontColor = null;
		fontBold = false;
		fontOblique = false;
		fontUnderline = false;
		align = "left";
		lineHeight = "normal";
		maxRowspan = 1;
		onclick = null;
		onchange = null;
		labelValue = null;
		widthScale = null;
		required = false;
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		codeMap = null;
	}

	@Override
	public int doStartTag() throws JspException
	{
		// The id gets a fresh UUID on every use; a tag with no name, or an empty one, takes the
		// same id as its name.
		domID = "mui_listdropdown_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		impl = new MUIListDropdownTagImpl();
		try
		{
			// Only the first non-empty source is used, in the order code, dsCode, arrayCode; for
			// example, if both code and arrayCode are set, arrayCode is ignored.
			if (code != null && !"".equals(code))// 如果设置了系统代码
			{
				codeMap = getDataSourceByCode();
			}
			else if (dsCode != null && !"".equals(dsCode))// 如果设置了DataStore
			{
				codeMap = getDataSourceByDsCode();
			}
			else if (arrayCode != null && !"".equals(arrayCode))// 如果设置了Array
			{
				codeMap = getDataSourceByArrayCode();
			}

			return EVAL_BODY_BUFFERED;
		}
		catch (Exception e)
		{
			// Any failure while loading options is passed to the framework handler first, then
			// rethrown as a JspException with the cause's message appended.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}
	}

	@Override
	public int doEndTag() throws JspException
	{
		// The keyword is matched without regard to case, and the raw string is still passed to the
		// impl through setFontSize. Validation happens before the impl is added to the parent, so
		// a bad value stops the tag without registering a column.
		if (fontSize.equalsIgnoreCase("small"))
		{
			impl.setFinalFontSize(SMALL_FONTSIZE);
		}
		else if (fontSize.equalsIgnoreCase("medium"))
		{
			impl.setFinalFontSize(MEDIUM_FONTSIZE);
		}
		else if (fontSize.equalsIgnoreCase("large"))
		{
			impl.setFinalFontSize(LARGE_FONTSIZE);
		}
		else
		{
			throw new JspException("ListDropdown标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		}

		if (lineHeight.equalsIgnoreCase("normal"))
		{
			impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
		}
		else if (lineHeight.equalsIgnoreCase("tight"))
		{
			impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
		}
		else
		{
			throw new JspException("ListDropdown标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
		}

		// The align value is only checked here; the string is passed to the impl as given, in its
		// original case.
		if (!(align.equalsIgnoreCase("left") || align.equalsIgnoreCase("right") || align.equalsIgnoreCase("center")))
			throw new JspException("ListDropdown标签属性【textAlign】所配置的属性值只能为《left / right / center》,请检查！");
		
		
		impl.setDomID(domID);
		// The name is lowercased for the impl; for example, "UserSex" becomes "usersex". A name
		// generated from domID is lowercased in the same way.
		impl.setName(name.toLowerCase());
		impl.setLabelValue(labelValue);
		impl.setWidthScale(widthScale);
		impl.setHidden(hidden);
		impl.setRequired(required);
		impl.setOnclick(onclick);
		impl.setOnchange(onchange);
		impl.setLineHeight(lineHeight);
		impl.setMaxRowspan(maxRowspan);
		impl.setFontSize(fontSize);
		impl.setFontBold(fontBold);
		impl.setFontColor(fontColor);
		impl.setFontOblique(fontOblique);
		impl.setFontUnderline(fontUnderline);
		impl.setAlign(align);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setArrayCode(arrayCode);
		impl.setPrefix(prefix);
		impl.setCodeMap(codeMap);
		// 默认配置
		impl.setPaddingLeft(3);
		impl.setPaddingRight(3);
		impl.setTagType(1);
		impl.setWidthMode(2);
		impl.setHeightMode(1);

		// The enclosing tag must implement MUISTagI, or the cast fails. A tag with no parent at
		// all gets the explicit error below.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

		parent.addChild(impl);

		// The container may reuse this handler, so the attributes are reset to their defaults once
		// the impl has been handed off.
		release();
		return EVAL_PAGE;
	}

	protected LinkedHashMap<?, ?> getDataSourceByCode()
	{
		LinkedHashMap<String, String> list = null;

		// The result of getCode is cast to a map of String keys. Without a prefix it is returned
		// as is, and may then be null.
		list = (LinkedHashMap) ApplicationUtil.getCode(code);

		if (prefix == null || "".equalsIgnoreCase(prefix))// 如果没有设置prefix
		{
			return list;
		}

		// The prefix is a comma-separated list, and a key is kept if it starts with any entry. For
		// example, keys A01, B02 and C03 with the prefix "A,B" give A01 and B02, in their original
		// order.
		String[] prefixs = prefix.split(",");
		LinkedHashMap<String, Object> listRe = new LinkedHashMap<String, Object>();
		if (list != null)
		{
			listRe = new LinkedHashMap<String, Object>();
			Iterator<String> itKey = list.keySet().iterator();
			Iterator<String> itValue = list.values().iterator();
			while (itKey.hasNext())
			{
				String key = itKey.next();
				Object obj = itValue.next();
				// A key that matches several prefixes is put more than once with the same value,
				// which still leaves a single entry.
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
			listRe = new LinkedHashMap<String, Object>();
		}
		return listRe;
	}

	protected LinkedHashMap<?, ?> getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches the page, request, session and application scopes in that order.
		// If nothing is found, the method returns null and the dropdown has no options.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if (ds == null)
			return null;
		LinkedHashMap<String, String> mapReturn = new LinkedHashMap<String, String>();
		try
		{
			// Each row's "value" column becomes the option key and its "content" column the label.
			// A repeated value overwrites the earlier label but keeps the position where that key
			// first appeared.
			for (int i = 0; i < ds.size(); i++)
			{
				mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
			}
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

		return mapReturn;
	}

	protected LinkedHashMap<?, ?> getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap<String, String> mapReturn = new LinkedHashMap<String, String>();

		// The expected form is comma-separated key:text pairs. For example, "1:Male,2:Female"
		// gives {1=Male, 2=Female}.
		String dataSource[] = arrayCode.split(",");

		if (dataSource == null)
		{
			return null;
		}

		for (int i = 0; i < dataSource.length; i++)
		{
			// The limit of -1 keeps an empty text after the colon, so "3:" maps key "3" to "". In
			// "a:b:c", only "b" is used as the text.
			String data[] = dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}

		return mapReturn;
	}

	@Override
	public void release()
	{
		// Called at the end of doEndTag as well as by the container. It resets every field except
		// impl, which the next doStartTag replaces.
		super.release();
		name = null;
		domID = null;
		hidden = false;
		fontSize = "medium";
		fontColor = null;
		fontBold = false;
		fontOblique = false;
		fontUnderline = false;
		align = "left";
		lineHeight = "normal";
		maxRowspan = 1;
		onclick = null;
		onchange = null;
		labelValue = null;
		widthScale = null;
		required = false;
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		codeMap = null;
	}

	// 下列方法供标签属性自动设置使用，请勿随意修改方法名字
	public void setName(String name)
	{
		this.name = name;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setLineHeight(String lineHeight)
	{
		this.lineHeight = lineHeight;
	}

	public void setMaxRowspan(int maxRowspan)
	{
		this.maxRowspan = maxRowspan;
	}

	public void setFontBold(boolean fontBold)
	{
		this.fontBold = fontBold;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setFontOblique(boolean fontOblique)
	{
		this.fontOblique = fontOblique;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setFontUnderline(boolean fontUnderline)
	{
		this.fontUnderline = fontUnderline;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode = arrayCode;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode = dsCode;
	}

	/**
	 * Nested child tags register their impls on this tag's current impl, so this only works
	 * between doStartTag and doEndTag.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
