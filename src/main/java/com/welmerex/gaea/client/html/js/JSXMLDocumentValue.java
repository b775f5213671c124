package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.global.xml.XmlNode;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * An XML document (Ajax.responseToXml) or one of its elements in scripts: the element's name,
 * text, attributes and child elements as XmlNode holds them.
 */
public class JSXMLDocumentValue extends ScriptableObject {

	private static final long serialVersionUID = -3260718250406575613L;

	public JSWindowValue glob_;
	private XmlNode node_;

	public JSXMLDocumentValue(JSWindowValue glob, XmlNode node) {
		glob_ = glob;
		node_ = node;
	}

	@Override
	public String getClassName() {
		return "XMLDocument";
	}

	public String jsGet_objName() {
		return "xmldocument";
	}

	public String jsGet_name() {
		return node_.getName();
	}

	public String jsGet_text() {
		return node_.getText();
	}

	/** All child elements, in document order. */
	public Object jsGet_children() {
		// Every read wraps the nodes anew, so two reads of children give different script objects
		// for the same elements.
		return wrap(node_.children);
	}

	/** The attribute's value; "" when the element has none. */
	public String jsFunction_getAttribute(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		// Without a key the element is not asked, and "" comes back.
		return key == null ? "" : node_.getAttribute(key);
	}

	/** The first child element of that name, or null. */
	public Object jsFunction_getChild(Object[] args) {
		String name = JSUtil.getParamString(args, 0);
		XmlNode child = name == null ? null : node_.getChild(name);
		return child == null ? null : new JSXMLDocumentValue(glob_, child);
	}

	/** The child elements of that name, in document order. */
	public Object jsFunction_getChildren(Object[] args) {
		String name = JSUtil.getParamString(args, 0);
		// Without a name the result is an empty array, not every child.
		return wrap(name == null ? new ArrayList() : node_.getChildren(name));
	}

	/** Drops the document's tree. */
	public void jsFunction_release() {
		node_.release();
	}

	private NativeArray wrap(ArrayList nodes) {
		ArrayList<JSXMLDocumentValue> values = new ArrayList<JSXMLDocumentValue>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			values.add(new JSXMLDocumentValue(glob_, (XmlNode) nodes.get(i)));
		}
		// The array and its elements get their scope only when they reach a script, in
		// JScript.toJs.
		return RhinoHelper.newArray(values);
	}

	@Override
	public String toString() {
		return "[object XMLDocument]";
	}
}
