/*
 * Builds a single-choice radio form element from JSP attributes and an option map, then passes
 * both to a new MUIRadioTagImpl. doStartTag creates the impl and a UUID-based DOM id, loads the
 * options from code, dsCode or arrayCode in that priority, and translates labelValue. doEndTag
 * validates valueLayout and copies every attribute and the option map to the impl. It also sets a
 * bottom border of 1 or 0 from border and registers the impl with the enclosing MUISTagI parent.
 * release then restores the constructor defaults so a pooled handler can be reused.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 提供用户做单值选取的控件，数据可以从后台加载
 */
public class MUIRadioTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1;

	/**
	 * 字段名称
	 */
	private String name;
	/**
	 * 值，单值
	 */
	private String value;
	/**
	 * 标签
	 */
	private String labelValue;
	/**
	 * 是否显示下边框
	 */
	private boolean border;
	/**
	 * 是否隐藏
	 */
	private boolean hidden;
	/**
	 * 背景色
	 */
	private String backgroundColor;
	/**
	 * 是否只读
	 */
	private boolean readonly;
	/**
	 * 不能为空
	 */
	private boolean required;
	/**
	 * 值变化处理
	 */
	private String onchange;
	/**
	 * 非法时提示
	 */
	private String invalidMessage;
	/**
	 * 关联的codeid
	 */
	private String code;
	/**
	 * 第二种格式的关联code
	 */
	private String dsCode;
	/**
	 * 第三种格式的关联code
	 */
	private String arrayCode;
	/**
	 * 前缀
	 */
	private String prefix;
	/**
	 * 显示方式
	 */
	private String valueLayout;

	private String domID = null;
	/**
	 * 每个标签对应的实现
	 */
	private MUIRadioTagImpl impl = null;
	/**
	 * Options as value-to-display entries in insertion order. It stays null when none of code,
	 * dsCode or arrayCode is set, or when the chosen source yields null.
	 */
	private LinkedHashMap codeMap;

	public MUIRadioTag()
	{
		this.name = null;
		this.value = null;
		this.labelValue = null;
		this.border = true;
		this.hidden = false;
		this.backgroundColor = null;
		this.readonly = false;
		this.required = false;
		this.onchange = null;
		this.invalidMessage = null;
		this.code = null;
		this.dsCode = null;
		this.arrayCode = null;
		this.prefix = null;
		// The default auto is one of the only two values doEndTag accepts.
		this.valueLayout = "auto";
	}

	public int doStartTag() throws JspException
	{
		// 生成domID
		this.domID = "__dw_mui_mform_radio_" + StringUtil.getUUID();
		this.impl = new MUIRadioTagImpl();

		try
		{
			// Only the first non-null source is used, so when both code and dsCode are set, dsCode
			// is ignored.
			if (this.code != null)
			{
				codeMap = getDataSourceByCode();
			}
			else
				if (this.dsCode != null)
				{
					codeMap = getDataSourceByDsCode();
				}
				else
					if (this.arrayCode != null)
					{
						codeMap = getDataSourceByArrayCode();
					}
		}
		catch (Exception e)
		{
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}

		//对标签进行国际化翻译
		labelValue = LabelValueUtil.getLabelValue(labelValue);

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{

		// Matching is exact and case-sensitive, so a value such as Single fails the tag.
		if (!valueLayout.equals("auto") && !valueLayout.equals("single"))
		{
			throw new JspException("MUIRadio标签属性【valueLayout】只能取值（auto 或  single），请检查！");
		}
		// 标签解析结束时，设置impl的所有属性值(即标签的所有属性值)
		impl.setName(this.name);
		impl.setValue(this.value);
		impl.setLabelValue(this.labelValue);
		impl.setBorder(this.border);
		impl.setHidden(this.hidden);
		impl.setBackgroundColor(backgroundColor);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setOnchange(this.onchange);
		impl.setInvalidMessage(this.invalidMessage);
		impl.setCode(this.code);
		impl.setDsCode(this.dsCode);
		impl.setArrayCode(this.arrayCode);
		impl.setPrefix(this.prefix);
		impl.setValueLayout(valueLayout);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		// Besides being passed through setBorder above, the border attribute becomes a bottom
		// border width of 1 when true and 0 when false.
		if (border)
		{
			impl.setBorderBottom(1);
		}
		else
		{
			impl.setBorderBottom(0);
		}

		// 将impl添加到其前导标签（即父标签）的子标签List中
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		// 释放该标签的资源，以便它能用于后续新标签实例
		release();
		return super.doEndTag();
	}

	@Override
	public void release()
	{
		super.release();
		domID = null;
		impl = null;
		codeMap = null;

		this.name = null;
		this.value = null;
		this.labelValue = null;
		this.border = true;
		this.hidden = false;
		this.backgroundColor = null;
		this.readonly = false;
		this.required = false;
		this.onchange = null;
		this.invalidMessage = null;
		this.code = null;
		this.dsCode = null;
		this.arrayCode = null;
		this.prefix = null;
		this.valueLayout = "auto";
	}

	/**
	 * Loads the code table through ApplicationUtil.getCode. When prefix is a non-empty
	 * comma-separated list, it keeps only entries whose key starts with one of the listed
	 * prefixes, in table order. For example, prefix 01,02 with keys 011, 021 and 031 keeps 011 and
	 * 021. A key matching two prefixes is put twice under the same key and stays a single entry. A
	 * null table gives null when no prefix is set and an empty map when one is.
	 */
	private LinkedHashMap getDataSourceByCode()
	{

		LinkedHashMap list = new LinkedHashMap();

		list = (LinkedHashMap) ApplicationUtil.getCode(code);
		if (prefix == null || "".equalsIgnoreCase(prefix))
		{
			return list;
		}

		String[] prefixs = prefix.split(",");
		LinkedHashMap listRe = new LinkedHashMap();
		if (list != null)
		{

			listRe = new LinkedHashMap();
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
	 * Looks up a DataStore by name in any scope through findAttribute, and returns null if there
	 * is none. Otherwise it maps each row's value column to its content column in row order. A
	 * later duplicate value overwrites the earlier content but keeps the first position.
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{

		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if (ds == null)
			return null;

		LinkedHashMap mapReturn = new LinkedHashMap();

		try
		{
			for (int i = 0; i < ds.size(); i++)
			{
				mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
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

	/**
	 * Parses arrayCode of the form key:content,key:content into an ordered map. For example,
	 * odd:Odd,even:Even gives odd mapped to Odd and even mapped to Even. The -1 limit keeps a
	 * trailing empty part, so a: maps a to an empty string.
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null)
			return null;

		for (int i = 0; i < dataSource.length; i++)
		{ // key=odd,content=奇数
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}

		return mapReturn;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode = dsCode;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode = arrayCode;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setValueLayout(String valueLayout)
	{
		this.valueLayout = valueLayout;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
	}

	/**
	 * Children go into the impl created in doStartTag, so this only works while the tag is open.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		// 该方法将在子标签init()时被调用，获取当前标签实现的所有子标签实现
		// 故无需返回当前标签的所有子标签
		return this.impl.getChildren();
	}
}
