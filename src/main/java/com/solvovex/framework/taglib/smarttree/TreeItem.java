package com.solvovex.framework.taglib.smarttree;

/**
 * Node setup for the tree: icon, right-click menu entries and the JS run on click or focus.
 */
public interface TreeItem 
{
	/**
	 * 设置节点图标id
	 * 
	 * @param iconId 节点对应图标id
	 */
	 void setIconId(String iconId);
	/**
	 * 设置右击时候的菜单项
	 * @param label  ：菜单项
	 * @param action  ：菜单项对应的js
	 */
	 void addContextMenuItem(String label, String action);
	
	/**
	 * 设置右击时候的菜单项
	 * @param label : 菜单项
	 * @param onMenuClickJsFunction : 菜单项对应的js
	 * @param iconId ：菜单项对应图标id
	 */
	public void addContextMenuItem(String label, String onMenuClickJsFunction, String iconId);

    /**
     * 设置右击时候的菜单分割线
     */
    void addContextMenuSplitLine();

    /**
	 * 单击节点时的事件（js）
	 * @param onClickJsaction
	 */
	 void setOnClickJsaction(String onClickJsaction); 

    /**
     * 节点获得焦点时的事件（js）
     * @param onFocusJsaction
     */
    void setOnFocusJsaction(String onFocusJsaction);
}
