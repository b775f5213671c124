package com.welmerex.gaea.client.global.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One element of a parsed XML document: its name, attributes, trimmed text and child elements.
 * getText() and getAttribute() never return null ("" when absent); getChild() returns null when
 * there is no such child.
 */
public class XmlNode {

	/** Child elements in document order. */
	public ArrayList children = new ArrayList();

	/**
	 * Package-private so that XmlParser fills them while building.
	 */
	String name;
	/**
	 * Collects every text event of the element, including the whitespace between its children;
	 * getText trims only the ends.
	 */
	StringBuffer text = new StringBuffer();
	HashMap attributes = new HashMap();

	XmlNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The element's own text (character data and CDATA, without that of its children), trimmed. */
	public String getText() {
		return text.toString().trim();
	}

	public String getAttribute(String key) {
		String value = (String) attributes.get(key);
		return value == null ? "" : value;
	}

	/** The first direct child element with this name, or null. */
	public XmlNode getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = (XmlNode) children.get(i);
			// Names compare exactly: case matters, and a prefix such as "a:" is part of the name.
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** All direct child elements with this name, in document order (never null). */
	public ArrayList getChildren(String childName) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = (XmlNode) children.get(i);
			if (child.name.equals(childName)) {
				list.add(child);
			}
		}
		return list;
	}

	/** Drops the subtree so a large document can be collected early. */
	public void release() {
		// Recursive, so it goes as deep as the document.
		for (int i = 0; i < children.size(); i++) {
			((XmlNode) children.get(i)).release();
		}
		children.clear();
		attributes.clear();
		// The name stays; the node is still usable but empty.
		text.setLength(0);
	}
}
