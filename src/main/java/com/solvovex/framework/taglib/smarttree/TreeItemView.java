/*
 * Read-only view of a tree node: its identity, label, parent and children, and the class, method
 * and data used to build its children.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.util.DataObject;

import java.util.ArrayList;

public interface TreeItemView {
	
	public String getNodeId();
	
	public String getNodeKey();
	
	public String getNodeLabel();

	public TreeItemView getParentNode();

	public ArrayList<TreeItemView> getChildren();
	
	public String getInitClass();

	public String getInitMethod();
	
	public DataObject getNodeData();
	
	public String getBizInstitution();

}
