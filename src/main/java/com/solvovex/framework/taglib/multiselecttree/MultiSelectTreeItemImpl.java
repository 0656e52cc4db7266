/*
 * Stores one tree node: key, parent key, label, focus URL, checkbox value, script actions, icon
 * and read-only flag. MultiSelectTreeDS builds it through the five-argument constructor and reads
 * its getters when writing JSON. Callers change display details through the MultiSelectTreeItem
 * setters. Context menu entries build up in one semicolon-separated string.
 */
package com.solvovex.framework.taglib.multiselecttree;

import java.io.Serializable;

public class MultiSelectTreeItemImpl implements MultiSelectTreeItem, Serializable {
	/**
	 * 默认版本号
	 */
	private static final long serialVersionUID = 1L;
	private String nodeKey;// 树节点唯一标识
	private String onFocusUrl;// 树节点焦点动作
	private String nodelabel;// 树节点名称
	private String parentNodeKey;// 树节点父节点key
	private String checkBoxValue;// 树节点复选框的value值
	private String onFocusJsaction;// 树节点获取焦点后的js动作
	private String onClickJsaction;// 树节点获取点击后的js动作
	private String onContextMenuJsaction;// 右键菜单项
	private String iconId;// 节点图标
	private Boolean readonly;// 是否只读

	/**
	 * This constructor leaves readonly null, so getReadonly returns null rather than false until
	 * setReadonly is called.
	 */
	public MultiSelectTreeItemImpl() {
		super();
	}

	public MultiSelectTreeItemImpl(String nodeKey, String parentNodeKey, String nodeLabel,
			String onFocusUrl, String checkBoxValue) {
		super();
		this.nodeKey = nodeKey;
		this.parentNodeKey = parentNodeKey;
		this.nodelabel = nodeLabel;
		this.onFocusUrl = onFocusUrl;
		this.checkBoxValue = checkBoxValue;
		this.readonly = false;
	}

	@Override
	public void setOnClickJsaction(String onClickJsaction) {
		this.onClickJsaction = onClickJsaction;
	}

	@Override
	public void addContextMenuItem(String label, String action) {
		addContextMenuItem(label, action, null);
	}

	@Override
	public void addContextMenuItem(String label, String action, String icon) {
		// With label "Edit", action "doEdit()" and no icon the entry is "Edit:doEdit()". With icon
		// "pen" it is "Edit:doEdit():pen".
		String menu = label + ":" + action + (icon == null ? "" : (":" + icon));
		// Entries are joined with ";" in the order they are added, so a second entry gives
		// "Edit:doEdit();Del:doDel()". A null value and an empty value both count as no entries
		// yet.
		if (this.onContextMenuJsaction != null && !"".equals(this.onContextMenuJsaction)) {
			this.onContextMenuJsaction = this.onContextMenuJsaction + ";" + menu;
		} else {
			this.onContextMenuJsaction = menu;
		}
	}

	@Override
	public void addContextMenuSplitLine() {
		if (this.onContextMenuJsaction != null && !"".equals(this.onContextMenuJsaction)) {
			// A split line is stored as the bare token splitLine in the same list, so it keeps its
			// place between menu entries.
			this.onContextMenuJsaction = this.onContextMenuJsaction + ";splitLine";
		} else {
			this.onContextMenuJsaction = "splitLine";
		}
	}

	public String getNodeKey() {
		return nodeKey;
	}

	public String getParentNodeKey() {
		return parentNodeKey;
	}

	public String getOnFocusUrl() {
		return onFocusUrl;
	}

	public String getNodelabel() {
		return nodelabel;
	}

	public String getCheckBoxValue() {
		return checkBoxValue;
	}

	public String getOnFocusJsaction() {
		return onFocusJsaction;
	}

	public String getOnClickJsaction() {
		return onClickJsaction;
	}

	public String getOnContextMenuJsaction() {
		return onContextMenuJsaction;
	}

	@Override
	public void setOnfocusJsaction(String onFocusJsaction) {
		this.onFocusJsaction = onFocusJsaction;
	}

	public Boolean getReadonly() {
		return readonly;
	}

	@Override
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getIconId() {
		return iconId;
	}

	/**
	 * 设置图标名（图标定义在：treeMenuIcon.less）
	 * @param iconId
	 */
	@Override
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
