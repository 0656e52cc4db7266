/*
 * Parses XML with dom4j into a tree of Nodes, each holding a tag name, its text, its attributes
 * and its child list. Both read methods fill the same root Nodes field and return it. Reading
 * again on one instance rewrites that same object. The reader turns off external entities and
 * external DTD loading.
 */
package com.solvovex.framework.dda;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlParser {
	/**
	 * Returned as is by both read methods, so callers hold the parser's own root object.
	 */
	private Nodes nodes = new Nodes();//最外层节点（根节点）
	private String fileName;


	public XmlParser() {
		super();
	}


	/**
	 * readXml needs a file name set through this constructor.
	 */
	public XmlParser(String fileName) {
		this.fileName = fileName;
	}

	
	// 从文件读取xml
	public Nodes readXml() throws Exception {
		SAXReader sAXReader = newSafeReader();
		Document document = sAXReader.read(new File(fileName));
		Element root = document.getRootElement();
		addAttributes(root, nodes);
		formNodeTree(root, nodes);

		return this.nodes;
	}

	// 字符串传入
	public Nodes readXmlByString(String xml) throws Exception {
		Document document = newSafeReader().read(new StringReader(xml));
		Element root = document.getRootElement();
		addAttributes(root, nodes);
		formNodeTree(root, nodes);

		return this.nodes;
	}

	// 不加载外部实体和外部DTD的解析器
	private SAXReader newSafeReader() throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	// 递规遍历生成xml结构树
	private void formNodeTree(Element root, Nodes nodes) {
		// Recursion goes depth first, so each child's whole subtree is built before it is added to
		// the list.
		List<Element> list = root.elements();
		List<Nodes> subNodes = null;
		if (list.size() > 0) {
			subNodes = new ArrayList<Nodes>();
			for (Element element : list) {
				Nodes subNode = new Nodes();
				addAttributes(element, subNode);
				formNodeTree(element, subNode);
				subNodes.add(subNode);
			}
		}
		// Leaf elements get null rather than an empty list, so callers must check subNodes before
		// iterating.
		nodes.setSubNodes(subNodes);
	}

	// 将节点的标签名称、属性、值放入nodes对象中
	private void addAttributes(Element root, Nodes nodes) {
		// getText gives only this element's own text, not text from child elements.
		String value = root.getText();
		nodes.setValue(value);

		String tagName = root.getName();
		nodes.setTagName(tagName);

		List<Attribute> list = root.attributes();
		Attribute attribute = null;
		String value_ = null;
		String name = null;
		// TreeMap keeps the attributes sorted by name, and a repeated name keeps the last value.
		Map<String, String> attributes = new TreeMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			attribute = list.get(i);
			name = attribute.getName();
			value_ = attribute.getValue();
			attributes.put(name, value_);
		}
		nodes.setAttributes(attributes);
	}

}
