/*
 * Plain tree node for parsed XML holding one element's tag name, text value and attribute map,
 * with subNodes holding the child elements as further Nodes.
 */
package com.solvovex.framework.dda;

import java.util.List;
import java.util.Map;

/**
 * xml节点：标签名称、值、属性及子节点
 */
public class Nodes {
	private String tagName;
	private String value;
	private Map<String, String> attributes;
	/**
	 * Stays null until setSubNodes is called; the getter hands back the list itself.
	 */
	private List<Nodes> subNodes;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<Nodes> getSubNodes() {
		return subNodes;
	}

	public void setSubNodes(List<Nodes> subNodes) {
		this.subNodes = subNodes;
	}
}
