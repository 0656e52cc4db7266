/*
 * Holds a flat list of tree nodes and turns it into a JSON array for the client tree. Each node
 * has its own key and a parent key. Callers add nodes through addItem and can then set display and
 * menu details on the returned item. toJSON turns each node into one object, in the order the
 * nodes were added. A node is marked as a parent when any node in the list names its key as
 * parent.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectTreeDS implements Serializable {
	/**
	 * 默认版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 树中的所有节点
	 */
	private ArrayList<MultiSelectTreeItemImpl> nodeList = new ArrayList<MultiSelectTreeItemImpl>();

	/**
	 * 添加树节点项
	 * @param nodeId
	 * @param parentNodeId
	 * @param nodeLabel
	 * @param onFocusUrl
	 * @param checkBoxValue
	 * @return
	 */
	public MultiSelectTreeItem addItem(String nodeId, String parentNodeId, String nodeLabel,
			String onFocusUrl, String checkBoxValue) {
		MultiSelectTreeItemImpl nodeItem = new MultiSelectTreeItemImpl(nodeId, parentNodeId,
				nodeLabel, onFocusUrl, checkBoxValue);
		if (nodeItem != null)
			nodeList.add(nodeItem);
		return nodeItem;
	}

	/**
	 * 获取树节点项
	 * @param nodeKey
	 * @return
	 */
	public MultiSelectTreeItemImpl getItem(String nodeKey) {
		for (int i = 0; i < nodeList.size(); i++) {
			// The match uses Objects.equals, so a null key finds the first node whose key is null.
			// With duplicate keys, the node added first is returned.
			if (Objects.equals(nodeKey, nodeList.get(i).getNodeKey())) {
				return nodeList.get(i);
			}
		}
		return null;
	}

	/**
	 * 生成数据源JSON字符串
	 * @return
	 * @throws AppException
	 */
	public String toJSON() throws AppException {
		try {
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < nodeList.size(); i++) {
				// The nodes are written in insertion order, so the array keeps the order in which
				// addItem was called.
				jArray.put(genNodeInfo(nodeList.get(i)));
			}
			return jArray.toString();
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 生成单个节点的json字符串
	 */
	private JSONObject genNodeInfo(MultiSelectTreeItemImpl nodeItem) throws JSONException {

		JSONObject jObject = new JSONObject();
		jObject.put("nodeId", nodeItem.getNodeKey());
		jObject.put("name", nodeItem.getNodelabel());
		jObject.put("parent", nodeItem.getParentNodeKey());

		// The values "1" and "2" both mean checked, and any other value, including null, means
		// unchecked. halfCheck is "false" in both branches.
		if ("1".equalsIgnoreCase(nodeItem.getCheckBoxValue())
				|| "2".equalsIgnoreCase(nodeItem.getCheckBoxValue())) {
			jObject.put("checked", "true");
			jObject.put("halfCheck", "false");
		} else {
			jObject.put("checked", "false");
			jObject.put("halfCheck", "false");
		}

		jObject.put("onFocusUrl", nodeItem.getOnFocusUrl());
		jObject.put("focusAction", nodeItem.getOnFocusJsaction());
		jObject.put("onclickAction", nodeItem.getOnClickJsaction());
		jObject.put("contextMenuString", nodeItem.getOnContextMenuJsaction());

		// chkDisabled is false for items built through addItem unless setReadonly was called on
		// them.
		jObject.put("chkDisabled", nodeItem.getReadonly());
		// 判定是否父节点
		if (getChildren(nodeItem.getNodeKey()).size() > 0) {
			jObject.put("isParent", true);
		} else {
			jObject.put("isParent", false);
		}

		// 图标
		if (nodeItem.getIconId() != null && !"".equals(nodeItem.getIconId())) {
			// For iconId "a" the skin is "dw_icon_a_normal " with a trailing space. A null or
			// empty iconId leaves the key out.
			jObject.put("iconSkin", "dw_icon_" + nodeItem.getIconId() + "_normal" + " ");
		}

		return jObject;
	}

	/**
	 * 获取子节点列表
	 * @param nodeKey
	 * @return
	 */
	private List<MultiSelectTreeItemImpl> getChildren(String nodeKey) {
		ArrayList<MultiSelectTreeItemImpl> childList = new ArrayList<MultiSelectTreeItemImpl>();
		for (int i = 0; i < nodeList.size(); i++) {
			if (Objects.equals(nodeList.get(i).getParentNodeKey(), nodeKey)) {
				childList.add(nodeList.get(i));
			}
		}
		return childList;
	}

}
