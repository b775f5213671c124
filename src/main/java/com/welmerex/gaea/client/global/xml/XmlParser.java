package com.welmerex.gaea.client.global.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welmerex.gaea.client.util.FileUtils;

/**
 * Builds an XmlNode tree with the platform pull parser. Every method returns the root element, or
 * null when the text or file is missing or is not well-formed XML.
 */
public class XmlParser {

	private static final String TAG = "XmlParser";

	/** Parses XML text. */
	public static XmlNode parse(String xmlText) {
		if (xmlText == null) {
			return null;
		}
		// A byte order mark or blank lines before the declaration would make the parser fail.
		String text = xmlText.trim();
		// trim() does not remove U+FEFF, so a leading byte order mark is dropped here.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		try {
			XmlPullParser parser = newParser();
			parser.setInput(new StringReader(text));
			return build(parser);
		} catch (Exception e) {
			Log.e(TAG, "parse(): " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses an XML file, given as a path in any form FileUtils.openStream accepts. The file's
	 * bytes go to the parser, so the encoding its declaration names is honoured.
	 */
	public static XmlNode parse(String filePath, Context ctx) {
		if (filePath == null) {
			return null;
		}
		// FileUtils.openStream answers null for a file it cannot open.
		InputStream is = FileUtils.openStream(filePath, ctx);
		if (is == null) {
			return null;
		}
		try {
			XmlPullParser parser = newParser();
			// A null encoding lets the parser take it from the declaration or the byte order mark.
			parser.setInput(is, null);
			return build(parser);
		} catch (Exception e) {
			Log.e(TAG, "parse(" + filePath + "): " + e.getMessage());
			return null;
		} finally {
			try {
				// Closed whether or not parsing succeeded; a failed close is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** Parses an XML file on disk by its full path (for example diff.xml of an unzipped update package). */
	public static XmlNode parseFile(String filePath, Context ctx) {
		if (filePath == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			XmlPullParser parser = newParser();
			parser.setInput(is, null);
			return build(parser);
		} catch (Exception e) {
			Log.e(TAG, "parseFile(" + filePath + "): " + e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// names are kept as written ("a:b"), and xmlns declarations are plain attributes
	private static XmlPullParser newParser() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		return parser;
	}

	private static XmlNode build(XmlPullParser parser) throws Exception {
		XmlNode root = null;
		ArrayList stack = new ArrayList();
		int event = parser.getEventType();
		// The stack holds the open elements, the innermost last.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				XmlNode node = new XmlNode(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (stack.isEmpty()) {
					// The first start tag is the root; every later element goes under the
					// innermost open one.
					root = node;
				} else {
					((XmlNode) stack.get(stack.size() - 1)).children.add(node);
				}
				stack.add(node);
			} else if (event == XmlPullParser.END_TAG) {
				// The parser reports well-formed nesting only, so the stack is not empty here.
				stack.remove(stack.size() - 1);
			} else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
				// next() reports CDATA sections as TEXT, with entities already resolved
				((XmlNode) stack.get(stack.size() - 1)).text.append(parser.getText());
			}
			// next() skips comments and processing instructions.
			event = parser.next();
		}
		// Null when the document had no start tag.
		return root;
	}
}
