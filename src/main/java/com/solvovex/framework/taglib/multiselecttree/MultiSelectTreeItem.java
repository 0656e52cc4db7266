package com.solvovex.framework.taglib.multiselecttree;

/**
 * Returned by MultiSelectTreeDS.addItem. Key, parent, label, focus URL and checkbox value are
 * fixed at creation; only the options below can be set afterwards.
 */
public interface MultiSelectTreeItem {

	/**
	 * 设置图标的样式（图标三种状态使用同一个样式）
	 * @param iconId
	 */
	void setIconId(String iconId);

	/**
	 * 设置鼠标获取焦点时执行的js动作
	 * @param onfocusJsaction
	 */
	void setOnfocusJsaction(String onfocusJsaction);

	/**
	 * 设置鼠标点击时执行的js动作
	 * @param onClickJsaction
	 */
	void setOnClickJsaction(String onClickJsaction);

	/**
	 * 增加右键弹出菜单（没图标）
	 * @param label
	 * @param action
	 */
	void addContextMenuItem(String label, String action);

	/**
	 * 增加右键弹出菜单（有图标）
	 * @param label
	 * @param action
	 * @param icon 图标名（图标定义在：treeMenuIcon.less）
	 */
	void addContextMenuItem(String label, String action, String icon);

	/**
	 * 增加右键弹出菜单分割线
	 */
	void addContextMenuSplitLine();

	/**
	 * 设置复选框是否只读
	 * @param readonly
	 */
	public void setReadonly(boolean readonly);

}
