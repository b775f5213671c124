package com.welmerex.gaea.client.html.dom;

import java.util.ArrayList;

import com.welmerex.gaea.client.html.parser.HtmlParser;

/**
 * One node of a parsed page: an element (tag number, name, numbered attributes, children) or a
 * run of text (tag 45, no name, the text in attribute 201). A node remembers where it stands in
 * the markup it was parsed from, so getText gives it back as written.
 */
public class HtmlNode {

	private static int lastId;

	/** The parser (document) the node belongs to; it knows the page. */
	public HtmlParser document;
	public HtmlNode parent;
	public ArrayList children = new ArrayList();
	public HtmlAttributes attributes = new HtmlAttributes();
	public int tagType;
	/** Tag name as written, lower case; null for text (or a code-made node without one). */
	public String tagName;
	/** A number no other node of the process has (see generateId). */
	public int id;
	/** Text cached by the elements (BlockView keeps getText() here). */
	public String innerText;
	/** Inner markup cached by a table cell (DivView2); null until it sets it. */
	public String innerHtml;
	/** A value set in code; getValue falls back to attribute 201 without it. */
	public String value;

	private String markup;
	private int start;
	private int end;

	/**
	 * A node of parser's document under parent, standing at [start, end) of the markup the
	 * parser holds; (0, 0) for a node made in code. The node is not added to parent's children.
	 */
	public HtmlNode(HtmlParser parser, HtmlNode parent, int start, int end) {
		this.document = parser;
		this.parent = parent;
		this.start = start;
		this.end = end;
		this.markup = parser != null ? parser.getSource() : null;
		this.id = generateId();
	}

	/** Where the node ends in its markup; the parser knows it once the node is read. */
	public void setEnd(int end) {
		this.end = end;
	}

	/** A fresh number: nodes grafted from another parse take one so ids stay unique. */
	public int generateId() {
		synchronized (HtmlNode.class) {
			return ++lastId;
		}
	}

	public HtmlNode getChild(int index) {
		return index >= 0 && index < children.size() ? (HtmlNode) children.get(index) : null;
	}

	public HtmlNode childAt(int index) {
		return getChild(index);
	}

	public HtmlNode get(int index) {
		return getChild(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return getChildCount();
	}

	public int size() {
		return getChildCount();
	}

	public HtmlAttributes getAttributes() {
		return attributes;
	}

	public int getTagType() {
		return tagType;
	}

	public int getType() {
		return getTagType();
	}

	public int getTag() {
		return getTagType();
	}

	public void setType(int type) {
		tagType = type;
	}

	public String getTagName() {
		return tagName;
	}

	public String getName() {
		return getTagName();
	}

	public HtmlParser getDocument() {
		return document;
	}

	public HtmlParser getParser() {
		return getDocument();
	}

	public String getValue() {
		return value != null ? value : attributes.getString(201, "");
	}

	/** The node as written in the markup it was parsed from; rebuilt for a node made in code. */
	public String getText() {
		if (markup != null && end > start && end <= markup.length()) {
			return markup.substring(start, end);
		}
		return toHtml();
	}

	/** The node as markup, rebuilt from its name, attributes and children. */
	public String toHtml() {
		StringBuffer sb = new StringBuffer();
		if (tagName == null) {
			if (tagType == 45) {
				sb.append(HtmlAttributes.escape(attributes.getString(201, ""), false));
			}
			appendChildren(sb);
			return sb.toString();
		}
		sb.append('<').append(tagName).append(attributes.toMarkup());
		if (children.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		appendChildren(sb);
		return sb.append("</").append(tagName).append('>').toString();
	}

	private void appendChildren(StringBuffer sb) {
		for (int i = 0; i < children.size(); i++) {
			sb.append(((HtmlNode) children.get(i)).toHtml());
		}
	}

	/** Drops the subtree, its attributes and its tie to the document. */
	public void release() {
		for (int i = 0; i < children.size(); i++) {
			((HtmlNode) children.get(i)).release();
		}
		children.clear();
		attributes.clear();
		document = null;
		markup = null;
	}

	public void dispose() {
		release();
	}

	public void destroy() {
		release();
	}
}
