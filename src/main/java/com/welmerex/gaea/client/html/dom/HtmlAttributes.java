package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.welmerex.gaea.client.util.ColorUtils;

/**
 * The attributes of one markup node, kept under attribute numbers. The parser files each
 * attribute written in a page under the number NAMES gives for its name; an attribute with no
 * number is kept by its name only (a native component takes its own attributes by name).
 * Elements and scripts read and write them by number. Values are strings, except what code
 * stores itself (218 holds an HtmlEvent).
 */
public class HtmlAttributes {

	/*
	 * Attribute numbers and the markup names the parser files under them.
	 * The numbers are the ones the elements, scripts and the page already read. A name comes
	 * from markup the code writes itself (PageView.buildItemAttrs, HtmlElement.appendMenuItem),
	 * from the script getters (JSAnchorValue/JSEDivValue: id is 228, name is 200) or else from
	 * what the code does with the value; where nothing tells the name, it is a plain
	 * descriptive one. 218 has no markup name: it holds the element's prepared link object.
	 * Computed styles read 238 (style), 203 (class), 228 (id, for "#id" rules), 616/617.
	 */
	private static final Object[] NAMES = {
			198, "placeholder", // hint text shown while empty
			200, "name", // form field name (page.elementsByName)
			201, "value", // also the text of a text node and the body of script/style
			203, "class",
			204, "type",
			205, "size", // font size of text, y position of a spacer
			206, "color", // text colour
			207, "colspan", // a cell's columns (DivView2.rowSpan2, a script cell's colSpan)
			208, "rowspan", // a cell's rows (DivView2.columnSpan, a script cell's rowSpan)
			215, "disabled",
			216, "href",
			219, "onclick",
			221, "checked",
			222, "hidden",
			223, "action", // form target url
			224, "method",
			225, "enctype",
			226, "accept-charset", // charset of a form or a next action
			228, "id", // page.elementsById, "#id" style rules
			232, "selected",
			233, "caption", // menu item, album photo and list cell title
			234, "target",
			238, "style",
			241, "function", // "menu" or "back": the element serves that key
			251, "text", // menu bar item text
			253, "src",
			258, "icon",
			259, "detail", // list cell detail line
			263, "checkbox", // list cell check box: "false" for none
			267, "savepath",
			272, "iconhref",
			273, "iconheight",
			276, "textmode", // "multiple": list cell text on several lines
			277, "ricon", // right icon of a list cell
			278, "rclickicon",
			279, "clickicon", // icon while pressed
			282, "riconhref",
			283, "riconheight",
			287, "urltype", // download, preview, openfile, signature, signpreview
			288, "url",
			311, "active",
			317, "onload",
			332, "penwidth",
			333, "pencolor",
			335, "innerhtml",
			336, "width",
			337, "align",
			338, "valign",
			339, "zoomalign",
			340, "zoomvalign",
			357, "filename",
			404, "screenmode",
			407, "alt",
			520, "pagebar",
			528, "onscroll",
			530, "onstart",
			531, "onstop",
			540, "ondestroy",
			551, "pagewidth",
			557, "openinwebview",
			607, "captionhref", // link opened by the element's caption
			608, "captiontarget",
			610, "display", // "none" hides
			616, "dataclass",
			617, "datastyle",
			618, "onblockload",
			619, "onblockunload",
			630, "columns",
			631, "hidecaption",
			632, "defaulticon",
			633, "itemwidth",
			635, "onresize",
			640, "usecache",
			641, "scrollbar",
			645, "async",
			647, "valuetext",
			650, "onscrollbottom", // script when scrolled to the bottom, or its hint
			651, "role", // listheader, listfooter ... in a pull list
			653, "onmenu",
			654, "onback",
			655, "onscrolltop",
			658, "closetext",
			659, "opentext",
			661, "checkboxalign",
			663, "celltype", // icon, text or mix
			665, "currenticon",
			666, "layout", // vertical or horzontal
			669, "onsuccess",
			670, "onfail",
			671, "indicator",
			672, "indicatorstyle", // circle or rect
			673, "riconlabel",
			680, "isshowtip",
			681, "tiptext",
			712, "keepstate",
			713, "bounce",
			714, "bindpage",
			715, "leftanimation",
			716, "rightanimation",
			721, "note",
			723, "subtitle",
			724, "moretext",
			725, "indicatorsize",
			726, "offline",
			731, "folder",
			732, "oninit",
			733, "maptype", // normal or satellite
			734, "zoom",
			735, "longitude",
			736, "latitude",
			737, "photokey",
			738, "center",
			739, "apikey",
			740, "onsave",
			751, "initstatus",
			752, "leftlabel",
			753, "rightlabel",
			763, "city",
			764, "titlename",
			765, "expandedvalue",
			767, "keepstyle", // keep the normal look while disabled
			769, "compress",
			770, "edit",
			773, "poiname",
			774, "phone",
			775, "keepalive",
			786, "refreshanimation",
			789, "onactivate",
			790, "ondeactivate",
			791, "pointcoordtype",
			798, "zoomcontrols",
			799, "extrascript",
			801, "gps",
			802, "coordtype",
			803, "charset",
			804, "infotitle",
			805, "infodetail" };

	private static final HashMap<String, Integer> NUMBERS = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> BY_NUMBER = new HashMap<Integer, String>();

	static {
		for (int i = 0; i < NAMES.length; i += 2) {
			NUMBERS.put((String) NAMES[i + 1], (Integer) NAMES[i]);
			BY_NUMBER.put((Integer) NAMES[i], (String) NAMES[i + 1]);
		}
	}

	/** The number a markup attribute name is filed under, or -1 when it has none. */
	public static int numberOf(String name) {
		Integer n = name == null ? null : NUMBERS.get(name.toLowerCase());
		return n == null ? -1 : n.intValue();
	}

	/** The markup name of an attribute number, or null. */
	public static String nameOf(int number) {
		return BY_NUMBER.get(Integer.valueOf(number));
	}

	// in the order the markup wrote them, so rebuilt markup keeps it
	private final LinkedHashMap<Integer, Object> values = new LinkedHashMap<Integer, Object>();
	// the attributes with no number, by lower-case name
	private final LinkedHashMap<String, String> named = new LinkedHashMap<String, String>();

	public Object getValue(int key) {
		return values.get(Integer.valueOf(key));
	}

	/** The value as text, or def when there is none (or it is not text). */
	public String getString(int key, String def) {
		Object v = values.get(Integer.valueOf(key));
		return v instanceof String ? (String) v : def;
	}

	public String getValue(int key, String def) {
		return getString(key, def);
	}

	public String get(int key, String def) {
		return getString(key, def);
	}

	public String getAttribute(int key, String def) {
		return getString(key, def);
	}

	public String getAttr(int key, String def) {
		return getString(key, def);
	}

	public Object get(int key) {
		return getValue(key);
	}

	public Object getAttribute(int key) {
		return getValue(key);
	}

	/** "true" or "false" in any case; anything else, or no value, gives def. */
	public boolean getBoolean(int key, boolean def) {
		String v = getString(key, null);
		if (v != null) {
			v = v.trim();
			if (v.equalsIgnoreCase("true")) {
				return true;
			}
			if (v.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return def;
	}

	public boolean getBoolAttr(int key, boolean def) {
		return getBoolean(key, def);
	}

	/** The whole number the value starts with ("80%" gives 80), or def. */
	/** Attribute key as an int, 0 when it is not set (a floating panel skips children where it is not 0). */
	public int getIntProperty(int key) {
		return getInt(key, 0);
	}

	public int getInt(int key, int def) {
		String v = getString(key, null);
		if (v == null) {
			return def;
		}
		v = v.trim();
		int i = v.startsWith("-") || v.startsWith("+") ? 1 : 0;
		long n = 0;
		int start = i;
		while (i < v.length() && i - start < 10 && v.charAt(i) >= '0' && v.charAt(i) <= '9') {
			n = n * 10 + (v.charAt(i) - '0');
			i++;
		}
		if (i == start || n > Integer.MAX_VALUE) {
			return def;
		}
		return (int) (v.startsWith("-") ? -n : n);
	}

	/** The value read as a colour (#rgb, #rrggbb, a colour name...), as ColorUtils reads it. */
	public int getInt(int key, int def, boolean allowTransparent) {
		return ColorUtils.parseColor(getString(key, null), def, allowTransparent);
	}

	public void put(Integer key, Object value) {
		if (key != null) {
			values.put(key, value);
		}
	}

	public void setAttribute(Integer key, String value) {
		put(key, value);
	}

	public void setValue(Integer key, String value) {
		put(key, value);
	}

	public void removeAttribute(int key) {
		values.remove(Integer.valueOf(key));
	}

	/** Keeps an attribute that has no number under its name (the parser's use). */
	public void putNamed(String name, String value) {
		named.put(name.toLowerCase(), value);
	}

	/** The names of the text attributes held: numbered ones by their markup name, then the others. */
	public Set<String> keySet() {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String name = nameOf(((Integer) e.getKey()).intValue());
			if (name != null && e.getValue() instanceof String) {
				names.add(name);
			}
		}
		names.addAll(named.keySet());
		return names;
	}

	/** The value of the attribute of that markup name, numbered or not; null when there is none. */
	public Object get(String name) {
		int number = numberOf(name);
		return number >= 0 ? getValue(number) : named.get(name.toLowerCase());
	}

	/** The attributes as markup (' name="value"' each, text values with a name only). */
	String toMarkup() {
		StringBuffer sb = new StringBuffer();
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String name = nameOf(((Integer) e.getKey()).intValue());
			if (name != null && e.getValue() instanceof String) {
				sb.append(' ').append(name).append("=\"")
						.append(escape((String) e.getValue(), true)).append('"');
			}
		}
		return sb.toString();
	}

	void clear() {
		values.clear();
		named.clear();
	}

	// text as markup: & < > (and " inside an attribute value) as entities
	static String escape(String text, boolean quote) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '"' && quote) {
				sb.append("&quot;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
