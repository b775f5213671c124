package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;

/**
 * Tag numbers of the page markup: the parser's lookup from a tag name to the number nodes and
 * elements carry, the way back, and the groups of tags the layout asks about.
 */
public class HtmlTagUtil {

	/*
	 * Tag numbers and their markup names. The numbers are the ones the code already compares
	 * (HtmlNode.getTagType, HtmlElement.getType, the cases of ItemFactory and of the script
	 * wrappers in JSDocumentValue). A name comes from markup the code writes (BlockView's
	 * closing tags, wrapInTag, generated pages), from the script wrapper of the number or from
	 * what the code does with it; where nothing tells the name, it is a plain descriptive one
	 * (6, 9, 10, 17, 19, 28, 30, 109, 119). 0 is an element whose name has no number; 45 is a
	 * run of text (no name, its text in attribute 201). "poppagetitlebar", which generated pop
	 * pages write, is read as 95.
	 */
	private static final Object[] NAMES = {
			1, "html", // the page root
			2, "head",
			3, "body",
			4, "div",
			5, "hdiv", // a div left out of drawing and touch
			6, "group",
			7, "td",
			8, "table",
			9, "box", // clickable block like a div
			10, "panel", // clickable block like a div
			11, "tr",
			12, "th",
			13, "form",
			14, "header",
			15, "footer",
			16, "menubar",
			17, "area",
			18, "scroll",
			19, "section",
			21, "p",
			22, "leftcontainer",
			23, "rightcontainer",
			25, "slidingcontainer",
			26, "item", // a page of a sliding container or photo upload
			27, "photoupload",
			28, "toolbar", // bottom bar, placed and moved like the footer
			29, "fix",
			30, "float", // layer drawn above the page content
			31, "dialog",
			32, "page",
			33, "ediv",
			35, "title",
			37, "font",
			44, "a",
			45, "text",
			51, "input",
			52, "datetime", // date or time picker (type date/time)
			55, "select",
			56, "eselect",
			57, "textarea",
			60, "img",
			62, "listitem", // template row of a pull list
			63, "marquee",
			67, "gps",
			68, "handsign",
			71, "tree",
			73, "fileset",
			76, "popmenu",
			80, "button",
			84, "br",
			87, "script",
			88, "style",
			89, "link", // style sheet file
			95, "titlebar",
			100, "inputbar",
			101, "searchbar",
			103, "htmlview", // embedded web content
			104, "album",
			109, "listblock",
			112, "listview",
			117, "cell", // list cell, type oneline or twoline
			119, "label", // text drawn with the look of 45
			120, "switch",
			123, "grid",
			124, "tabbar",
			125, "animationmenu",
			127, "toggle",
			129, "photo", // image of a photo upload item
			131, "baidumap",
			132, "gaodemap",
			133, "handwriting",
			134, "dragrefresh", // pull-to-refresh header
			140, "nativecomponent",
			143, "efont",
			144, "slider",
			146, "indexbar",
			147, "webview",
			148, "appitem", // a row of the app list (SrvManager.buildAppListHtml)
			149, "menuitem" }; // a row of a pop menu's popup page (HtmlElement.buildMenuHtml)

	private static final HashMap<String, Integer> TYPES = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> BY_TYPE = new HashMap<Integer, String>();

	static {
		// NAMES holds pairs, number then name, so its length must stay even and the order must
		// hold; a swapped pair fails the casts and the class cannot load.
		for (int i = 0; i < NAMES.length; i += 2) {
			// Every name is lowercase because typeOf lowers the name it looks up; a name added
			// with capitals would never match.
			TYPES.put((String) NAMES[i + 1], (Integer) NAMES[i]);
			BY_TYPE.put((Integer) NAMES[i], (String) NAMES[i + 1]);
		}
		// Only TYPES gets this alias, so getTagName(95) stays "titlebar". A name added later in
		// NAMES with an existing number would replace that number's name in BY_TYPE.
		TYPES.put("poppagetitlebar", Integer.valueOf(95));
	}

	// Tags ItemFactory builds a BlockView (or a subclass) for: callers cast on isBlockType, so
	// this set and the factory must change together.
	private static final int[] BLOCKS = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 19, 21,
			22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 80, 95, 109, 112, 123, 144, 146 };
	// Text and form controls: their height is their content's, whatever the style says.
	private static final int[] AUTO_HEIGHT = { 37, 44, 45, 51, 52, 55, 56, 57, 80, 84, 119, 120,
			127 };
	// Containers that scroll: they keep a touch even when nothing in them is clickable.
	private static final int[] TOUCH = { 3, 18, 22, 23, 25, 27, 32, 112 };
	// Elements that follow a drag once it has left their bounds.
	private static final int[] DRAG = { 18, 25, 27, 32, 68, 112, 131, 132, 133, 144 };

	/**
	 * A linear scan is enough for these short sets. Order in a set does not matter, and a
	 * duplicate does no harm.
	 */
	private static boolean in(int[] set, int type) {
		for (int i = 0; i < set.length; i++) {
			if (set[i] == type) {
				return true;
			}
		}
		return false;
	}

	/** The number of a markup tag name (any case), or 0 when it has none. */
	public static int typeOf(String name) {
		// A null name gives 0, the same as a name with no number.
		Integer t = name == null ? null : TYPES.get(name.toLowerCase());
		return t == null ? 0 : t.intValue();
	}

	/** The markup name of a tag number; "unknown" when it has none. */
	public static String getTagName(int type) {
		// Unlisted numbers give "unknown", 0 and gaps such as 20 or 24 included.
		String name = BY_TYPE.get(Integer.valueOf(type));
		return name == null ? "unknown" : name;
	}

	/**
	 * Same answer as getTagName.
	 */
	public static String tagName(int type) {
		return getTagName(type);
	}

	/** Whether the element of this tag is a block (a BlockView, which lays out children). */
	public static boolean isBlockType(int type) {
		return in(BLOCKS, type);
	}

	/**
	 * Same answer as isBlockType.
	 */
	public static boolean isBlock(int type) {
		return isBlockType(type);
	}

	/** A block that holds other elements (every block but p). */
	public static boolean isContainerTag(int type) {
		// 21 (p) is in BLOCKS but is the one block not counted as a container.
		return type != 21 && isBlockType(type);
	}

	/** Whether the element's height is always its content height. */
	public static boolean isAutoHeight(int type) {
		return in(AUTO_HEIGHT, type);
	}

	/**
	 * Same set as isAutoHeight.
	 */
	public static boolean hasIntrinsicHeight(int type) {
		return isAutoHeight(type);
	}

	/**
	 * Same set as isAutoHeight.
	 */
	public static boolean isReplacedType(int type) {
		return isAutoHeight(type);
	}

	/**
	 * True only for the scrolling containers in TOUCH.
	 */
	public static boolean consumesTouch(int type) {
		return in(TOUCH, type);
	}

	/**
	 * This answers from DRAG: whether the element keeps following a drag after it leaves its
	 * bounds, not whether it is clickable.
	 */
	public static boolean isInteractiveType(int type) {
		return in(DRAG, type);
	}

	/**
	 * Same answer as isInteractiveType.
	 */
	public static boolean isInteractive(int type) {
		return isInteractiveType(type);
	}
}
