package com.welmerex.gaea.client.html.parser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * Reads page markup (.xhtml/.uixml, or a fragment an element is given) into a tree of HtmlNode,
 * and is the document the nodes belong to: it knows their page.
 * The reading is tolerant: tag and attribute names in any case, attribute values quoted or not,
 * a bare attribute reads "true", br/img/input/meta/link/base/hr need no closing, an unclosed
 * element ends with its parent, a stray closing tag is skipped, and a '<' that starts no tag is
 * text. Entities are decoded (named ones of XML and HTML, &#n; and &#xh;). The bodies of
 * script, style and textarea are kept as written (CDATA sections unwrapped); other text has its
 * white space runs made one space, text that is only white space is dropped, and the first and
 * last text of an element lose their outer space.
 */
public class HtmlParser {

	private static final String TAG = "HtmlParser";
	private static final String[] EMPTY_TAGS = { "br", "img", "input", "meta", "link", "base", "hr" };
	private static final String[] RAW_TAGS = { "script", "style", "textarea" };

	private HtmlPage page;
	private String source;
	private HtmlNode root;

	public HtmlParser() {
	}

	public HtmlParser(HtmlPage page) {
		this.page = page;
	}

	/**
	 * Reads a page: markup given as text (it starts with '<'), or the file a url or path names
	 * ("res:", "sys:", "file:", a path; see FileUtils). False when there is no element to read.
	 */
	public boolean load(String urlOrMarkup) {
		if (urlOrMarkup == null) {
			return false;
		}
		String text = urlOrMarkup;
		// Only text whose first non-blank character is '<' counts as markup; anything else is read
		// as a path.
		if (!urlOrMarkup.trim().startsWith("<")) {
			text = readPage(urlOrMarkup);
			if (text == null) {
				Log.e(TAG, "load(): cannot read " + urlOrMarkup);
				root = null;
				return false;
			}
		}
		return parse(text);
	}

	public boolean loadXHtml(String markup) {
		return load(markup);
	}

	/** Parses markup; false when it holds no element or text. */
	public boolean parse(String markup) {
		setSource(markup);
		return parse() != null;
	}

	/** Parses the markup set with setSource; the root, or null. */
	public HtmlNode parse() {
		// With no source set, there is no tree and root stays null.
		root = source == null ? null : build(source);
		return root;
	}

	public void setSource(String markup) {
		source = markup;
	}

	public void setHtml(String markup) {
		setSource(markup);
	}

	/** The markup last read, as written. */
	public String getSource() {
		return source;
	}

	public String getHtml() {
		return getSource();
	}

	public String toXml() {
		return getSource();
	}

	/**
	 * The top element; when the markup holds several top-level nodes, a node without name
	 * (tag 0) holding them.
	 */
	public HtmlNode getRoot() {
		return root;
	}

	/** The body element (tag 3) nearest the root, or the root when there is none. */
	public HtmlNode getBody() {
		// The search is breadth-first, so the shallowest body wins, and the first in document
		// order among equals.
		ArrayList queue = new ArrayList();
		if (root != null) {
			queue.add(root);
		}
		for (int i = 0; i < queue.size(); i++) {
			HtmlNode n = (HtmlNode) queue.get(i);
			if (n.tagType == 3) {
				return n;
			}
			queue.addAll(n.children);
		}
		return root;
	}

	public void setPage(HtmlPage page) {
		this.page = page;
	}

	public HtmlPage getPage() {
		return page;
	}

	public HtmlPage getCurrentPage() {
		return getPage();
	}

	/** Drops the tree, the markup and the page. */
	public void release() {
		if (root != null) {
			root.release();
		}
		root = null;
		source = null;
		page = null;
	}

	/** The text with white space runs made one space and trimmed; "" for null. */
	public static String normalize(String text) {
		return text == null ? "" : text.replaceAll("\\s+", " ").trim();
	}

	// ---- reading a file

	// The bytes are decoded with the encoding the xml declaration (or a meta "charset=") names,
	// UTF-8 without one.
	private static String readPage(String path) {
		InputStream is = FileUtils.openStream(path, null);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			byte[] data = out.toByteArray();
			String text = new String(data, charsetOf(data));
			// A leading byte order mark is dropped so the text starts at the markup.
			return text.length() > 0 && text.charAt(0) == '\uFEFF' ? text.substring(1) : text;
		} catch (Exception e) {
			Log.e(TAG, "readPage(" + path + "): " + e.getMessage());
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	private static Charset charsetOf(byte[] data) {
		// ISO-8859-1 maps each byte to one char, so any bytes decode and positions match byte
		// offsets. Lowercasing lets "Encoding=" and "UTF-8" match. Only the first 1024 bytes are
		// searched.
		String head = new String(data, 0, Math.min(data.length, 1024), Charset.forName("ISO-8859-1"))
				.toLowerCase();
		int at = head.startsWith("<?xml") ? head.indexOf("encoding=") : -1;
		int skip = 9;
		// An encoding= after the declaration's "?>" (or any, when "?>" is missing) is not used,
		// and charset= is searched instead. For example, <?xml version="1.0" encoding="gbk"?>
		// gives at = 30, skip 9, then the quote is skipped and the name is "gbk".
		if (at < 0 || at > head.indexOf("?>")) {
			at = head.indexOf("charset=");
			skip = 8;
		}
		if (at >= 0) {
			int s = at + skip;
			while (s < head.length() && (head.charAt(s) == '"' || head.charAt(s) == '\'')) {
				s++;
			}
			int e = s;
			// The name ends at the first character other than a letter, digit, '-' or '_', such as
			// a closing quote or ';'.
			while (e < head.length() && (Character.isLetterOrDigit(head.charAt(e))
					|| head.charAt(e) == '-' || head.charAt(e) == '_')) {
				e++;
			}
			try {
				return Charset.forName(head.substring(s, e));
			} catch (Exception ex) {
				// an unknown name falls back to UTF-8
			}
		}
		return Charset.forName("UTF-8");
	}

	// ---- building the tree

	private HtmlNode build(String s) {
		// A nameless holder spanning the whole text; it collects top-level nodes and is never
		// closed by a tag.
		HtmlNode top = new HtmlNode(this, null, 0, s.length());
		ArrayList open = new ArrayList();
		open.add(top);
		int n = s.length();
		int text = 0;
		int i = 0;
		while (i < n) {
			if (s.charAt(i) != '<') {
				i++;
				continue;
			}
			HtmlNode current = (HtmlNode) open.get(open.size() - 1);
			if (s.startsWith("<!--", i)) {
				addText(current, s, text, i);
				i = skipPast(s, "-->", i + 4);
			} else if (s.startsWith("<![CDATA[", i)) {
				addText(current, s, text, i);
				int e = s.indexOf("]]>", i + 9);
				e = e < 0 ? n : e;
				// CDATA content is kept as written: not decoded, and its white space is not
				// collapsed.
				addNode(current, s.substring(i + 9, e), i, Math.min(n, e + 3));
				i = Math.min(n, e + 3);
			} else if (s.startsWith("<!", i) || s.startsWith("<?", i)) {
				addText(current, s, text, i);
				i = skipPast(s, ">", i + 2);
			} else if (s.startsWith("</", i) && i + 2 < n && Character.isLetter(s.charAt(i + 2))) {
				addText(current, s, text, i);
				int e = skipPast(s, ">", i + 2);
				close(open, s.substring(i + 2, nameEnd(s, i + 2)).toLowerCase(), i, e);
				i = e;
			} else if (i + 1 < n && Character.isLetter(s.charAt(i + 1))) {
				addText(current, s, text, i);
				i = startTag(s, i, open);
			} else {
				i++;
				continue; // a '<' that starts no tag is text
			}
			// Pending text starts again right after each tag, comment or declaration.
			text = i;
		}
		HtmlNode current = (HtmlNode) open.get(open.size() - 1);
		addText(current, s, text, n);
		// Elements still open at the end finish at the end of the text, innermost first. The
		// holder (k = 0) is finished last.
		for (int k = open.size() - 1; k > 0; k--) {
			finish((HtmlNode) open.get(k), n);
		}
		finish(top, n);
		if (top.children.isEmpty()) {
			return null;
		}
		HtmlNode only = (HtmlNode) top.children.get(0);
		// A single top-level element becomes the root and is detached from the holder. A lone text
		// node stays inside the holder.
		if (top.children.size() == 1 && only.tagName != null) {
			only.parent = null;
			return only;
		}
		return top;
	}

	// Reads the start tag at i, adds its node under the open element and returns where reading
	// goes on.
	private int startTag(String s, int i, ArrayList open) {
		int n = s.length();
		HtmlNode parent = (HtmlNode) open.get(open.size() - 1);
		int p = nameEnd(s, i + 1);
		String name = s.substring(i + 1, p).toLowerCase();
		HtmlNode node = new HtmlNode(this, parent, i, i);
		node.tagName = name;
		node.tagType = HtmlTagUtil.typeOf(name);
		// The node joins its parent before its attributes are read, so even a broken tag yields an
		// element.
		parent.children.add(node);
		boolean selfClosed = false;
		while (p < n) {
			char c = s.charAt(p);
			if (c == '>') {
				p++;
				break;
			}
			if (c == '/' && p + 1 < n && s.charAt(p + 1) == '>') {
				selfClosed = true;
				p += 2;
				break;
			}
			if (c == '<') {
				break; // an unfinished tag ends where the next one starts
			}
			// A '/' or '=' with no attribute name before it is skipped.
			if (Character.isWhitespace(c) || c == '/' || c == '=') {
				p++;
				continue;
			}
			int e = p;
			while (e < n && !Character.isWhitespace(s.charAt(e)) && "=>/<".indexOf(s.charAt(e)) < 0) {
				e++;
			}
			String attr = s.substring(p, e);
			p = e;
			while (p < n && Character.isWhitespace(s.charAt(p))) {
				p++;
			}
			String value = "true";
			if (p < n && s.charAt(p) == '=') {
				p++;
				while (p < n && Character.isWhitespace(s.charAt(p))) {
					p++;
				}
				if (p < n && (s.charAt(p) == '"' || s.charAt(p) == '\'')) {
					int q = s.indexOf(s.charAt(p), p + 1);
					// An unclosed quote runs the value to the end of the text.
					q = q < 0 ? n : q;
					value = decode(s.substring(p + 1, q));
					p = Math.min(n, q + 1);
				} else {
					e = p;
					// An unquoted value stops before "/>", so <a href=x/> gives href "x" and
					// self-closes.
					while (e < n && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '>'
							&& !s.startsWith("/>", e)) {
						e++;
					}
					value = decode(s.substring(p, e));
					p = e;
				}
			}
			// Known attribute names are stored under their number, others by name. An empty name
			// is dropped.
			int number = HtmlAttributes.numberOf(attr);
			if (number >= 0) {
				node.attributes.put(Integer.valueOf(number), value);
			} else if (attr.length() > 0) {
				node.attributes.putNamed(attr, value);
			}
		}
		// Empty and self-closed elements are never opened, so what follows them goes to their
		// parent.
		if (selfClosed || isOneOf(name, EMPTY_TAGS)) {
			finish(node, p);
			return p;
		}
		if (isOneOf(name, RAW_TAGS)) {
			// The body ends at the first "</name" in any case, wherever it appears in the body.
			int e = indexOfIgnoreCase(s, "</" + name, p);
			e = e < 0 ? n : e;
			String body = rawText(s.substring(p, e));
			if (body.length() > 0) {
				addNode(node, body, p, e);
			}
			// The element ends past the closing tag's '>'. Without a closing tag it runs to the
			// end of the text.
			int after = e < n ? skipPast(s, ">", e) : n;
			finish(node, after);
			return after;
		}
		open.add(node);
		return p;
	}

	// Closes the open element named name and those opened inside it; a name nothing open has
	// is skipped.
	private void close(ArrayList open, String name, int at, int after) {
		// The search goes innermost first and stops above the holder. Inner elements end where the
		// closing tag starts; the named one ends after its '>'.
		for (int k = open.size() - 1; k > 0; k--) {
			HtmlNode node = (HtmlNode) open.get(k);
			if (name.equals(node.tagName)) {
				for (int j = open.size() - 1; j > k; j--) {
					finish((HtmlNode) open.remove(j), at);
				}
				finish((HtmlNode) open.remove(k), after);
				return;
			}
		}
	}

	// An element is complete: its end, the outer space of its first and last text, and the
	// text of a link, font or textarea as its value (LinkElement draws attribute 201, a textarea
	// sends it).
	private void finish(HtmlNode node, int end) {
		node.setEnd(end);
		// Raw bodies keep their outer space.
		if (!isOneOf(node.tagName, RAW_TAGS)) {
			trimText(node, 0, true);
			trimText(node, node.children.size() - 1, false);
		}
		// Only direct text children are joined, and only when no value was given as an attribute.
		if ((node.tagType == 44 || node.tagType == 37 || node.tagType == 57)
				&& node.attributes.getString(201, null) == null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < node.children.size(); i++) {
				HtmlNode child = (HtmlNode) node.children.get(i);
				if (child.tagName == null) {
					sb.append(child.attributes.getString(201, ""));
				}
			}
			if (sb.length() > 0) {
				node.attributes.put(Integer.valueOf(201), sb.toString());
			}
		}
	}

	private void trimText(HtmlNode node, int index, boolean start) {
		HtmlNode child = node.getChild(index);
		// Only text nodes are trimmed, never elements.
		if (child == null || child.tagName != null || child.tagType != 45) {
			return;
		}
		String t = child.attributes.getString(201, "");
		// Only spaces need removing, since addText made every white space run one space. A text
		// left empty is removed.
		t = start ? t.replaceFirst("^ +", "") : t.replaceFirst(" +$", "");
		if (t.length() == 0) {
			node.children.remove(index);
		} else {
			child.attributes.put(Integer.valueOf(201), t);
		}
	}

	// Adds the text between from and to under parent, white space made one space; nothing when
	// it is only white space.
	private void addText(HtmlNode parent, String s, int from, int to) {
		if (to <= from) {
			return;
		}
		// Collapsing comes before decoding, so an entity such as &#10; survives as a newline.
		String raw = s.substring(from, to).replaceAll("\\s+", " ");
		// The blank check runs before decoding, so text that is only "&nbsp;" is kept.
		if (raw.trim().length() > 0) {
			addNode(parent, decode(raw), from, to);
		}
	}

	private void addNode(HtmlNode parent, String text, int from, int to) {
		HtmlNode node = new HtmlNode(this, parent, from, to);
		node.tagType = 45;
		node.attributes.put(Integer.valueOf(201), text);
		parent.children.add(node);
	}

	// The body of script, style or textarea: CDATA sections unwrapped, entities decoded
	// elsewhere.
	private static String rawText(String body) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < body.length()) {
			int c = body.indexOf("<![CDATA[", i);
			if (c < 0) {
				// Outside CDATA the body is decoded; inside, it stays as written.
				sb.append(decode(body.substring(i)));
				break;
			}
			sb.append(decode(body.substring(i, c)));
			int e = body.indexOf("]]>", c + 9);
			e = e < 0 ? body.length() : e;
			sb.append(body.substring(c + 9, e));
			i = Math.min(body.length(), e + 3);
		}
		return sb.toString();
	}

	/** Decodes &name;, &#n; and &#xh; entities; an unknown one stays as written. */
	static String decode(String text) {
		int amp = text.indexOf('&');
		if (amp < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer(text.length());
		sb.append(text, 0, amp);
		int i = amp;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// An entity needs at least one character and a ';' within 10 characters; "&;" and a
			// lone '&' stay as written. For example, "&#65;" gives code point 65.
			if (semi > i + 1 && semi - i <= 10) {
				String ent = text.substring(i + 1, semi);
				int ch = entity(ent);
				if (ch >= 0) {
					sb.appendCodePoint(ch);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static int entity(String ent) {
		try {
			if (ent.startsWith("#x") || ent.startsWith("#X")) {
				return Integer.parseInt(ent.substring(2), 16);
			}
			if (ent.startsWith("#")) {
				return Integer.parseInt(ent.substring(1));
			}
		} catch (NumberFormatException e) {
			// A malformed number leaves the entity as written.
			return -1;
		}
		String[] names = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg" };
		int[] chars = { '&', '<', '>', '"', '\'', 0xA0, 0xA9, 0xAE };
		for (int k = 0; k < names.length; k++) {
			if (names[k].equals(ent)) {
				return chars[k];
			}
		}
		return -1;
	}

	private static int nameEnd(String s, int from) {
		int e = from;
		while (e < s.length() && (Character.isLetterOrDigit(s.charAt(e)) || "-_:.".indexOf(s.charAt(e)) >= 0)) {
			e++;
		}
		return e;
	}

	private static int skipPast(String s, String mark, int from) {
		int e = s.indexOf(mark, from);
		// A missing mark skips to the end, so an unclosed comment or tag takes the rest of the
		// text.
		return e < 0 ? s.length() : e + mark.length();
	}

	private static int indexOfIgnoreCase(String s, String what, int from) {
		for (int i = from; i + what.length() <= s.length(); i++) {
			if (s.regionMatches(true, i, what, 0, what.length())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isOneOf(String name, String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}
}
