package com.solvovex.framework.taglib.smarttree;

import java.util.ArrayList;

/**
 * The child nodes of a tree node, in the order they were added.
 */
public class TreeItemList extends ArrayList<TreeItemView> {

	private static final long serialVersionUID = 1L;

}
