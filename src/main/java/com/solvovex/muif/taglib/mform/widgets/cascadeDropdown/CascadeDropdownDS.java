/*
 * Builds a tree of value/text items for cascading dropdowns. Items with a null parentValue become
 * root rows; others are placed by a depth-first search for the first node whose value equals
 * parentValue, and stored in that node's children list. A parent must therefore be added before
 * its children, or addItem throws.
 */
package com.solvovex.muif.taglib.mform.widgets.cascadeDropdown;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * 级联下拉框数据源
 */
public class CascadeDropdownDS extends DataStore {
	private static final long serialVersionUID = 1L;

	/**
	 * 添加数据项
	 * 
	 * @param value
	 * @param parentValue
	 * @param text
	 * @throws AppException
	 */
	public void addItem(String value, String parentValue, String text)
			throws AppException {
		// 校验
		if (value == null || value.equals("")) {
			// Empty value or text is rejected before anything is added.
			throw new AppException("CascadeDropdownDS.addItem() 入参value为null，请检查！");
		}
		if (text == null || text.equals("")) {
			throw new AppException("CascadeDropdownDS.addItem() 入参text为null，请检查！");
		}
		// parentValue为空则直接作为根节点追加至数据集
		if (parentValue == null) {
			// Only null means root; an empty parentValue is searched for like any other value and
			// normally fails.
			DataObject item = new DataObject();
			item.put("value", value);
			item.put("text", text);
			this.addRow(item);
		} else {
			// 在被选为父节点的Item之下追加子节点
			for (int i = 0; i < this.size(); i++) {
				// Roots are searched in order, so when a value appears twice the first match,
				// depth-first, gets the child.
				if (appendChildItem(this.get(i), value, parentValue, text)) {
					// 追加成功？
					return;
				}
			}
			throw new AppException("[CascadeDropdownDS] 中不存在parentValue为："
					+ "【" + parentValue + "】" + "的节点, 请检查！");
		}
	}

	/**
	 * 在node下追加子节点
	 * 
	 * @param node
	 * @param value
	 * @param parentValue
	 * @param text
	 * @return 是否追加成功
	 * @throws AppException
	 */
	private boolean appendChildItem(DataObject node, String value,
			String parentValue, String text) throws AppException {
		String nodeValue = node.getString("value");

		// 找到父节点了，将本次追加的节点作为他的子节点
		if (nodeValue.trim().equals(parentValue.trim())) {
			DataStore childs = null;
			DataObject child = new DataObject();
			child.put("text", text);
			child.put("value", value);
			// The default store is used when there are no children yet, and putting it back
			// attaches it to the node.
			childs = node.getDataStore("children", new DataStore());
			childs.addRow(child);
			node.put("children", childs);
			return true;
		}

		// 没有找到父节点，递归子节点
		DataStore childs = node.getDataStore("children", new DataStore());
		// Recursion stops at the first subtree that accepts the item.
		for (int i = 0; i < childs.size(); i++) {
			if (appendChildItem(childs.get(i), value, parentValue, text)) {
				// 追加成功？
				return true;
			}
		}

		return false;
	}
}
