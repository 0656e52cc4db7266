/*
 * Keeps a tree of TreeItemImpl nodes in nodeMap, filled lazily by builder classes loaded by name
 * as STreeBuilderSupport, and returns requested levels as JSON arrays for a client tree. A node
 * whose parent id is "0" is a root. getRoot builds the root level once, and getChildNode expands
 * one node on demand. Each of these also builds the level below the returned nodes, so isParent
 * can be set from children that really exist. After building, deleting or clearing, the tree
 * stores itself in the session under treeSessionId, which only setTreeSessionId assigns. Cut and
 * paste decisions are handed to the builder named by a node's init class, which works on the same
 * nodeMap.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.sessionmonitor.RequestLocalUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartTree implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All loaded nodes, keyed by node id. Insertion order is kept, so JSON output and every search
	 * follow the order in which builders added nodes. The map is passed to each builder through
	 * setNodeMap so that builders add nodes into it directly.
	 */
	protected LinkedHashMap<String, TreeItemImpl> nodeMap = new LinkedHashMap<String, TreeItemImpl>();

	/**
	 * Builder class name last used. getRoot sets it and buildChildNode overwrites it with the
	 * expanded node's item type class. The cut and paste methods pass whatever value it holds to
	 * their builder.
	 */
	private String currentClassName;

	/**
	 * Session key under which the tree puts itself after each build, delete or clear.
	 */
	private String treeSessionId;

	/**
	 * Cleared by setEmpty together with nodeMap; otherwise only exposed through its accessors.
	 */
	private HashMap<String, DataStore> attachMap = new HashMap<String, DataStore>();

	/**
	 * Returns the JSON array of root nodes. The builder is only called when nodeMap is empty, so
	 * later calls reuse the loaded nodes and ignore initMethod and userPara.
	 */
	public String getRoot(HttpServletRequest request, String initClassName,
			String initMethod, DataObject userPara) throws Exception {

		// A null class name becomes "", which makes buildRoot return 0 without loading any class.
		currentClassName = (initClassName != null) ? initClassName : "";

		if (nodeMap.size() <= 0) {
			buildRoot(request, initMethod, userPara);
		}

		// Roots are the nodes whose parent id is "0", kept in nodeMap order.
		LinkedHashMap<String, TreeItemImpl> rootMap = new LinkedHashMap<String, TreeItemImpl>();
		Iterator<String> iter = nodeMap.keySet().iterator();
		while (iter.hasNext()) {
			String nodeId = iter.next();
			TreeItemImpl node = nodeMap.get(nodeId);
			if ("0".equals(node.getParentNodeId())) {
				rootMap.put(nodeId, node);
			}
		}

		// 确保根结点的子结点已经创建
		Iterator<String> iter1 = rootMap.keySet().iterator();
		while (iter1.hasNext()) {
			String nodeId = iter1.next();
			TreeItemImpl node = nodeMap.get(nodeId);
			// Build each root's children now so that the next loop can see whether a root has any.
			// childrenCreated is set to "1" after the build, whether or not it produced nodes, so
			// a root is never rebuilt.
			if (!"1".equals(node.getChildrenCreated())) {
				buildChildNode(request, nodeId);
				node.setChildrenCreated("1");
			}
		}

		// 判断是否有子节点，显示时才有展开的图标
		Iterator<String> iter2 = rootMap.keySet().iterator();
		while (iter2.hasNext()) {
			String nodeId = iter2.next();
			TreeItemImpl node = rootMap.get(nodeId);
			// A full scan of nodeMap per root stops at the first child found. isParent is only
			// ever set to true here, never reset to false.
			Iterator<String> alliter = nodeMap.keySet().iterator();
			while (alliter.hasNext()) {
				String key = alliter.next();
				TreeItemImpl value = nodeMap.get(key);
				String parentNodeId = value.getParentNodeId();
				if (parentNodeId == null || "".equals(parentNodeId)) {
					continue;
				}
				if (parentNodeId.equals(nodeId)) {
					node.setIsParent(true);
					break;
				}
			}
		}
		return buildJSONNode(rootMap);
	}

	/**
	 * Loads the builder named by currentClassName, tells it the current node is "0" and lets
	 * generateRoot(initMethod) add the roots. It returns the count the builder reports. Only
	 * ClassNotFoundException is wrapped; other reflection failures propagate through throws
	 * Exception.
	 */
	private int buildRoot(HttpServletRequest request, String initMethod,
			DataObject userPara) throws Exception {
		if (currentClassName == null || "".equals(currentClassName)) {
			return 0;
		}

		STreeBuilderSupport sTreeBuilderSupport;

		try {
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(
					currentClassName).newInstance();
		} catch (ClassNotFoundException e) {
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}

		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentPara(userPara);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(request));
		int nodeNum = sTreeBuilderSupport.generateRoot(initMethod);
		// Stores the tree in the session after the builder has changed nodeMap.
		SessionUtil.putObjectAlone(request, treeSessionId, this);
		return nodeNum;
	}

	/**
	 * Returns the JSON array of the direct children of nodeId, building them on first request.
	 * nodeId must already be a key of nodeMap, because the lookup result is dereferenced directly.
	 */
	public String getChildNode(HttpServletRequest request, String nodeId)
			throws Exception {

		TreeItemImpl parentNode = nodeMap.get(nodeId);
		if (!"1".equals(parentNode.getChildrenCreated())) {
			buildChildNode(request, nodeId);
			parentNode.setChildrenCreated("1");
		}

		LinkedHashMap<String, TreeItemImpl> ChildMap = new LinkedHashMap<String, TreeItemImpl>();

		Iterator<String> iter = nodeMap.keySet().iterator();
		while (iter.hasNext()) {
			String currentNodeId = iter.next();
			TreeItemImpl node = nodeMap.get(currentNodeId);
			if (nodeId.equals(node.getParentNodeId())) {
				ChildMap.put(currentNodeId, node);
			}
		}

		// Build the grandchildren as well. Example: expanding A, whose children are B and C,
		// builds the children of B and of C, so B is marked isParent if its builder added nodes,
		// and C stays unmarked if its builder added none.
		Iterator<String> iter1 = ChildMap.keySet().iterator();
		while (iter1.hasNext()) {
			String currentNodeId = iter1.next();
			TreeItemImpl node = nodeMap.get(currentNodeId);
			if (!"1".equals(node.getChildrenCreated())) {
				buildChildNode(request, currentNodeId);
				node.setChildrenCreated("1");
			}
		}

		// 判断是否有子结点，显示时前面才有图标
		Iterator<String> iter2 = ChildMap.keySet().iterator();
		while (iter2.hasNext()) {
			String currentNodeId = iter2.next();
			TreeItemImpl node = ChildMap.get(currentNodeId);
			Iterator<String> alliter = nodeMap.keySet().iterator();

			while (alliter.hasNext()) {
				String cNodeId = alliter.next();
				TreeItemImpl cNode = nodeMap.get(cNodeId);
				String parentNodeId = cNode.getParentNodeId();
				if (parentNodeId == null || "".equals(parentNodeId)) {
					continue;
				}

				if (parentNodeId.equals(currentNodeId)) {
					node.setIsParent(true);
					break;
				}
			}
		}
		return buildJSONNode(ChildMap);
	}

	/**
	 * Runs the builder for one node, using the item type class, create method, institution and
	 * parameters stored on that node, and returns the builder's count. It returns 0 without
	 * loading a class when the node is absent or has no create method. It does not set
	 * childrenCreated; every caller does that afterwards.
	 */
	public int buildChildNode(HttpServletRequest request, String nodeId)
			throws Exception {
		TreeItemImpl nodeBean = nodeMap.get(nodeId);
		int nodeNum = 0;
		if (nodeBean != null && !"".equals(nodeBean)) {
			String itemTypeDefineClass = nodeBean.getItemTypeDefineClass();

			String createChildMethod = nodeBean.getCreateChildrenMethod();
			String bizInstitution = nodeBean.getBizInstitution();
			DataObject createChildPara = nodeBean.getNodePara();

			if (createChildMethod == null || "".equals(createChildMethod)) {
				return 0;
			}
			// Overwrites the shared class name, which the later canCut and paste calls hand to
			// their builders.
			currentClassName = itemTypeDefineClass;
			STreeBuilderSupport sTreeBuilderSupport;

			try {
				sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(
						currentClassName).newInstance();
			} catch (ClassNotFoundException e) {
				throw new BusinessException("找不到类文件【" + currentClassName + "】！",
						e);
			}
			sTreeBuilderSupport.setSmartTree(this);
			sTreeBuilderSupport.setBizInstitution(bizInstitution);
			sTreeBuilderSupport.setNodeMap(nodeMap);
			sTreeBuilderSupport.setCurrentClassName(itemTypeDefineClass);
			sTreeBuilderSupport.setCurrentMethod(createChildMethod);
			sTreeBuilderSupport.setCurrentPara(createChildPara);
			sTreeBuilderSupport.setCurrentNodeId(nodeId);
			sTreeBuilderSupport.setUser(SessionUtil.getUser(request));
			// The builder adds the new children to nodeMap with nodeId as their parent.
			nodeNum = sTreeBuilderSupport.generateChildNode();
			SessionUtil.putObjectAlone(request, treeSessionId, this);
		}
		return nodeNum;
	}

	/**
	 * One JSON object per map entry, in map order, serialized as an array string.
	 */
	private String buildJSONNode(LinkedHashMap<String, TreeItemImpl> childMap)
			throws JSONException {

		JSONArray jArray = new JSONArray();

		Iterator<String> iter = childMap.keySet().iterator();
		while (iter.hasNext()) {

			String key = iter.next();
			TreeItemImpl node = childMap.get(key);

			jArray.put(genNodeInfo(key, node));
		}

		return jArray.toString();
	}

	/**
	 * Maps a node to the client fields, keyed by its map key. The checkbox value "1" gives checked
	 * and not half checked, "2" gives checked and half checked, and any other value leaves both
	 * keys out.
	 */
	private static JSONObject genNodeInfo(String key, TreeItemImpl node)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("nodeId", key);
		jsonObject.put("name", node.getNodeLabel());
		jsonObject.put("parent", node.getParentNodeId());
		jsonObject.put("onFocusUrl", node.getOnFocusUrl());
		jsonObject.put("focusAction", node.getOnFocusJsaction());
		jsonObject.put("onclickAction", node.getOnClickJsaction());

		if ("1".equalsIgnoreCase(node.getCheckBoxValue())) {
			jsonObject.put("checked", "true");
			jsonObject.put("halfCheck", "false");
		} else if ("2".equalsIgnoreCase(node.getCheckBoxValue())) {
			jsonObject.put("checked", "true");
			jsonObject.put("halfCheck", "true");
		}
		jsonObject.put("contextMenuString", node.getOnContextMenuJsaction());

		// The skin is built with a trailing space. For example, icon id "7" gives
		// "dw_icon_7_normal ".
		if (node.getIconId() != null && !"".equals(node.getIconId())) {
			jsonObject.put(
					"iconSkin",
					"dw_icon_" + node.getIconId() + "_normal" + " "
							);
		}
		if (node.getIsParent()) {
			jsonObject.put("isParent", true);
		} else {
			jsonObject.put("isParent", false);
		}
		jsonObject.put("nodeKey", node.getNodeKey());
		return jsonObject;
	}

	/**
	 * 
	 * 检索树中的节点集合中是否存在我们需要寻找的节点(一级级搜索)
	 * 
	 * @param nodeKey
	 *            树结点的key值
	 * 
	 * @return 找到树结点就返回节点的id，没找到就返回null
	 * 
	 * @throws Exception
	 */
	public String SearchItemByKey(HttpServletRequest request, String nodeKey)
			throws Exception {
		// Searches in at most five rounds. Each round scans all of nodeMap and returns the first
		// id, in insertion order, whose key matches. Failing that, it expands every node that has
		// a create method and whose children are not built, then scans again. The result is null
		// when no node is left to expand. It is also null after the fifth round, so nodes added
		// during that last expansion are never scanned.
		for (int searchDepth = 1; searchDepth <= 5; searchDepth++) {
			LinkedHashMap<String, TreeItemImpl> haveChildItem = new LinkedHashMap<String, TreeItemImpl>();
			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext()) {
				String nodeId = iter.next();
				TreeItemImpl node = nodeMap.get(nodeId);
				if (nodeKey.equals(node.getNodeKey())) {
					return nodeId;
				} else {
					// Nodes without a create method are skipped, because buildChildNode would
					// return 0 for them anyway.
					if (!"1".equals(node.getChildrenCreated())
							&& node.getCreateChildrenMethod() != null
							&& !"".equals(node.getCreateChildrenMethod())) {
						// 还没有创建过子节点并且创建子节点的方法不为空的跳转到这边
						haveChildItem.put(nodeId, node);
					}
				}
			}

			if (haveChildItem.size() == 0) {
				return null;
			} else {
				// 跳转到这里的节点，以上没有发现需要查找的节点，但是有还没有创建子节点的节点
				Iterator<String> iter1 = haveChildItem.keySet().iterator();
				while (iter1.hasNext()) {
					String nodeId = iter1.next();
					buildChildNode(request, nodeId);// 创建还没有创建子节点的节点的子节点
					haveChildItem.get(nodeId).setChildrenCreated("1");
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * 通过树节点的路径来获取节点ID
	 * 
	 * @param nodePath
	 *            树节点在树种的路径，如1.2.3.1.2，"."为分隔符
	 * @throws Exception
	 */
	public String SearchItemByPath(HttpServletRequest request, String nodePath)
			throws Exception {
		// The path is split on literal dots, so "1.2.3" gives ["1","2","3"]. An empty string still
		// gives one element; only a string made of dots alone gives length 0.
		String path[] = nodePath.split("\\.");
		if (path.length == 0) {
			return null;
		}
		TreeItemImpl searchedNodeBean = null;
		boolean isFoundByKey = false;
		String searchedNodeId = null;

		// The first segment is matched by key anywhere in the tree, expanding as SearchItemByKey
		// does. Each later segment must be a direct child of the previous match.
		searchedNodeId = SearchItemByKey(request, path[0]);
		searchedNodeBean = getItem(searchedNodeId);
		if (searchedNodeBean == null) {
			return null;
		}

		for (int i = 1; i < path.length; i++) {
			isFoundByKey = false;
			// 父节点没有创建过子节点,需创建子节点
			if (!"1".equals(searchedNodeBean.getChildrenCreated())) {
				String createChildrenMethod = searchedNodeBean
						.getCreateChildrenMethod();
				// When the current node cannot have children, the id matched so far is returned
				// instead of null, even though segments remain.
				if ("".equals(createChildrenMethod)
						|| createChildrenMethod == null) {
					return searchedNodeId;
				}

				buildChildNode(request, searchedNodeId);
				searchedNodeBean.setChildrenCreated("1");
			}

			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext()) {// 遍历整个nodeMap集合，看是否找到了对应的结点
				String key = iter.next();
				TreeItemImpl treeItem = nodeMap.get(key);
				// A match needs the segment key and the previous node as parent. A null parent id
				// compares as "", so it never matches a real node id.
				if (path[i].equals(treeItem.getNodeKey())) {
					if (searchedNodeBean.getNodeId().equals(
							treeItem.getParentNodeId() == null ? "" : treeItem
									.getParentNodeId())) {
						searchedNodeId = key;
						searchedNodeBean = treeItem;
						isFoundByKey = true;
						break;
					}
				}
			}

			if (!isFoundByKey) {
				return null;
			}
		}
		return searchedNodeId;
	}

	/**
	 * 
	 * 根据nodeId获取子节点Id列表
	 * */
	public JSONArray getChildNodeIdList(HttpServletRequest request,
			String nodeId) throws Exception {
		// Returns null for an unknown id. Otherwise it builds the children once and lists their
		// ids in nodeMap order.
		JSONArray jsonArray = new JSONArray();
		if (nodeMap.containsKey(nodeId)) {
			TreeItemImpl parentNode = nodeMap.get(nodeId);
			if (!"1".equals(parentNode.getChildrenCreated())) {
				buildChildNode(request, nodeId);
				parentNode.setChildrenCreated("1");
			}
			int index = 0;
			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				TreeItemImpl treeItem = nodeMap.get(key);
				if (nodeId.equals(treeItem.getParentNodeId())) {
					jsonArray.put(index, key);
					index++;
				}
			}
		} else {
			return null;
		}
		return jsonArray;
	}

	/**
	 * 
	 * 在Map集合中查找对应的结点
	 * 
	 * @return 找到树结点就返回该节点，没找到就返回null
	 * 
	 * */
	public TreeItemImpl getItem(String nodeId) {
		if (nodeMap.containsKey(nodeId)) {
			return nodeMap.get(nodeId);
		}
		return null;
	}

	/**
	 * 
	 * 删除节点node以及node的所有子节点
	 * 
	 * @param nodeId
	 *            要删除的节点标识
	 * 
	 */

	public void deleteItem(HttpServletRequest request, String nodeId)
			throws AppException {
		// Removes ids from nodeMap and gathers the ids of nodes whose parent is a removed id for
		// the next pass. The tree is stored in the session once a pass gathers none.
		ArrayList<String> deleteNodeIdList = new ArrayList<String>();
		ArrayList<String> newDeleteNodeIdList = new ArrayList<String>();

		deleteNodeIdList.add(nodeId);

		while (true) {
			for (int i = 0; i < deleteNodeIdList.size(); i++) {
				nodeMap.remove(deleteNodeIdList.get(i));

				Iterator<String> iter = nodeMap.keySet().iterator();

				while (iter.hasNext()) {
					String currentNodeId = iter.next();
					TreeItemImpl node = nodeMap.get(currentNodeId);
					if (deleteNodeIdList.get(i).equals(node.getParentNodeId())) {
						newDeleteNodeIdList.add(currentNodeId);
					}
				}
				deleteNodeIdList.remove(i);
			}

			if (newDeleteNodeIdList.size() <= 0) {
				SessionUtil.putObjectAlone(request, treeSessionId, this); // 将树的修改提交到session中
				return;
			} else {
				deleteNodeIdList = newDeleteNodeIdList;
			}
		}
	}

	/**
	 * 
	 * 清空或初始化nodeMap
	 * 
	 */

	public void setEmpty(HttpServletRequest request) throws AppException {
		// With nodeMap empty, the next getRoot call runs the builder again.
		nodeMap.clear();
		attachMap.clear();

		SessionUtil.putObjectAlone(request, treeSessionId, this); // 将树的修改提交到session中
	}

	/**
	 * Walks parent links up to the node whose parent is "0", putting each key in front. Example:
	 * root key "1" with child key "2" and grandchild key "3" gives "3.", then "2.3.", then
	 * "1.2.3.", and the last dot is cut, leaving "1.2.3", the form SearchItemByPath takes.
	 */
	public String getNodePath(String nodeId) throws AppException {
		String path = "";
		String curNodeId = nodeId;
		while (true) {
			if (nodeMap.containsKey(curNodeId)) {
				String curNodeKey = nodeMap.get(curNodeId).getNodeKey();
				String parentNodeId = nodeMap.get(curNodeId).getParentNodeId();
				path = curNodeKey + "." + path;
				if ("0".equals(parentNodeId)) {
					break;
				} else {
					// The next id is read from the parent node itself, so the map key is assumed
					// to equal that node's nodeId.
					curNodeId = nodeMap.get(parentNodeId).getNodeId();
				}
			} else {
				// Thrown when the id being visited is not a key of nodeMap.
				throw new AppException("Map里面不存在节点【" + nodeId + "】，搜索Path值时出错");
			}
		}
		return path.substring(0, path.length() - 1);
	}

	/**
	 * Builds the chain of ids from the root down to nodeId, joined by dots. Example: c under b
	 * under a, with a's parent "0", gives "b.", then "a.b.", then "a.b.c". A root on its own gives
	 * just its id.
	 */
	public String getNodeIdPath(String nodeId) throws AppException {
		String path = "";
		String curNodeId = nodeId;
		while (true) {
			if (nodeMap.containsKey(curNodeId)) {
				String parentNodeId = nodeMap.get(curNodeId).getParentNodeId();
				if ("0".equals(parentNodeId)) {
					path = path + nodeId;
					break;
				} else {
					path = parentNodeId + "." + path;
					curNodeId = nodeMap.get(parentNodeId).getNodeId();
				}
			} else {
				throw new AppException("Map里面不存在节点【" + nodeId + "】，搜索Path值时出错");
			}
		}
		return path;
	}

	/**
	 * 
	 * 判断该节点是否可以剪切，如果可以剪切粘贴操作就可以进行
	 * 
	 * @return true是可以剪切，false是不可以
	 * 
	 * @throws Exception
	 */
	public boolean canCut(String nodeId) throws Exception {
		// Builds a builder from the node's init class and asks it whether the node may be cut. The
		// user comes from RequestLocalUtil because no request is passed in. An unknown id raises
		// AppException.
		if (nodeMap.containsKey(nodeId)) {
			TreeItemView node = nodeMap.get(nodeId);
			String initClass = node.getInitClass();
			STreeBuilderSupport sTreeBuilderSupport;

			try {
				sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(
						initClass).newInstance();
			} catch (ClassNotFoundException e) {
				throw new BusinessException("找不到类文件【" + currentClassName + "】！",
						e);
			}

			sTreeBuilderSupport.setSmartTree(this);
			sTreeBuilderSupport.setNodeMap(nodeMap);
			sTreeBuilderSupport.setCurrentClassName(currentClassName);
			sTreeBuilderSupport.setCurrentNodeId("0");
			sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil
					.getRequest()));
			return sTreeBuilderSupport.canCut(node);
		} else {
			throw new AppException("Map里面不存在要判断能否剪切的节点。");
		}
	}

	/**
	 * 
	 * 判断两个节点之间，是否可以进行粘贴操作，返回一个枚举为boolean的键值对
	 * 
	 * @param sourceNodeId
	 *            源节点
	 * @param targetNodeId
	 *            目标节点
	 * 
	 */

	public JSONObject canPaste(String sourceNodeId, String targetNodeId)
			throws Exception {
		// Returns three booleans: paste as child, paste in front and paste behind. Identical nodes
		// get all false; this includes two unknown ids, since both lookups give null. A target
		// that has the source among its ancestors also gets all false. Otherwise the builder of
		// the target's init class decides each flag.
		JSONObject canPasteRet = new JSONObject();
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);
		if (sourceNode == targetNode) { // 剪切同一个节点
			canPasteRet.put("canPasteAsChild", false);
			canPasteRet.put("canPasteToFront", false);
			canPasteRet.put("canPasteToBehind", false);
			return canPasteRet;
		}

		// 防止把一个节点的父结点剪切到其下面的子结点后面
		TreeItemView node = targetNode;
		// Walks up the target's ancestors through getParentNode until none is left, so a node
		// cannot be pasted under its own descendant.
		while (true) {
			TreeItemView parentNode = node.getParentNode();
			if (parentNode == null) // 如果没有父节点，说明疑似节点都不是源节点的子孙
			{
				break;
			} else if (parentNode == sourceNode) // 将父节点剪切到其下面的子结点后面
			{
				canPasteRet.put("canPasteAsChild", false);
				canPasteRet.put("canPasteToFront", false);
				canPasteRet.put("canPasteToBehind", false);
				return canPasteRet;
			} else {
				node = parentNode;
			}
		}

		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;

		try {
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass)
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}

		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil
				.getRequest()));
		canPasteRet.put("canPasteAsChild",
				sTreeBuilderSupport.canPasteAsChild(sourceNode, targetNode));
		canPasteRet.put("canPasteToFront",
				sTreeBuilderSupport.canPasteToFront(sourceNode, targetNode));
		canPasteRet.put("canPasteToBehind",
				sTreeBuilderSupport.canPasteToBehind(sourceNode, targetNode));

		return canPasteRet;
	}

	/**
	 * 
	 * 将sourceNode与targetNode完成“作为子节点”的粘贴操作
	 * 
	 * @param sourceNodeId
	 *            源节点
	 * @param targetNodeId
	 *            目标节点
	 * 
	 */
	public boolean pasteAsChild(String sourceNodeId, String targetNodeId)
			throws Exception {
		// Delegates the move to the builder of the target's init class and returns its result.
		// Unlike the build and delete methods, it does not write the tree to the session.
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;

		try {
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass)
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil
				.getRequest()));

		return sTreeBuilderSupport.pasteAsChild(sourceNode, targetNode);
	}

	/**
	 * 
	 * 将sourceNode与targetNode完成“排序到前面”的粘贴操作
	 * 
	 * @param sourceNodeId
	 *            源节点
	 * @param targetNodeId
	 *            目标节点
	 * 
	 */
	public boolean pasteToFront(String sourceNodeId, String targetNodeId)
			throws Exception {
		// Same setup as pasteAsChild; the builder places the source in front of the target.
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;

		try {
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass)
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil
				.getRequest()));

		return sTreeBuilderSupport.pasteToFront(sourceNode, targetNode);
	}

	/**
	 * 
	 * 将sourceNode与targetNode完成“排序在后面”的粘贴操作
	 * 
	 * @param sourceNodeId
	 *            源节点
	 * @param targetNodeId
	 *            目标节点
	 * 
	 */

	public boolean pasteToBehind(String sourceNodeId, String targetNodeId)
			throws Exception {
		// Same setup as pasteAsChild; the builder places the source after the target.
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;

		try {
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass)
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil
				.getRequest()));

		return sTreeBuilderSupport.pasteToBehind(sourceNode, targetNode);
	}

	public void setTreeSessionId(String treeSessionId) {
		this.treeSessionId = treeSessionId;
	}

	/**
	 * Replaces the map; builders created later receive the new one.
	 */
	public void setNodeMap(LinkedHashMap<String, TreeItemImpl> nodeMap) {
		this.nodeMap = nodeMap;
	}

	/**
	 * Returns the live map itself, so callers' changes affect the tree directly.
	 */
	public LinkedHashMap<String, TreeItemImpl> getNodeMap() {
		return nodeMap;
	}

	public HashMap<String, DataStore> getAttachMap() {
		return attachMap;
	}

	public void setAttachMap(HashMap<String, DataStore> attachMap) {
		this.attachMap = attachMap;
	}

}
