/*
 * Shows a recorded call-stack trace as a tree. init parses the JSON in the callStackTraceJson
 * parameter into rows and attaches them as traceDS. It takes the first row with an empty
 * parentNodeId as the root and hands a one-row store to recursiveCreateTreeItem. That method adds
 * one item per row, collects each row's children by matching parentNodeId against its nodeId, and
 * passes them under childNodeDS to addChildItem, naming recursiveCreateTreeItem. An empty or
 * absent JSON parameter builds no tree.
 */
package com.solvovex.framework.debugModeLocation;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;

/**
 * debug模式下，跟踪调用栈
 */
public class DebugModeCallStackTraceStree extends STreeBuilderSupport {
    private static final long serialVersionUID = 1L;
	public void init(DataObject para) throws Exception{
		DataStore traceDs = parseTraceToDataStore(para);
		if(traceDs != null){
			this.attachDS("traceDS", traceDs);
			DataObject rootNode = getRootNode(para);
			DataStore childNodeDS = new DataStore();
			childNodeDS.addRow(rootNode);
			DataObject TreePara = new DataObject();
			TreePara.put("childNodeDS", childNodeDS);
			this.recursiveCreateTreeItem(null, TreePara);
		}
	}
	
	private DataStore parseTraceToDataStore(DataObject para) throws Exception{
		String traceJson = para.getString("callStackTraceJson", "");
		if(!"".equals(traceJson)){
			return DataStoreUtil.parseJSON(traceJson);
		}
		return null;
	}
	
	private DataObject getRootNode(DataObject para) throws Exception{
		// Parses the JSON again instead of reading the attached traceDS; if no row has an empty
		// parentNodeId the result is an empty DataObject, not null.
		DataStore traceDS = parseTraceToDataStore(para);
		if(traceDS == null){
			return null;
		}
		DataObject rootNode =new DataObject();
		DataObject nodeObj =null;
		for(int i=0;i<traceDS.size();i++){
			nodeObj = traceDS.get(i);
			if(nodeObj.getString("parentNodeId").equals("")){
				rootNode = nodeObj;
				break;
			}
		}
		return rootNode;

	}
	
	private DataStore getChildNode(String parentNodeId) throws Exception{
		DataStore traceDS =  this.getAttachedDS("traceDS");
		DataStore childDS = new DataStore();
		DataObject nodeObj =null;
		for(int i=0;i<traceDS.size();i++){
			nodeObj = traceDS.get(i);
			// Scans every row for each node, and the match ignores case, so nodeIds that differ
			// only in case share the same children.
			if(nodeObj.getString("parentNodeId").equalsIgnoreCase(parentNodeId)){
				childDS.addRow(nodeObj);
			}
		}
		return childDS;
		
	}
	
	@SuppressWarnings("deprecation")
	public void recursiveCreateTreeItem(String pBiz, DataObject para)
			throws Exception {
		DataStore childDS = para.getDataStore("childNodeDS");
		DataObject nodeObj =null;
		for(int i=0;i<childDS.size();i++){
			nodeObj = childDS.get(i);
			String nodeId = nodeObj.getString("nodeId");
			String className = nodeObj.getString("className");
			String methodName = nodeObj.getString("methodName");
			// The cast truncates toward zero, e.g. a cost of 12.7 becomes 12 and shows as 12ms in
			// the link.
			long cost = (long)nodeObj.getDouble("cost");
			DataObject childPara = new DataObject();
			DataStore childNodeDS = getChildNode(nodeId) ;
			childPara.put("childNodeDS", childNodeDS);
			String nodeLable = "";
			if(className.equals(methodName)){
				nodeLable = methodName;
			}else{
				nodeLable = className + " --> "+ methodName;
			}
			this.addChildItem(pBiz,nodeId,nodeLable,"debugModeLocaion.do?method=showTraceNodeInfo&className="+className+"&methodName="+methodName + "&cost=" + cost+"ms","recursiveCreateTreeItem",childPara);
		}
		
	}
}
