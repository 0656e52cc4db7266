/*
 * Renders a single-choice dropdown in a mobile form as a JSP custom tag. It collects the tag's
 * attributes, builds its option map and hands both to a MUISingleDropdownTagImpl, which the
 * enclosing tag receives. doStartTag creates the impl, fills in a name and DOM id when they are
 * missing, and loads options from at most one source: a code lookup through ApplicationUtil, a
 * DataStore found in the JSP scopes, or the arrayCode string. It also reads optional cascade
 * option maps from the request. While the body runs, nested tags attach children to the impl
 * through addChild. doEndTag then copies every field onto the impl, registers it with the parent
 * and resets the handler through release, so a reused instance starts from defaults.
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

public class MUISingleDropdownTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String domID = null;
	private String labelValue = null;
	private String value = null;
	private boolean border;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private String backgroundColor = null;
	private String invalidMessage = null;
	private String placeholder = null;
	private String onchange = null;
	private String code = null; // 优先于dsCode和arrayCode
	private String dsCode = null; // 用于从指定的DataStore里读取数据
	private String prefix = null; // 前缀值，多个值用逗号隔开
	private String arrayCode = null; // 逗号分隔的 值:文本 列表，如：1:男,2:女
	/**
	 * Option values mapped to display text, kept in insertion order so options render in source
	 * order; filled in doStartTag or supplied directly through setCodeMap.
	 */
	private LinkedHashMap codeMap = null;
	private String cascadeDependOnTagName = null;// 依赖的级联上级下拉框的name
	private String cascadeDataSource = null; // request里级联数据对象的属性名
	private LinkedHashMap cascadeCodeMap = null; // request里
													// 返回的当前级联下拉框的数据
	private MUISingleDropdownTagImpl impl = null;

	/**
	 * Sets border on and clears every option and cascade field, matching what release restores
	 * later.
	 */
	public MUISingleDropdownTag() {
		super();
		border = true;
		onchange = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
		code = null;
		dsCode = null; // 用于从指定的DataStore里读取数据
		prefix = null; // 前缀值，多个值用逗号隔开
		arrayCode = null;
		codeMap = null;
		impl = null;
	}

	public int doStartTag() throws JspException {
		// Unless one was set through setDomID, a new UUID on every start gives each rendered
		// instance its own DOM id, even when the handler object is reused.
		if (domID == null || "".equals(domID))
			domID = "__dw_mui_mform_msingledropdown_" + StringUtil.getUUID();
		// The impl has to exist before the body is evaluated, because nested tags call addChild,
		// which delegates to it.
		impl = new MUISingleDropdownTagImpl();
		if (null == this.name || this.name.equals("")) { // 没有设置名称，系统为自动生成一个，防止HTML页面出现错误
			// An unnamed dropdown therefore submits under its generated DOM id.
			this.name = this.domID;
		}
		try {
			// Precedence is code, then dsCode, then arrayCode, and an empty string counts as
			// unset; if none is given, codeMap keeps whatever setCodeMap supplied.
			if (code != null && !"".equals(code)) {
				codeMap = getDataSourceByCode();// 从后台获得数据集
			} else if (dsCode != null && !"".equals(dsCode)) {
				codeMap = getDataSourceByDsCode();
			} else if (arrayCode != null && !"".equals(arrayCode)) {
				codeMap = getDataSourceByArrayCode();
			}
			// The limit is checked after prefix filtering: 100 options pass, while 101 raise an
			// AppException that the catch below reports and rethrows.
			if (codeMap != null && codeMap.size() > 100) {
				throw new AppException("下拉框【" + name + "】选项个数超过" + 100 + "条，请检查！");
			}
			// Runs after the option check, so an oversized main list fails first; the cascade maps
			// have their own size check inside.
			cascadeCodeMap = getCascadeCodeMap();
		} catch (Exception e) {
			// Every failure in this block, the size checks included, is first handed to
			// JspExceptionHandler with the page context and then rethrown as a JspException
			// carrying the original message.
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}
		this.labelValue = LabelValueUtil.getLabelValue(labelValue);
		// The body is written straight to the output, and nested tags run now, before doEndTag.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// All attributes must be copied onto the impl before release below clears the fields;
		// releasing earlier would hand the impl nulls.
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
		impl.setArrayCode(arrayCode);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setPrefix(prefix);
		impl.setCodeMap(codeMap);
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCascadeCodeMap(cascadeCodeMap);
		// The bottom border width follows the border flag, 1 or 0, and the box height is fixed at
		// 40 for every dropdown.
		if (this.border) {
			impl.setBorderBottom(1);
		} else {
			impl.setBorderBottom(0);
		}
		impl.setBoxHeight(40);

		// The enclosing tag must implement MUISTagI; if there is no enclosing tag, the page is
		// rejected with the missing-body-tag message.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// After this call the parent holds the only reference to the impl, because release drops
		// this handler's copy.
		parent.addChild(impl);
		this.release();
		return super.doEndTag();
	}

	/**
	 * Restores every attribute field to its default; doEndTag calls it too, which is why the next
	 * use of a pooled handler generates a fresh DOM id.
	 */
	public void release() {
		super.release();
		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.value = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.placeholder = null;
		this.border = true;
		onchange = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
		code = null;
		dsCode = null; // 用于从指定的DataStore里读取数据
		prefix = null; // 前缀值，多个值用逗号隔开
		arrayCode = null;
		codeMap = null;
		this.impl = null;
	}

	/**
	 * Fetches the map registered under code. With a non-empty prefix list it keeps only the keys
	 * that start with any listed prefix, in their original order: prefix "10,20" over keys 101,
	 * 205, 310 keeps 101 and 205. Without a prefix, the fetched map is returned as is, even if it
	 * is null.
	 */
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap list = new LinkedHashMap();
		list = (LinkedHashMap) ApplicationUtil.getCode(code);
		if (prefix != null && !"".equalsIgnoreCase(prefix)) {
			String[] prefixs = prefix.split(",");
			LinkedHashMap listRe = new LinkedHashMap();
			if (list != null) {
				listRe = new LinkedHashMap();
				Iterator itKey = list.keySet().iterator();
				Iterator itValue = list.values().iterator();
				while (itKey.hasNext()) {
					// Keys must be Strings, and the value iterator is advanced in step with the
					// key iterator so each key stays paired with its own value.
					String key = (String) itKey.next();
					Object obj = itValue.next();
					for (int i = 0; i < prefixs.length; i++) {
						if (key.startsWith(prefixs[i])) {
							// A key that matches two prefixes is put twice with the same value,
							// which still leaves a single entry.
							listRe.put(key, obj);
						}
					}
				}
				return listRe;
			} else {
				// With a prefix set but no fetched map, an empty map is returned instead of null.
				return listRe = new LinkedHashMap();
			}

		}

		return list;
	}

	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		// findAttribute searches the page, request, session and application scopes in that order;
		// when nothing is found, null is returned, codeMap stays null and the size check is
		// skipped.
		DataStore ds = (DataStore) this.pageContext.findAttribute(this.dsCode);
		if (ds == null)
			return null;
		LinkedHashMap mapReturn = new LinkedHashMap();
		try {
			for (int i = 0; i < ds.size(); i++) {
				// The "value" column becomes the key and the "content" column the text; a repeated
				// value keeps its first position but takes the later text.
				mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
			}
			return mapReturn;
		} catch (AppException e) {
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
		}
	}

	/**
	 * Parses "v:t" items separated by commas, so "1:A,2:B" gives {1=A, 2=B}. Each item needs at
	 * least one colon, only the first two parts are used, and items are not trimmed, so "1:A, 2:B"
	 * yields the key " 2".
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			return null;
		}
		for (int i = 0; i < dataSource.length; i++) {
			// The -1 limit keeps trailing empty parts, so "1:" becomes key "1" with empty text.
			String[] data = dataSource[i].split(":", -1);
			mapReturn.put(data[0], data[1]);
		}
		return mapReturn;
	}

	/**
	 * Returns an empty map, never null, when either cascade attribute is empty or the request holds
	 * no object under cascadeDataSource. Otherwise it
	 * copies each key and its option map from the request's DataObject. Each option map has the
	 * same 100-entry limit.
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException {
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if (cascadeDependOnTagName == null || cascadeDependOnTagName.equals(""))
			return cascadeCodeMap;
		if (cascadeDataSource == null || cascadeDataSource.equals(""))
			return cascadeCodeMap;
		// Only request scope is searched here, unlike the dsCode lookup, which searches every
		// scope.
		DataObject cascadeDO = (DataObject) this.pageContext.getRequest().getAttribute(cascadeDataSource);
		if (cascadeDO == null)
			return cascadeCodeMap;
		Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
		while (cascadeKeys.hasNext()) {
			String curCascadeKey = (String) cascadeKeys.next();
			// A null option map is stored under its key as is; only non-null maps are
			// size-checked.
			LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
			if (subCodeMap != null && subCodeMap.size() > 100) {
				throw new AppException("级联下拉框【" + name + "】选项个数超过" + 100 + "条，请检查！");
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
	 * Only valid between doStartTag and doEndTag, the only time impl is non-null.
	 */
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
}
