/*
 * Tag handler for a multi-select dropdown form field. doStartTag resolves the option map from
 * exactly one source: a code table, a DataStore found in page scope, or an inline array string. It
 * rejects more than 100 options and also loads any cascade sub-maps from a request attribute.
 * doEndTag copies every attribute and the resolved maps into a new MUIMultiDropdownTagImpl, sets
 * its border and 40px box height, and adds it to the enclosing tag. It then resets all fields to
 * their declared defaults, so a pooled handler starts clean for the next use.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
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

public class MUIMultiDropdownTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;

	/** 【可选属性】WEB前端元素的name；默认为空；可设置范围：字符串； */
	private String name = null;

	/** WEB前端HTML元素的id，是WEB页面的唯一的标识；默认为空；可设置范围：字符串； */
	private String domID = null;

	/** 【必填属性】标签说明，作为标签的第一列展示。可设置范围：字符串； */
	private String labelValue = null;

	/** 【可选属性】元素值；默认为空。可设置范围：字符串； */
	private String value = null;

	/** 【可选属性】元素底边是否有线；默认为true。可设置范围：true/false； */
	private boolean border = true;

	/** 【可选属性】是否隐藏；默认为false。可设置范围：true/false； */
	private boolean hidden = false;

	/** 【可选属性】是否必填项；默认为false。可设置范围：true/false； */
	private boolean required = false;

	/** 【可选属性】输入框是否只读，不允许输入；默认为false。可设置范围：true/false； */
	private boolean readonly = false;

	/** 【可选属性】提示文字。默认为空 */
	private String invalidMessage = null;

	private String backgroundColor = null;

	/** 【可选属性】默认提示文字。默认为空 */
	private String placeholder = null;

	/** 【可选属性】数据获取来源于常量表，可以自定义一个唯一key */
	private String code = null;
	/** 【可选属性】数据获取来源于页面作用域中的DataStore */
	private String dsCode = null;
	/** 【可选属性】过滤code常量表中数据，获取特定开头数据 */
	private String prefix = null;
	/** 【可选属性】数组类型下拉框 */
	private String arrayCode = null;
	/** 【可选属性】下拉框绑定的数据源 */
	private LinkedHashMap codeMap = null;

	/** 【可选属性】<b>级联下拉框</b>：触发级联动作需要依赖的其它WEB标签的name */
	private String cascadeDependOnTagName = null;

	/** 【可选属性】<b>级联下拉框</b>：级联下拉选项映射数据源在跳转页面的name值 */
	private String cascadeDataSource = null;

	/** 【可选属性】<b>级联下拉框</b>：级联下拉选项码表 */
	private LinkedHashMap cascadeCodeMap = null;

	/** 【可选属性】onchange事件；确保当WEB前端元素的值发生了改变，需要触发此方法中的表达式；默认为无；可设置范围：字符串； */
	private String onchange = null;

	/**
	 * Created in doStartTag and cleared in release; addChild and getChildren delegate to it, so
	 * body tags can only attach while it exists.
	 */
	private MUIMultiDropdownTagImpl impl = null;

	public MUIMultiDropdownTag() {
		this.backgroundColor = null;
		this.placeholder = null;
		this.onchange = null;

		this.cascadeDependOnTagName = null;
		this.cascadeDataSource = null;
		this.cascadeCodeMap = null;
		this.code = null;
		this.dsCode = null;
		this.prefix = null;
		this.arrayCode = null;
		this.codeMap = null;
		this.impl = null;
	}

	public int doStartTag() throws JspException {
		// An explicit domID is kept; otherwise a unique generated id is used.
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_msingledropdown_"+ StringUtil.getUUID();
		impl = new MUIMultiDropdownTagImpl();

		// The sources are tried in order code, then dsCode, then arrayCode; the first non-empty
		// attribute wins and the others are ignored.
		try {
			if (this.code != null && !"".equals(this.code)) {
				codeMap = this.getDataSourceByCode();
			} else if (this.dsCode != null && !"".equals(this.dsCode)) {
				codeMap = this.getDataSourceByDsCode();
			} else if (this.arrayCode != null && !"".equals(this.arrayCode)) {
				codeMap = this.getDataSourceByArrayCode();
			}
			// A null map skips the limit check. That happens when there is no source, an unknown
			// code without a prefix, or a DataStore that is missing from scope.
			if (codeMap != null) {
				if (codeMap.size() > 100) {
					throw new AppException("下拉框【" + this.name + "】选项个数超过"+ 100 + "条，请检查！");
				}
			}

			// This always yields a map, empty when no cascade is configured, so the element never
			// receives a null cascade map.
			this.cascadeCodeMap = getCascadeCodeMap();

		} catch (Exception e) {
			// The error is passed to the page's exception handling first, and the tag then fails
			// with the original message appended.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}

		// The label text is resolved through LabelValueUtil after the data sources, and the
		// resolved text is what the element receives.
		this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		return EVAL_BODY_INCLUDE;
	}

	
	public int doEndTag() throws JspException {

		impl.setName(this.name);
		impl.setDomID(this.domID);
		impl.setLabelValue(this.labelValue);
		impl.setValue(this.value);
		impl.setBorder(this.border);
		impl.setOnchange(onchange);
		impl.setHidden(this.hidden);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setInvalidMessage(this.invalidMessage);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setPlaceholder(this.placeholder);

		impl.setArrayCode(this.arrayCode);
		impl.setCode(this.code);
		impl.setDsCode(this.dsCode);
		impl.setPrefix(this.prefix);
		impl.setCodeMap(this.codeMap);
		
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCascadeCodeMap(cascadeCodeMap);

		// The bottom border width follows the border flag: 1px when set, 0 otherwise.
		if (this.border) {
			impl.setBorderBottom(1);
		} else {
			impl.setBorderBottom(0);
		}
		// Fixed field height used by the form layout for this widget.
		impl.setBoxHeight(40);

		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Reset happens after the element is attached, because the element now owns the copied
		// values and maps.
		release();
		return super.doEndTag();
	}

	public void release() {
		super.release();
		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.value = null;
		this.border = true;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.placeholder = null;

		this.cascadeDependOnTagName = null;
		this.cascadeDataSource = null;
		this.cascadeCodeMap = null;
		this.code = null;
		this.dsCode = null;
		this.prefix = null;
		this.arrayCode = null;
		this.codeMap = null;
		this.onchange = null;

		this.impl = null;
	}

	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap list = new LinkedHashMap();
		list = (LinkedHashMap) ApplicationUtil.getCode(code);

		// A comma-separated prefix keeps only entries whose key starts with one of the prefixes.
		// With prefix "01,02", keys "0101" and "0203" stay and "0301" is dropped. A key matching
		// several prefixes is put again under the same key, so it appears once.
		if (prefix != null && !"".equalsIgnoreCase(prefix)) {
			String[] prefixs = prefix.split(",");
			LinkedHashMap listRe = new LinkedHashMap();
			if (list != null) {
				listRe = new LinkedHashMap();
				// The key and value iterators advance together. This pairs correctly because a
				// LinkedHashMap's keySet and values both follow insertion order.
				for (Iterator itKey = list.keySet().iterator(), itValue = list.values().iterator(); itKey.hasNext();) {
					String key = (String) itKey.next();
					Object obj = itValue.next();
					for (int i = 0; i < prefixs.length; i++) {
						if (key.startsWith(prefixs[i])) {
							listRe.put(key, obj);
						}
					}
				}
			} else {
				// When a prefix is given, a missing code table yields an empty map rather than
				// null.
				listRe = new LinkedHashMap();
			}
			return listRe;
		} else {
			// Without a prefix the table is returned as is, including null when the code is
			// unknown.
			return list;
		}
	}

	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		// findAttribute searches the page, request, session and application scopes in turn. If no
		// DataStore is found, codeMap stays null.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if (ds == null) {
			return null;
		}
		LinkedHashMap mapReturn = new LinkedHashMap();
		try {
			for (int i = 0; i < ds.size(); i++) {
				// Each row's "value" column becomes the key and its "content" column the displayed
				// text. A repeated value overwrites the text but keeps its first position.
				mapReturn.put(ds.getString(i, "value"), ds.getString(i,	"content"));
			}
			return mapReturn;
		} catch (AppException e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常"+ e.getClientDesc());
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("关闭数据库连接时出现异常"+ e.getMessage());
		}
	}

	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			return null;
		}
		for (int i = 0; i < dataSource.length; i++) {
			// "1:Yes,2:No" yields {1=Yes, 2=No}. The -1 limit keeps an empty text, so "3:" maps 3
			// to "".
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}
		return mapReturn;
	}

	/**
	 * 解析级联下拉框数据源数据为二维map
	 * 
	 * @return LinkedHashMap
	 * @throws AppException
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException {
		// Returns an empty map unless both cascadeDependOnTagName and cascadeDataSource are set and the request attribute exists.
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();

		if (cascadeDependOnTagName == null || cascadeDependOnTagName.equals("") || cascadeDataSource == null
				|| cascadeDataSource.equals("")) {
			
			return cascadeCodeMap;
		}
		DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
		if (cascadeDO == null)
			return cascadeCodeMap;
		// Each entry maps a value of the depended-on field to its own option map. Every sub-map
		// gets the same 100-option limit, and null sub-maps are stored as null.
		for (Iterator<?> cascadeKeys = cascadeDO.keySet().iterator(); cascadeKeys.hasNext();) {
			String curCascadeKey = (String) cascadeKeys.next();
			LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
			if (subCodeMap != null) {
				if (subCodeMap.size() > 100) {
					throw new AppException("级联下拉框【" + this.name + "】选项个数超过" + 100 + "条，请检查！");
				}
			}
			cascadeCodeMap.put(curCascadeKey, subCodeMap);
		}
		return cascadeCodeMap;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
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

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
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

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	/**
	 * Only valid between doStartTag and release, while impl is non-null.
	 */
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

}
