package com.welmerex.gaea.client.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.welmerex.gaea.client.app.WindowConfig;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.html.css.StyleParser;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * The themes of the apps: the styles a theme gives each view type, found by the type, the app and
 * the style class an element names (attribute 203). A view type is an element's tag type; a few
 * numbers name things that are not tags (709 the page window, 16 the menu bar, 126 a list item's
 * check box ...).
 *
 * An app's theme is the file apps/&lt;appid&gt;/theme/&lt;themeid&gt;/cdf.xml under the client root
 * (the file JSUtil.setCdf checks for), one element per style:
 * &lt;style type="4" class="box"&gt;background-color:#eee; margin:4&lt;/style&gt;
 * (class may be left out: the style of every element of that type without a style of its class).
 */
public class ViewStyles {

	/** The view type of the page window's style. */
	public static final int WINDOW_TYPE = 709;

	// the view types whose elements apply their own defaults only through an entry: a hand
	// signature box, a list item, a switch, a pop menu's item and a list item's check box get an
	// empty one where the theme has none
	private static final List DEFAULTED = Arrays.asList(68, 117, 120, 149, 126);

	private static ViewStyles instance;

	// app id -> (type + "/" + class -> entry)
	private HashMap themes = new HashMap();
	private WindowConfig systemWindow = new WindowConfig();

	public static synchronized ViewStyles getInstance() {
		if (instance == null)
			instance = new ViewStyles();
		return instance;
	}

	/**
	 * The style of the app's theme for this view type and class, or for the type alone when the
	 * class has none; when the theme has neither (or the app has no theme), an empty entry for the
	 * DEFAULTED types and null for the others.
	 */
	public synchronized ViewStyleEntry getEntry(int type, String appId, String className) {
		// An app without a loaded theme reads an empty map, so only the DEFAULTED fallback can
		// apply.
		HashMap styles = themes.containsKey(appId) ? (HashMap) themes.get(appId) : new HashMap();
		// A null class counts as no class, and spaces are ignored. For example, type 4 and class "
		// box " look up "4/box".
		String cls = className == null ? "" : className.trim();
		ViewStyleEntry entry = (ViewStyleEntry) styles.get(type + "/" + cls);
		// A class with no style of its own falls back to the classless style of the type, such as
		// "4/".
		if (entry == null && cls.length() > 0)
			entry = (ViewStyleEntry) styles.get(type + "/");
		// A new entry on each call, never stored, so changes to it are not seen by later calls.
		if (entry == null && DEFAULTED.contains(type))
			entry = new ViewStyleEntry();
		return entry;
	}

	/** The view type an element's theme styles are kept under: its tag type. */
	public int getViewType(HtmlElement element) {
		return element.getType();
	}

	/** The window of system apps (home, download manager); one for all of them. */
	public WindowConfig getSystemWindowConfig() {
		return systemWindow;
	}

	/** A window for one light app. */
	public WindowConfig getAppWindowConfig() {
		// Each call gives a new config, unlike the single system one.
		return new WindowConfig();
	}

	/**
	 * Loads the app's theme (an empty themeId: none) in place of the one it had, and gives window
	 * the theme's window style. mode is the client's theme mode (setting.xml "thememode"); the
	 * styles a theme file gives do not depend on it.
	 */
	public synchronized void applyTheme(String appId, String themeId, WindowConfig window, int mode) {
		if (appId == null)
			return;
		HashMap styles = new HashMap();
		// A null or blank themeId leaves the map empty, which clears the app's former styles.
		if (themeId != null && themeId.trim().length() > 0) {
			XmlNode root = XmlParser.parse("apps/" + appId + "/theme/" + themeId.trim() + "/cdf.xml", null);
			// When the file does not parse, the app gets no styles, the same as no theme.
			ArrayList list = root == null ? new ArrayList() : root.getChildren("style");
			for (int i = 0; i < list.size(); i++) {
				XmlNode node = (XmlNode) list.get(i);
				int type;
				try {
					// A style whose type is not a number is skipped.
					type = Integer.parseInt(node.getAttribute("type").trim());
				} catch (NumberFormatException e) {
					continue;
				}
				// The key has the same form as in getEntry, for example "4/box", or "4/" without a
				// class.
				String key = type + "/" + node.getAttribute("class").trim();
				ViewStyleEntry entry = (ViewStyleEntry) styles.get(key);
				if (entry == null) {
					entry = new ViewStyleEntry();
					styles.put(key, entry);
				}
				// Style elements with the same type and class add their declarations to the same
				// entry, in file order.
				StyleParser.parseInline(node.getText(), entry.properties, false);
			}
		}
		// The whole theme is replaced, so no style of the former theme lingers.
		themes.put(appId, styles);
		if (window != null)
			window.style = (ViewStyleEntry) styles.get(WINDOW_TYPE + "/");
	}
}
