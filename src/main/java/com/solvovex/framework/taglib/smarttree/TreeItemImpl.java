/*
 * Holds one serializable tree node: its keys, label and parent link, client-side handlers, the
 * class and method that build its children, and its data object. Callers fill it through the
 * TreeItem setters and the plain setters, read it back through TreeItemView, and turn it into JSON
 * for the client with getJsonObj. Context menu entries collect in one delimited string. The equals
 * overload matches nodes by five text fields, ignoring case.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.util.DataObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeItemImpl implements TreeItem , TreeItemView , Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The eight-argument constructor does not set this; only setNodeId does.
	 */
	private String nodeId; 			//节点Id，可为空
	private String nodeKey;         //节点检索名
	private String nodelabel;     	//节点显示名
    private String parentNodeId;	//父节点Id
    /**
     * Set only by setParentNode and independent of parentNodeId; nothing here keeps the two in
     * step.
     */
    private TreeItemView parentNode;				//父节点
    private String onFocusUrl;		//单击节点时的页面url路径
    private String onFocusJsaction;	//节点获得焦点时的事件（js）
    private String onClickJsaction;	//单击节点时的事件（js）
    /**
     * Entries have the form label:action or label:action:iconId, or the token splitLine, joined by
     * semicolons.
     */
    private String onContextMenuJsaction;//节点右击时的菜单（js）
    private String checkBoxValue;	//节点checkBox对应value值
    private String iconId;          //图标id
    private String createChildrenMethod;//子节点的构造方法
    private String childrenCreated;	//节点的子节点是否已经创建
    /**
     * Kept on the node but left out of getJsonObj.
     */
    private String nodeDrawed;		//节点是否已经绘制
    private DataObject nodePara;	//节点对应的数据对象（DataObject型参数）
    private boolean isParent;
    private String bizInstitution;
    private String itemTypeDefineClass;//节点类型定义类
    /**
     * Created only by the eight-argument constructor; after the no-argument constructor
     * getChildren returns null.
     */
    private TreeItemList children;
    
	/**
	 * Leaves every field null or false, children included.
	 */
	public TreeItemImpl() {
	}
	
	/**
	 * 
	 * 保存树节点之间的层次结构定义的信息。
	 * @param pBizInstitution
	 * @param childNodeSearchName
	 * @param childNodeLabel
	 * @param onFocusUrl
	 * @param addChildMethod
	 * @param childNodePara
	 * @param parentNodeId
	 * @param className 
	 */
	public TreeItemImpl(String pBizInstitution , String childNodeSearchName , String childNodeLabel, String onFocusUrl , String addChildMethod , DataObject childNodePara , 
			String parentNodeId , String className){
		this.bizInstitution = pBizInstitution;
		this.nodeKey = childNodeSearchName;
		this.nodelabel = childNodeLabel;
		this.onFocusUrl = onFocusUrl;
		this.createChildrenMethod = addChildMethod;
		this.nodePara = childNodePara;
		this.parentNodeId = parentNodeId;
		itemTypeDefineClass = className;
		children  =  new TreeItemList();
	}


	/**
	 * This overloads rather than overrides Object.equals, so collections and any other caller
	 * typed as Object use identity instead. It compares onFocusUrl, createChildrenMethod, nodeKey,
	 * nodelabel and parentNodeId in that order, returning at the first mismatch. Along the way it
	 * writes "" into null fields of both nodes, so a null nodeKey equals an empty one. For
	 * example, "ROOT" and "root" match.
	 */
	public boolean equals(TreeItemImpl ib){
		if(ib == null)
			return  false;

		onFocusUrl = onFocusUrl==null ? "" : onFocusUrl;
		ib.setOnFocusUrl(ib.getOnFocusUrl()==null ? "" : ib.getOnFocusUrl());
		if(!this.onFocusUrl.equalsIgnoreCase(ib.getOnFocusUrl()))
			return false;
		
		createChildrenMethod = createChildrenMethod==null ? "" : createChildrenMethod;
		ib.setCreateChildrenMethod(ib.getCreateChildrenMethod()==null?"":ib.getCreateChildrenMethod());
		if(!this.createChildrenMethod.equalsIgnoreCase(ib.getCreateChildrenMethod())){
			return false;
		}
		
		nodeKey = nodeKey==null?"":nodeKey;
		ib.setNodeKey(ib.getNodeKey()==null?"":ib.getNodeKey());
		if(!this.nodeKey.equalsIgnoreCase(ib.getNodeKey())){
			return false;
		}
		
		nodelabel = nodelabel==null?"":nodelabel;
		ib.setNodelabel(ib.getNodeLabel()==null?"":ib.getNodeLabel());
		if(!this.nodelabel.equalsIgnoreCase(ib.getNodeLabel()) ){
			return false; 
		}
		
		parentNodeId = parentNodeId==null?"":parentNodeId;
		ib.setParentNodeId(ib.getParentNodeId()==null?"":ib.getParentNodeId());
		if(!this.parentNodeId.equalsIgnoreCase(ib.getParentNodeId()) ){
			return false; 
		}
		
		// Reached only when all five fields match; nodeId, iconId, handlers and data are not
		// compared.
		return true;
	}
	
	public JSONObject getJsonObj() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// org.json drops keys whose value is null, so unset fields are missing from the JSON
		// rather than null; isParent is always present because it is a boolean.
		jsonObj.put("nodeId",this.getNodeId());
		jsonObj.put("nodeKey",this.getNodeKey());
		jsonObj.put("parentNodeId",this.getParentNodeId());
		jsonObj.put("nodelabel", this.getNodeLabel());
		jsonObj.put("onFocusUrl", this.getOnFocusUrl());
		jsonObj.put("onFocusJsaction", this.getOnFocusJsaction());
		jsonObj.put("onClickJsaction", this.getOnClickJsaction());
		jsonObj.put("onContextMenuJsaction", this.getOnContextMenuJsaction());
		jsonObj.put("checkBoxValue", this.getCheckBoxValue());
		jsonObj.put("iconId", this.getIconId());
		jsonObj.put("createChildrenMethod", this.getCreateChildrenMethod());
		jsonObj.put("childrenCreated", this.getChildrenCreated());
		jsonObj.put("isParent", this.getIsParent());
		jsonObj.put("bizInstitution", this.getBizInstitution());
		jsonObj.put("itemTypeDefineClass", this.getItemTypeDefineClass());
		// The data object goes through a JSONObject constructor and sits under the key para rather
		// than nodePara.
		jsonObj.put("para",new JSONObject(this.getNodePara()));
		return jsonObj;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	@Override
	public String getNodeKey(){
		return nodeKey;
	}
	
	public void setNodeKey(String nodeKey) {
		this.nodeKey = nodeKey;
	}
	
	public void setNodelabel(String nodelabel) {
		this.nodelabel = nodelabel;
	}


	public String getParentNodeId() {
		return parentNodeId;
	}


	public String getOnFocusUrl() {
		return onFocusUrl;
	}


	public void setOnFocusUrl(String onFocusUrl) {
		this.onFocusUrl = onFocusUrl;
	}


	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}
	
	
	
	public String getOnFocusJsaction() {
		return onFocusJsaction;
	}

	@Override
	public void setOnFocusJsaction(String action) {
		this.onFocusJsaction=action;
	}


	public String getOnContextMenuJsaction() {
		return onContextMenuJsaction;
	}


	public String getCheckBoxValue() {
		return checkBoxValue;
	}


	public void setCheckBoxValue(String checkBoxValue) {
		this.checkBoxValue = checkBoxValue;
	}


	public String getCreateChildrenMethod() {
		return createChildrenMethod;
	}


	public void setCreateChildrenMethod(String createChildrenMethod) {
		this.createChildrenMethod = createChildrenMethod;
	}

	public String getChildrenCreated() {
		return childrenCreated;
	}


	public void setChildrenCreated(String childrenCreated) {
		this.childrenCreated = childrenCreated;
	}

	public String getNodeDrawed() {
		return nodeDrawed;
	}


	public void setNodeDrawed(String nodeDrawed) {
		this.nodeDrawed = nodeDrawed;
	}
	
	public DataObject getNodePara() {
		return nodePara;
	}


	public void setNodePara(DataObject nodePara) {
		this.nodePara = nodePara;
	}

	public boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}
	
	public String getItemTypeDefineClass() {
		return itemTypeDefineClass;
	}

	public void setItemTypeDefineClass(String itemTypeDefineClass) {
		this.itemTypeDefineClass = itemTypeDefineClass;
	}

	public String getOnClickJsaction() {
		return onClickJsaction;
	}

	@Override
	public void setOnClickJsaction(String onClickJsaction) {
		this.onClickJsaction = onClickJsaction;
	}

	public void setOnContextMenuJsaction(String onContextMenuJsaction) {
		this.onContextMenuJsaction = onContextMenuJsaction;
	}
	
	@Override
	public void addContextMenuItem(String label, String action) {
		// Passes a null icon so the entry gets no trailing colon.
		addContextMenuItem(label, action,null);
	}
	
	
	@Override
	public void addContextMenuItem(String label, String action, String iconId) {
		// For label Edit and action edit(), no icon gives Edit:edit() and icon i1 gives
		// Edit:edit():i1. A second call appends ;Del:del(). Colons or semicolons inside label or
		// action are not escaped, so they would run into these separators.
		String menu = label + ":" + action + (iconId == null?"":(":" + iconId)) ;
		if(null != onContextMenuJsaction && !"".equals(onContextMenuJsaction)){
			onContextMenuJsaction+=";"+menu;
		}else{
			onContextMenuJsaction=menu;
		}

	}
	
	@Override
	public void addContextMenuSplitLine() {
		// A separator is stored as the literal splitLine entry, in the same list and order as the
		// menu items.
		String menu = "splitLine";
		if(null != onContextMenuJsaction && !"".equals(onContextMenuJsaction)){
			onContextMenuJsaction+=";"+menu;
		}else{
			onContextMenuJsaction=menu;
		}

	}

	@Override
	public String getNodeLabel() {
		return nodelabel;
	}

	@Override
	public TreeItemView getParentNode() {
		return parentNode;
	}

	/**
	 * Only stores the link; it does not add this node to the parent's children.
	 */
	public void setParentNode(TreeItemView parent) {
		this.parentNode = parent;
	}

	@Override
	public TreeItemList getChildren() {
		return children;
	}

	@Override
	public String getInitClass() {
		return itemTypeDefineClass;
	}

	@Override
	public String getInitMethod() {
		return createChildrenMethod;
	}

	@Override
	public DataObject getNodeData() {
		return nodePara;
	}

	@Override
	public String getBizInstitution() {
		return bizInstitution;
	}

	public void setBizInstitution(String bizInstitution) {
		this.bizInstitution = bizInstitution;
	}

	public String getIconId() {
		return iconId;
	}

	@Override
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	
}
