package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStyle;
import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.PathUtil;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.a.VersionCheckInfo;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.EnterAnim;
import com.welmerex.gaea.client.core.event.ExitAnim;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlType;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.html.AppLoader;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.LocalUpdateCheckTask;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JSDownloadInfo;
import com.welmerex.gaea.client.html.js.JSPushTypeInfoValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ImageHolder;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.xpush.manager.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client's static helpers for views, pages and apps: the UI thread, sizes, parsing and
 * encoding of page values, app paths, opening apps, alerts and system screens. Where callers use
 * several names for one job, one member does it and the others pass on to it.
 *
 * App paths: an app lives in AppConfig.getRootPath() + "apps/<appId>/", a native app in
 * "nativeapps/<appId>/"; the client's own folders (tmp, sys, download ...) are in "data/".
 * "res:", "sys:", "file:" and root-relative paths are read as FileUtils reads them.
 */
public class ViewUtils {

	// ---- UI thread: one handler under every name callers use

	public static final Handler handler = UIUtils.handler;
	/**
	 * Every name refers to UIUtils.handler, so posts made through any of them run in order on the
	 * main looper.
	 */
	public static final Handler uiHandler = handler;
	public static final Handler mainHandler = handler;

	public static Handler getHandler() {
		return handler;
	}

	public static Handler getMainHandler() {
		return handler;
	}

	// ---- sizes

	// default page font size in css px; a zoomed page counts it in dp
	private static final int BASE_FONT_SIZE = 16;

	public static int dip(int dip) {
		return UIUtils.dip(dip);
	}

	public static int dp(int dp) {
		return dip(dp);
	}

	public static int dipToPx(int dip) {
		return dip(dip);
	}

	public static int dpToPx(int dp) {
		return dip(dp);
	}

	public static int dip2px(int dip) {
		return dip(dip);
	}

	public static int px(int dip) {
		return dip(dip);
	}

	public static int toPx(int dip) {
		return dip(dip);
	}

	public static int scale(int dip) {
		return dip(dip);
	}

	public static int scaleSize(int dip) {
		return dip(dip);
	}

	public static int scaleWidth(int dip) {
		return dip(dip);
	}

	public static int scaleHeight(int dip) {
		return dip(dip);
	}

	/** A pen width in dip as px; 0 and the -1 that marks "not set" stay as they are. */
	public static int scalePenWidth(int width) {
		return width > 0 ? dip(width) : width;
	}

	public static int pixelsToDip(int px) {
		// The reverse of dip, rounded: 5 px at density 1.5 gives (int)(3.33 + 0.5) = 3.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** A line width of at least one pixel. */
	public static int adjustSize(int size) {
		return size < 1 ? 1 : size;
	}

	/** How far a border of this width reaches outside the rect it is drawn on. */
	public static int halfStroke(int strokeWidth) {
		return UIUtils.strokeInset(strokeWidth);
	}

	public static int borderPixels(int borderWidth) {
		return halfStroke(borderWidth);
	}

	public static int getStrokeOffset(int strokeWidth) {
		return halfStroke(strokeWidth);
	}

	/** The height of a width x height image shown newWidth wide. */
	public static int scaleHeight(int width, int height, int newWidth) {
		return UIUtils.heightForWidth(width, height, newWidth);
	}

	/** The width of a width x height image shown newHeight high. */
	public static int scaleWidth(int width, int height, int newHeight) {
		return UIUtils.widthForHeight(width, height, newHeight);
	}

	/**
	 * The default font size in px times scale. A zoomed page counts it in dp, as ColorUtils.parseSize
	 * counts plain lengths; other pages in px.
	 */
	public static int getFontSize(double scale, boolean zoomed) {
		// At density 2, scale 1.5 gives 16 * 1.5 * 2 = 48 px on a zoomed page and 24 px on other
		// pages.
		double size = BASE_FONT_SIZE * scale;
		if (zoomed)
			size *= Resources.getSystem().getDisplayMetrics().density;
		return (int) (size + 0.5);
	}

	public static int scale(double scale, boolean zoomed) {
		return getFontSize(scale, zoomed);
	}

	public static int scaleSize(double scale, boolean zoomed) {
		return getFontSize(scale, zoomed);
	}

	public static int scaleFontSize(double scale, boolean zoomed) {
		return getFontSize(scale, zoomed);
	}

	public static int getScaledSize(double scale, boolean zoomed) {
		return getFontSize(scale, zoomed);
	}

	public static int emBaseSize(double scale, boolean zoomed) {
		return getFontSize(scale, zoomed);
	}

	// the canvas pages draw on, in px
	public static int getScreenWidth() {
		return AppConfig.getInstance().getScreenWidth();
	}

	public static int getScreenHeight() {
		return AppConfig.getInstance().getScreenHeight();
	}

	public static int getViewWidth() {
		return getScreenWidth();
	}

	public static int getViewHeight() {
		return getScreenHeight();
	}

	public static int getContentHeight() {
		return getScreenHeight();
	}

	public static int getWindowWidthPx() {
		return getScreenWidth();
	}

	// the window below the status bar, without the keyboard
	public static int getWindowHeightPx() {
		return AppConfig.getInstance().getVisibleHeight();
	}

	public static int getDefaultWidth() {
		return ResourceUtil.defaultWidth;
	}

	/**
	 * A width x height image fitted into area: scaled down, keeping its proportions, when it does
	 * not fit, never scaled up, and centred. A size that is not positive gives area itself.
	 */
	public static Rect2 fitRect(Rect2 area, int width, int height) {
		Rect2 r = new Rect2(area);
		if (width <= 0 || height <= 0)
			return r;
		int w = width;
		int h = height;
		if (w > area.width) {
			h = UIUtils.heightForWidth(w, h, area.width);
			w = area.width;
		}
		// The height step scales from the original size, not from the width step's rounded result,
		// so rounding does not add up: 300x600 fitted into 200x200 gives 200x400, then 100x200.
		if (h > area.height) {
			w = UIUtils.widthForHeight(width, height, area.height);
			h = area.height;
		}
		// (area - size) / 2 rounds down, so an odd leftover puts the extra pixel on the right and
		// at the bottom.
		r.set(area.x + (area.width - w) / 2, area.y + (area.height - h) / 2, w, h);
		return r;
	}

	/**
	 * Places a width x height window in area (null: the screen pages draw on), centred and no
	 * bigger than area; fill, or a size that is not positive, takes the whole area. page is the
	 * page the window is for.
	 */
	public static void layoutRect(Rect2 rect, int width, int height, boolean fill, Rect2 area, HtmlPage page) {
		Rect2 a = area != null ? area : new Rect2(0, 0, getScreenWidth(), getScreenHeight());
		// A size larger than the area is not scaled down; the whole area is taken instead.
		int w = fill || width <= 0 || width > a.width ? a.width : width;
		int h = fill || height <= 0 || height > a.height ? a.height : height;
		rect.set(a.x + (a.width - w) / 2, a.y + (a.height - h) / 2, w, h);
	}

	/**
	 * Places a popup list (a title row and itemCount rows of a list item's height) like a dialog:
	 * as wide as HtmlElement.getMaxDialogWidth, as high as its rows allow, centred in area.
	 * selected is the row shown checked (-1 none); it does not move the window.
	 */
	public static void configureMenuWindow(Rect2 rect, int itemCount, int selected, boolean fill, Rect2 area,
			HtmlPage page) {
		// The screen width less 32 dip, capped at 1000 px.
		int width = Math.min(getScreenWidth() - dip(32), 1000);
		// One row per item plus the title row, each getDimension(22) high; for example, 5 items at
		// 60 px give 360.
		int height = (itemCount + 1) * ResourceUtil.getInstance().getDimension(22);
		// Capped at the screen height less 64 dip, however many rows there are.
		height = Math.min(height, getScreenHeight() - dip(64));
		layoutRect(rect, width, height, fill, area, page);
	}

	public static void initPageStyle(Rect2 rect, int itemCount, int selected, boolean fill, Rect2 area,
			HtmlPage page) {
		configureMenuWindow(rect, itemCount, selected, fill, area, page);
	}

	// ---- numbers and text

	/** s as an int; def when s is null or not a whole number. */
	public static int parseInt(String s, int def) {
		// RuntimeException covers both a null s (NullPointerException) and text that is not a
		// number.
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static int parseIntOr(String s, int def) {
		return parseInt(s, def);
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static float parseFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/**
	 * Float and double parsing also accept forms such as "1e3", "NaN" and "Infinity".
	 */
	public static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static short parseShort(String s) {
		return UIUtils.toShort(s);
	}

	/**
	 * The parts of s between the separators, trimmed, empty parts left out; an empty list for a
	 * null s.
	 */
	public static ArrayList<String> splitText(String s, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		if (s == null)
			return parts;
		int start = 0;
		// start <= length lets the text after the last separator be read: "a, b," split on ","
		// gives "a" and "b", and the empty tail is dropped.
		while (start <= s.length()) {
			int end = s.indexOf(separator, start);
			if (end < 0)
				end = s.length();
			String part = s.substring(start, end).trim();
			if (part.length() > 0)
				parts.add(part);
			start = end + separator.length();
		}
		return parts;
	}

	public static ArrayList<String> split(String s, char separator) {
		return splitText(s, String.valueOf(separator));
	}

	public static ArrayList<String> splitString(String s, char separator) {
		return split(s, separator);
	}

	public static void splitToList(String s, char separator, ArrayList list) {
		list.addAll(split(s, separator));
	}

	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	public static String toLowerCase(String s) {
		return s == null ? "" : s.toLowerCase(Locale.US);
	}

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isEmail(String s) {
		// Requires at least one dot after the '@', so "a@localhost" is rejected.
		return s != null && s.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	// digits with an optional leading '+', '-' or spaces between groups, 3 to 20 digits
	public static boolean isPhone(String s) {
		// Trimmed first, so spaces around the number pass. "+1 555-0100" has 8 digits and passes;
		// "12" is too short.
		if (s == null || !s.trim().matches("\\+?[0-9][0-9 -]*"))
			return false;
		int digits = s.replaceAll("[^0-9]", "").length();
		return digits >= 3 && digits <= 20;
	}

	// latin letters, and spaces between words
	public static boolean isEnglish(String s) {
		return s != null && s.trim().matches("[A-Za-z]+( +[A-Za-z]+)*");
	}

	/** The number of lines of text: "" has none, "a" and "a\n" one, "a\r\nb" two. */
	public static int countLines(String text) {
		if (text == null || text.length() == 0)
			return 0;
		int lines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n')
				lines++;
		}
		// A final '\n' closes the last line rather than opening an empty one, so "a\n\n" counts
		// two.
		return text.charAt(text.length() - 1) == '\n' ? lines : lines + 1;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers: 1 when a is
	 * the higher, -1 when b is, 0 when equal ("1.2" equals "1.2.0"; null or "" is "0").
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = (a == null || a.trim().length() == 0 ? "0" : a.trim()).split("\\.");
		String[] pb = (b == null || b.trim().length() == 0 ? "0" : b.trim()).split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			// -1 marks a part that is not a number, so a literal "-1" part also counts as text.
			long nx = parseLong(x, -1);
			long ny = parseLong(y, -1);
			// When both parts parse, they compare as numbers, so "1.10" is above "1.9". Otherwise
			// they compare as text: "1.b" is above "1.a", and "1.a" is above "1.10".
			int c = nx >= 0 && ny >= 0 ? (nx < ny ? -1 : (nx > ny ? 1 : 0)) : x.compareTo(y);
			if (c != 0)
				return c < 0 ? -1 : 1;
		}
		return 0;
	}

	public static String escapeXml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Matches only the five named entities and numeric references; others such as "&nbsp;" stay as
	 * they are.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

	/** Reverses escapeXml, and turns numeric references ("&#10;", "&#x4e2d;") into their characters. */
	public static String unescapeXml(String s) {
		if (s == null)
			return "";
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer(s.length());
		while (m.find()) {
			String e = m.group(1);
			String r;
			// A NumberFormatException for too many digits is an IllegalArgumentException, as is
			// the error toChars throws for a code point above 0x10FFFF.
			try {
				if (e.startsWith("#x"))
					r = String.valueOf(Character.toChars(Integer.parseInt(e.substring(2), 16)));
				else if (e.startsWith("#"))
					r = String.valueOf(Character.toChars(Integer.parseInt(e.substring(1))));
				else
					r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'";
			} catch (IllegalArgumentException ex) {
				// a reference to no character stays as it is
				r = m.group();
			}
			// quoteReplacement keeps a '$' or '\' in r from being read as a group reference:
			// "&#36;" must give "$".
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String sanitizeFileName(String name) {
		return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
	}

	// ---- link targets: the words of a target attribute and their codes

	private static final String[] TARGETS = { "_self", "_blank", "_parent", "_top" };
	/**
	 * TARGETS is indexed by code, so its order fixes the codes, and TARGET_BLANK must stay the
	 * index of "_blank".
	 */
	private static final short TARGET_BLANK = 1;

	/** A target word as its code: _self 0, _blank 1, _parent 2, _top 3; anything else is _blank. */
	public static short parseTarget(String target) {
		String t = target == null ? "" : target.trim();
		// Compared case-insensitively and trimmed; null and "" are unknown words and give _blank.
		for (short i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equalsIgnoreCase(t))
				return i;
		}
		return TARGET_BLANK;
	}

	public static short getTarget(String target) {
		return parseTarget(target);
	}

	public static short parseValue(String target) {
		return parseTarget(target);
	}

	public static short normalizeContentForm(String target) {
		return parseTarget(target);
	}

	public static short unescapeRegex(String target) {
		return parseTarget(target);
	}

	/** A target code as its word; an unknown code is "_blank". */
	public static String targetName(int code) {
		return code >= 0 && code < TARGETS.length ? TARGETS[code] : TARGETS[TARGET_BLANK];
	}

	public static String targetToString(int code) {
		return targetName(code);
	}

	public static String formatTarget(int code) {
		return targetName(code);
	}

	public static String toJsString(int code) {
		return targetName(code);
	}

	/** A target word in its normal form ("_SELF " gives "_self", "x" gives "_blank"). */
	public static String convertTarget(String target) {
		return targetName(parseTarget(target));
	}

	public static String getTargetName(String target) {
		return convertTarget(target);
	}

	// ---- page attributes

	/**
	 * An openanimation word (TransitionType's: slideleft, slideright, slideup, slidedown, zoom,
	 * fade) as an EnterAnim value; -1 for "none" or an unknown word, which leaves the page's
	 * animation as it is.
	 */
	public static int parseOpenAnimation(String word) {
		int i = animationIndex(word);
		// A word's index in ANIMATIONS picks the EnterAnim value at that position, so both must
		// list the animations in the same order.
		return i < 0 ? -1 : EnterAnim.values()[i].value;
	}

	/** The same words as ExitAnim values ("fade" fades out). */
	public static int parseCloseAnimation(String word) {
		int i = animationIndex(word);
		return i < 0 ? -1 : ExitAnim.values()[i].value;
	}

	// the words in the order EnterAnim and ExitAnim list their animations
	private static final String[] ANIMATIONS = { "slideleft", "slideright", "slideup", "slidedown", "zoom", "fade" };

	private static int animationIndex(String word) {
		String w = word == null ? "" : word.trim();
		for (int i = 0; i < ANIMATIONS.length; i++) {
			if (ANIMATIONS[i].equalsIgnoreCase(w))
				return i;
		}
		return -1;
	}

	/** A length against a base: "1.5em" is 1.5 times base; other values as ColorUtils.parseFontSize reads them. */
	public static int parseLength(String s, int base) {
		return ColorUtils.parseFontSize(s, base, false);
	}

	/**
	 * A position length: "50%" of the screen's height (vertical) or width, else a length as
	 * ColorUtils.parseSize reads it on a page zoomed or not; def for blank or unreadable text.
	 * screenMode is the page's ScreenMode; lengths are taken against the screen as it is.
	 */
	public static int parseLength(String s, boolean zoomed, boolean vertical, int screenMode, int def) {
		if (s == null || s.trim().length() == 0)
			return def;
		String v = s.trim();
		if (v.endsWith("%")) {
			// NaN marks an unreadable number, because any real value, 0 included, is a valid
			// percent.
			double percent = parseDouble(v.substring(0, v.length() - 1), Double.NaN);
			if (Double.isNaN(percent))
				return def;
			// Rounded to the nearest pixel: 33% of a 720 px wide screen gives (int)(237.6 + 0.5) =
			// 238.
			return (int) ((vertical ? getScreenHeight() : getScreenWidth()) * percent / 100 + 0.5);
		}
		return ColorUtils.parseSize(v, def, zoomed);
	}

	/**
	 * Reads a window style ("width:80%;height:300;position:top;zoom:0.8;fullscreen:true;
	 * backdisabled:true") into loader. Names are loader's fields in lower case; lengths (width,
	 * height, x, y, left, top, right, bottom) are read by parseLength, as dp on a zoomed page or in
	 * an html5 app. Names not given keep loader's values.
	 */
	public static void parseWindowStyle(String style, boolean zoomed, int appStyle, AppLoader loader) {
		// Lengths count as dp in an html5 app even on a page that is not zoomed.
		boolean dp = zoomed || appStyle == AppStyle.HTML5_STYLE;
		ArrayList<String> parts = split(style, ';');
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i);
			int colon = part.indexOf(':');
			// A part with no ':' or with nothing before it, such as ":5", is skipped.
			if (colon <= 0)
				continue;
			// Names are matched in lower case. Values keep their case, except position, which is
			// lowered.
			String name = part.substring(0, colon).trim().toLowerCase(Locale.US);
			String value = part.substring(colon + 1).trim();
			// Each length passes loader's current value as def, so a blank or unreadable value
			// keeps it. An unreadable zoom also keeps the old value, and fullscreen and
			// backdisabled are false for anything but "true".
			if (name.equals("width"))
				loader.width = parseLength(value, dp, false, 0, loader.width);
			else if (name.equals("height"))
				loader.height = parseLength(value, dp, true, 0, loader.height);
			else if (name.equals("x"))
				loader.x = parseLength(value, dp, false, 0, loader.x);
			else if (name.equals("y"))
				loader.y = parseLength(value, dp, true, 0, loader.y);
			else if (name.equals("left"))
				loader.left = parseLength(value, dp, false, 0, loader.left);
			else if (name.equals("right"))
				loader.right = parseLength(value, dp, false, 0, loader.right);
			else if (name.equals("top"))
				loader.top = parseLength(value, dp, true, 0, loader.top);
			else if (name.equals("bottom"))
				loader.bottom = parseLength(value, dp, true, 0, loader.bottom);
			else if (name.equals("position"))
				loader.position = value.toLowerCase(Locale.US);
			else if (name.equals("zoom"))
				loader.zoom = parseDouble(value, loader.zoom);
			else if (name.equals("fullscreen"))
				loader.fullScreen = "true".equalsIgnoreCase(value);
			else if (name.equals("backdisabled"))
				loader.backDisabled = "true".equalsIgnoreCase(value);
		}
	}

	/** The page a link names, without its query: "page/list.xhtml?id=1" gives "list.xhtml". */
	public static String getPageName(String url) {
		if (url == null)
			return "";
		String path = stripQuery(url);
		// Both '/' and '\' end a folder; a link with no folder comes back whole.
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * Splits a link into its path, returned, and its query's name=value pairs, URL-decoded (UTF-8)
	 * into params; a name without '=' gets "".
	 */
	public static String parseParams(String url, HashMap params) {
		if (url == null)
			return "";
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		// Pairs are split on '&' by splitText, so empty pairs as in "a=1&&b=2" are skipped, and a
		// repeated name keeps its last value.
		ArrayList<String> pairs = splitText(url.substring(q + 1), "&");
		for (int i = 0; i < pairs.size(); i++) {
			String pair = pairs.get(i);
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// Names and values are decoded after splitting, so an encoded "%26" or "%3D" stays
			// part of its value.
			params.put(decode(name, "UTF-8"), decode(value, "UTF-8"));
		}
		return url.substring(0, q);
	}

	/** The script a head's href runs: its text without a "script:" or "javascript:" prefix. */
	public static String parseScript(String href) {
		String s = trim(href);
		// The prefix is matched case-insensitively: "JavaScript:go()" gives "go()".
		if (s.regionMatches(true, 0, "script:", 0, 7))
			return s.substring(7);
		if (s.regionMatches(true, 0, "javascript:", 0, 11))
			return s.substring(11);
		return s;
	}

	/**
	 * Reads a status reply, the XML the gateway answers commands with: status from <status> or
	 * <faultcode>, message from <msg>, <message> or <faultstring>, url from <url> and platform
	 * from <platform>, each a child of the root. False when the text is not XML or holds no
	 * status.
	 */
	public static boolean parseStatus(String xml, StringBuffer status, StringBuffer message, StringBuffer url,
			StringBuffer platform) {
		XmlNode root = xml == null || xml.trim().length() == 0 ? null : XmlParser.parse(xml.trim());
		if (root == null)
			return false;
		// <status> is taken before <faultcode>. A reply with neither is not a status reply, and
		// the buffers are then left untouched.
		String code = childText(root, "status", childText(root, "faultcode", null));
		if (code == null)
			return false;
		// Each buffer is cleared before it is filled, so callers may reuse them.
		status.setLength(0);
		status.append(code);
		message.setLength(0);
		message.append(childText(root, "msg", childText(root, "message", childText(root, "faultstring", ""))));
		url.setLength(0);
		url.append(childText(root, "url", ""));
		platform.setLength(0);
		platform.append(childText(root, "platform", ""));
		return true;
	}

	/**
	 * Only an XML declaration and a DOCTYPE may come before <html>; anything else in front means
	 * the text is not an error page.
	 */
	private static final Pattern HTML_ROOT = Pattern.compile("^\\s*(<\\?xml[^>]*>\\s*)?(<!DOCTYPE[^>]*>\\s*)?<html[\\s>]",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Whether a reply is an HTML error page (a web server's or proxy's, where the gateway's markup
	 * was expected). When it is: head gets the <head> markup, title the <title> text, body the
	 * <body> text without tags, and code the first 3-digit number of the title (an HTTP status),
	 * else code keeps its value.
	 */
	public static boolean isHtmlFault(String text, StringBuffer code, StringBuffer head, StringBuffer title,
			StringBuffer body) {
		if (text == null || !HTML_ROOT.matcher(text).find())
			return false;
		String t = unescapeXml(element(text, "title")).trim();
		head.setLength(0);
		head.append(element(text, "head").trim());
		title.setLength(0);
		title.append(t);
		body.setLength(0);
		// Tags become spaces before runs of white space collapse, so words of adjacent elements
		// stay apart. Entities are decoded after the tags go, so "&lt;b&gt;" shows as the text
		// "<b>".
		body.append(unescapeXml(element(text, "body").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ")).trim());
		// The first free-standing number from 100 to 599: "404 Not Found" gives 404, while "Error
		// 5031" gives none.
		Matcher m = Pattern.compile("\\b[1-5][0-9][0-9]\\b").matcher(t);
		if (m.find()) {
			code.setLength(0);
			code.append(m.group());
		}
		return true;
	}

	// the markup inside the first <name ...>...</name> of html, "" when there is none
	private static String element(String html, String name) {
		// Non-greedy with DOTALL, so the content may span lines and ends at the first closing tag
		// of that name.
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		return m.find() ? m.group(2) : "";
	}

	// ---- encoding

	private static String charset(String charset) {
		return charset == null || charset.trim().length() == 0 ? "UTF-8" : charset.trim();
	}

	/** s URL-encoded (form encoding: a space is "+") in UTF-8. */
	public static String urlEncode(String s) {
		return urlEncode(s, "UTF-8");
	}

	/** s URL-encoded in the charset (UTF-8 when it is blank or unknown); null gives "". */
	public static String urlEncode(String s, String charset) {
		if (s == null)
			return "";
		try {
			// An unknown charset falls back to UTF-8. The JDK always supports UTF-8, so the
			// fallback recurses at most once.
			return URLEncoder.encode(s, charset(charset));
		} catch (UnsupportedEncodingException e) {
			return urlEncode(s, "UTF-8");
		}
	}

	public static String encode(String s) {
		return urlEncode(s);
	}

	/** A launch parameter's value, URL-encoded so that it can go into a page's query. */
	public static String encodeValue(String value) {
		return urlEncode(value);
	}

	/** Reverses urlEncode for the charset; text that is not validly encoded is returned as it is. */
	public static String decode(String s, String charset) {
		if (s == null)
			return "";
		try {
			// '+' becomes a space. A bad escape such as "%zz" or a lone '%' throws
			// IllegalArgumentException, and s then comes back undecoded.
			return URLDecoder.decode(s, charset(charset));
		} catch (UnsupportedEncodingException e) {
			return decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public static String decodeUrl(String s) {
		return decode(s, "UTF-8");
	}

	/**
	 * The file name of a Content-Disposition filename value: up to the next ';', without quotes
	 * and without an RFC 5987 "UTF-8''" prefix.
	 */
	public static String decodeFileName(String value) {
		if (value == null)
			return "";
		String v = value;
		int semicolon = v.indexOf(';');
		if (semicolon >= 0)
			v = v.substring(0, semicolon);
		v = v.trim();
		// Quotes are removed only when they enclose the whole value.
		if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
			v = v.substring(1, v.length() - 1);
		// Only a prefix of letters, digits, '_' and '-' before "''" is taken as a charset and
		// dropped. The rest is not percent-decoded, so UTF-8''a%20b.txt gives a%20b.txt.
		int quotes = v.indexOf("''");
		if (quotes > 0 && v.substring(0, quotes).matches("[A-Za-z0-9_-]+"))
			v = v.substring(quotes + 2);
		return v.trim();
	}

	/**
	 * The URL with every character a URL may not hold as it is (spaces, quotes, non-ASCII ...)
	 * percent-encoded in the charset; '%' escapes already there are kept. Throws when the text
	 * is not a URL with a known scheme.
	 */
	public static String encodeUrl(String url, String charset) throws MalformedURLException {
		// The URL object only checks the text; the encoding below works on the string as given.
		new URL(url);
		String cs = charset(charset);
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII other than the space and "<>\^`{|} passes unchanged, '%' included,
			// so existing escapes are not encoded twice.
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			// A surrogate pair is encoded as one character, so a character outside the BMP gives
			// its four UTF-8 bytes rather than two unpaired halves.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			byte[] bytes;
			try {
				bytes = url.substring(i, end).getBytes(cs);
			} catch (UnsupportedEncodingException e) {
				bytes = url.substring(i, end).getBytes();
			}
			// Upper-case hex with two digits per byte: a space is %20, and 'é' in UTF-8 is %C3%A9.
			for (int j = 0; j < bytes.length; j++)
				sb.append('%').append(String.format("%02X", bytes[j] & 0xff));
			i = end - 1;
		}
		return sb.toString();
	}

	public static String toAbsoluteUrl(String url, String charset) throws MalformedURLException {
		return encodeUrl(url, charset);
	}

	/** A request body: data in its charset, else the page's, else UTF-8. */
	public static byte[] encodeData(String data, String charset, HtmlPage page) {
		String cs = charset;
		if ((cs == null || cs.trim().length() == 0) && page != null)
			cs = page.charset;
		try {
			return data.getBytes(charset(cs));
		} catch (UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}

	/**
	 * The kind of a charset name: the Chinese ANSI code pages (gb2312, gbk, gb18030, "ansi") are
	 * CHARSET_ANSI, anything else CHARSET_UTF8. A blank name takes the page's charset.
	 */
	public static CharsetType charsetOf(String charset, HtmlPage page) {
		String cs = charset;
		if ((cs == null || cs.trim().length() == 0) && page != null)
			cs = page.charset;
		cs = cs == null ? "" : cs.trim().toLowerCase(Locale.US);
		if (cs.equals("ansi") || cs.startsWith("gb"))
			return CharsetType.CHARSET_ANSI;
		return CharsetType.CHARSET_UTF8;
	}

	/**
	 * A URL with its "." and ".." path segments worked out: "http://h/a/b/../c.js" gives
	 * "http://h/a/c.js". The query and fragment are kept as they are.
	 */
	public static String getRealUrl(String url) {
		if (url == null)
			return "";
		int end = url.length();
		int q = url.indexOf('?');
		// Whichever of '?' and '#' comes first ends the path, so "." or ".." inside a query or
		// fragment is left alone.
		int f = url.indexOf('#');
		if (q >= 0)
			end = q;
		if (f >= 0 && f < end)
			end = f;
		String path = url.substring(0, end);
		String rest = url.substring(end);
		int start = 0;
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			if (slash < 0)
				return url;
			start = slash;
		}
		return path.substring(0, start) + normalizePath(path.substring(start)) + rest;
	}

	public static String normalizeUrl(String url) {
		return getRealUrl(url);
	}

	// "/a/./b/../c" -> "/a/c"; ".." above the top is dropped
	private static String normalizePath(String path) {
		boolean absolute = path.startsWith("/");
		// A trailing "/", "/." or "/.." names a folder, so the result keeps a trailing '/':
		// "/a/b/." gives "/a/b/", while "/a/.." gives just "/".
		boolean dir = path.endsWith("/") || path.endsWith("/.") || path.endsWith("/..");
		String[] segments = path.split("/");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < segments.length; i++) {
			String s = segments[i];
			// Empty segments from "//" are dropped too, so "/a//b" gives "/a/b".
			if (s.length() == 0 || s.equals("."))
				continue;
			if (s.equals("..")) {
				if (!out.isEmpty())
					out.remove(out.size() - 1);
				continue;
			}
			out.add(s);
		}
		StringBuilder sb = new StringBuilder(absolute ? "/" : "");
		for (int i = 0; i < out.size(); i++) {
			if (i > 0)
				sb.append('/');
			sb.append(out.get(i));
		}
		if (dir && !out.isEmpty())
			sb.append('/');
		return sb.toString();
	}

	/** The path of a link without scheme, host, query and fragment: "http://h:80/a/b.jsp?x" gives "/a/b.jsp". */
	public static String getUrlPath(String url) {
		if (url == null)
			return "";
		String path = stripQuery(url);
		int scheme = path.indexOf("://");
		if (scheme < 0)
			return path;
		int slash = path.indexOf('/', scheme + 3);
		return slash < 0 ? "/" : path.substring(slash);
	}

	public static String extractUrlPath(String url) {
		return getUrlPath(url);
	}

	public static UrlType getUrlType(String url) {
		return UrlParser.getUrlType(url, new StringBuffer());
	}

	/**
	 * Cuts at whichever of '?' and '#' comes first: "a#b?c" gives "a".
	 */
	private static String stripQuery(String url) {
		int end = url.length();
		int q = url.indexOf('?');
		int f = url.indexOf('#');
		if (q >= 0)
			end = q;
		if (f >= 0 && f < end)
			end = f;
		return url.substring(0, end);
	}

	public static String toBase64(byte[] data) {
		// NO_WRAP keeps the text on one line, without the line breaks DEFAULT adds every 76
		// characters.
		return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** The UTF-8 bytes of s in Base64. */
	public static String base64Encode(String s) {
		return toBase64(utf8(s == null ? "" : s));
	}

	/** The bytes Base64 text stands for; an empty array for text that is not Base64. */
	public static byte[] base64DecodeToBytes(String s) {
		if (s == null)
			return new byte[0];
		try {
			// Bad Base64 throws IllegalArgumentException, which gives an empty array rather than
			// part of the data.
			return Base64.decode(s, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	public static byte[] decodeBase64(String s) {
		return base64DecodeToBytes(s);
	}

	public static String base64Decode(String s) {
		try {
			return new String(base64DecodeToBytes(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The MD5 of s's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			// A null s is hashed as empty text.
			byte[] digest = MessageDigest.getInstance("MD5").digest(utf8(s == null ? "" : s));
			StringBuilder sb = new StringBuilder(32);
			// "%02x" keeps leading zeros, so the result always has 32 digits.
			for (int i = 0; i < digest.length; i++)
				sb.append(String.format("%02x", digest[i] & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static String hash(String s) {
		return md5(s);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	// ---- time

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static String formatDate(long time, String pattern) {
		// SimpleDateFormat keeps state while it works, so each call makes its own. Locale.US keeps
		// the digits ASCII in any device language; the time zone is the device's.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/** The time of day of a time in ms, "HH:mm". */
	public static String formatTime(long time) {
		return formatDate(time, "HH:mm");
	}

	/**
	 * A number given as text (a setting such as the cache time) in plain form, with at most
	 * decimals digits after the point: "30" stays "30", "1.23456" with 3 gives "1.235"; text that
	 * is not a number is returned as it is.
	 */
	public static String formatTime(String value, int decimals) {
		try {
			// stripTrailingZeros then toPlainString: "30.00" gives "30", "1.50" gives "1.5", and
			// "1E+3" gives "1000" rather than exponent form.
			return new BigDecimal(value.trim()).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros()
					.toPlainString();
		} catch (RuntimeException e) {
			// A null value throws at trim() and gives "" here.
			return value == null ? "" : value;
		}
	}

	/** Now, formatted by a String.format pattern given year, month, day, hour, minute and second. */
	public static String formatTimestamp(String format) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence the + 1. The arguments always come as year, month,
		// day, hour, minute, second, so a format can drop trailing ones but must use %n$ indices
		// to reorder them.
		return String.format(Locale.US, format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}

	public static String getDateStamp(String format) {
		return formatTimestamp(format);
	}

	public static int getCurrentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss", the form parseDate reads back. */
	public static String getCurrentTimeString() {
		return formatDate(System.currentTimeMillis(), DATE_TIME);
	}

	/** A "yyyy-MM-dd HH:mm:ss" time; the start of 1970 for other text, so that it counts as long past. */
	public static Date parseDate(String text) {
		try {
			// Uses the device's time zone. A null text throws NullPointerException, which the
			// second catch treats like unreadable text.
			return new SimpleDateFormat(DATE_TIME, Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return new Date(0);
		} catch (RuntimeException e) {
			return new Date(0);
		}
	}

	/** Whether two times in ms are at most minutes apart. */
	public static boolean isWithinMinutes(long time1, long time2, int minutes) {
		// minutes is widened to long before multiplying: 60000 minutes is 3.6e9 ms, more than an
		// int holds.
		return Math.abs(time2 - time1) <= minutes * 60000L;
	}

	// ---- ids

	private static final AtomicInteger requestIds = new AtomicInteger();
	private static String clientId;

	/** A number for a request, unique while the client runs. */
	public static int nextRequestId() {
		// Starts at 1 and wraps to negative numbers after Integer.MAX_VALUE requests.
		return requestIds.incrementAndGet();
	}

	public static int newRequestId() {
		return nextRequestId();
	}

	public static int generateId() {
		return nextRequestId();
	}

	/**
	 * This installation's id for the gateway: made once and kept in data/sys/clientid; "" before
	 * the client root is known.
	 */
	public static synchronized String getClientId() {
		if (clientId != null)
			return clientId;
		// Nothing is cached while the root is unknown, so a later call still reads or makes the
		// file.
		if (AppConfig.getRootPath() == null)
			return "";
		String path = AppConfig.getRootPath() + "data/sys/clientid";
		String id = FileUtils.readText(path, null);
		// A missing or blank file gets a new id: a random UUID's 32 hex digits without dashes,
		// written back for later runs.
		if (id == null || id.trim().length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			FileUtils.writeFile(path, id);
		}
		// Trimmed so white space stored around the id is not sent in headers.
		clientId = id.trim();
		return clientId;
	}

	// ---- paths

	/** <root>apps/<appId>/<name>; with an empty name the app's folder, ending in "/". */
	public static String getFilePath(String appId, String name) {
		// Leading slashes of name are dropped, so "/a.xhtml" stays inside the app:
		// <root>apps/x/a.xhtml.
		return AppConfig.getRootPath() + "apps/" + appId + "/" + trimSlash(name);
	}

	public static String getAppFilePath(String appId, String name) {
		return getFilePath(appId, name);
	}

	public static String resolveFile(String appId, String name) {
		return getFilePath(appId, name);
	}

	/** <root>nativeapps/<appId>/<name>, where a native app's package is unpacked. */
	public static String getNativeAppFilePath(String appId, String name) {
		return AppConfig.getRootPath() + "nativeapps/" + appId + "/" + trimSlash(name);
	}

	/** A file a script names for its page: resolveUrl's rules. appRoot is the app's folder, found from appId. */
	public static String getFilePath(String appId, String name, String pageUrl, String appRoot) {
		return resolveUrl(appId, name, pageUrl, "", null);
	}

	/** The file a path or "res:"/"sys:"/"file:" url names, by FileUtils' rules. */
	public static String getFullPath(String path) {
		return FileUtils.getFullPath(path);
	}

	public static String resolvePath(String path) {
		return FileUtils.getFullPath(path);
	}

	/**
	 * name in one of the client's folders: "apps", "nativeapps" and "data" are at the root; any
	 * other bare folder name (tmp, sys, download ...) is a folder of data/; a folder with a '/'
	 * ("data/tmp/tmpdemo") is a path under the root. getFullPath("tmp", "a.dat") gives
	 * <root>data/tmp/a.dat; an empty name gives the folder.
	 */
	public static String getFullPath(String dir, String name) {
		String folder = folderPath(dir);
		return name == null || name.length() == 0 ? folder : folder + "/" + trimSlash(name);
	}

	private static String folderPath(String dir) {
		// Backslashes become '/', and leading slashes and one trailing slash go: "\tmp\" gives
		// <root>data/tmp, and an empty dir gives <root>data/.
		String d = trimSlash(dir == null ? "" : dir.replace('\\', '/'));
		if (d.endsWith("/"))
			d = d.substring(0, d.length() - 1);
		String root = AppConfig.getRootPath();
		if (d.indexOf('/') >= 0 || d.equals("apps") || d.equals("nativeapps") || d.equals("data"))
			return root + d;
		return root + "data/" + d;
	}

	public static String getTempPath(String dir) {
		return folderPath(dir);
	}

	public static String getAppDir(String dir) {
		return folderPath(dir);
	}

	public static String getDownloadDir(String dir) {
		return folderPath(dir);
	}

	/** <root>data/, ending in "/". */
	public static String getDataPath() {
		return AppConfig.getRootPath() + "data/";
	}

	/** The client's root folder; "sys:" paths name files under it. */
	public static String getAppPath() {
		return AppConfig.getRootPath();
	}

	/** The path of name in the folder dir (as getFullPath(dir, name)), with its folders made. */
	public static String prepareFile(String dir, String name) {
		String path = getFullPath(dir, name);
		FileUtils.getFile(path);
		return path;
	}

	/**
	 * The file or URL a link of a page names. "http(s)://" and other schemes stay as they are;
	 * "res:x" is x in the app's folder; "sys:", "file:" and absolute paths are read by FileUtils;
	 * any other link is relative to the page (base: the page's file or URL), and without a base to
	 * the app's folder. "." and ".." are worked out. The query stays on. appId is the app, or
	 * pageStack's when it is empty; a push page resolves like any other. The client's own images
	 * ("sys:res/...") stay "sys:" links: they may be packaged rather than files (ImageElement
	 * takes them as ready, FileUtils.openStream reads them).
	 */
	public static String resolveUrl(String appId, String url, String base, String pushIdentifier,
			PageStack pageStack) {
		if (url == null || url.trim().length() == 0)
			return "";
		// Backslashes are read as '/', so "a\b.xhtml" resolves like "a/b.xhtml".
		String link = url.trim().replace('\\', '/');
		String app = appId;
		if ((app == null || app.length() == 0) && pageStack != null)
			app = pageStack.appId;
		// Checked first: a "res:" link always names the app's folder, even when a base is given.
		if (link.startsWith("res:"))
			return getRealUrl(getFilePath(app, link.substring(4)));
		// Must come before the absolute check, which would otherwise turn "sys:res/..." into a
		// file path.
		if (link.startsWith("sys:res/"))
			return link;
		// A link with another scheme, such as http:, comes back as it is, without "." or ".."
		// worked out.
		if (isAbsoluteLink(link))
			return link.startsWith("sys:") || link.startsWith("file:") || link.startsWith("/")
					? getRealUrl(FileUtils.getFullPath(link)) : link;
		String folder;
		if (base != null && base.length() > 0) {
			String b = base.replace('\\', '/');
			// A base that is itself a res:, sys: or file: link is made a path first, so relative
			// links land beside the page's file.
			if (b.startsWith("res:") || b.startsWith("sys:") || b.startsWith("file:"))
				b = resolveUrl(app, b, null, pushIdentifier, pageStack);
			b = stripQuery(b);
			// The folder runs up to and including the last '/': "a/b/page.xhtml?x=1" gives "a/b/".
			// A base without '/' adds nothing in front of the link.
			folder = b.substring(0, b.lastIndexOf('/') + 1);
		} else {
			// Without a base, links are relative to <root>apps/<app>/.
			folder = getFilePath(app, "");
		}
		return getRealUrl(folder + link);
	}

	public static String resolvePath(String appId, String url, String base, String pushIdentifier,
			PageStack pageStack) {
		return resolveUrl(appId, url, base, pushIdentifier, pageStack);
	}

	public static String resolveAppPath(String appId, String url, String base, String pushIdentifier) {
		return resolveUrl(appId, url, base, pushIdentifier, null);
	}

	/**
	 * A link of an element against its page: baseHref when the page has one, else the page's url;
	 * "res:" names a file of the current app. A page whose resources are local files, without a
	 * base, takes relative links from the app's folder.
	 */
	public static String resolvePath(String pageUrl, String link, String baseHref, boolean localResource) {
		String base = baseHref != null && baseHref.length() > 0 ? baseHref : pageUrl;
		// Only a base with a network scheme (not sys:, file:, res: or a rooted path) and a
		// relative link take this branch; a local-resource page always resolves against files.
		if (!localResource && base != null && base.length() > 0 && isAbsoluteLink(base) && !base.startsWith("sys:")
				&& !base.startsWith("file:") && !base.startsWith("res:") && !base.startsWith("/")
				&& link != null && !isAbsoluteLink(link.trim())) {
			// a remote page: the link is a URL on its server
			try {
				return getRealUrl(new URL(new URL(stripQuery(base)), link.trim()).toString());
			} catch (MalformedURLException e) {
				// A link that cannot be resolved against the base comes back unchanged.
				return link;
			}
		}
		// All other links resolve in the current app, AppConfig's currentAppId.
		return resolveUrl(AppConfig.getInstance().currentAppId, link, base, "", null);
	}

	/**
	 * The image file a page names, for a screen outside the page (the lock screen's logo): path
	 * against the page's base in app appId. The page's resources are not needed for a file.
	 */
	public static String resolveImagePath(String base, String path, String appId, Object resources) {
		return resolveUrl(appId, path, base, "", null);
	}

	/**
	 * A "theme:x" link: x in the theme in use (themePath), else in the theme folder of the page's
	 * app (<root>apps/<app>/theme/).
	 */
	public static String resolveThemePath(String link, String pageUrl, String themePath) {
		// The "theme:" prefix is optional, and leading slashes of the name go.
		String name = trimSlash(link.startsWith("theme:") ? link.substring(6) : link);
		if (themePath != null && themePath.length() > 0)
			return themePath + (themePath.endsWith("/") ? "" : "/") + name;
		// Without a theme in use, the app is the one PathUtil.getProjectName finds in pageUrl.
		return getFilePath(PathUtil.getProjectName(pageUrl), "theme/" + name);
	}

	// a link with a scheme ("http:", "res:", "sys:" ...) or an absolute path; "c:" style drives excluded
	private static boolean isAbsoluteLink(String link) {
		if (link.startsWith("/"))
			return true;
		int colon = link.indexOf(':');
		int slash = link.indexOf('/');
		// colon > 1 leaves one-letter schemes out, so "c:/x" counts as relative. A ':' after the
		// first '/' belongs to the path, as in "a/b:c".
		return colon > 1 && (slash < 0 || colon < slash);
	}

	private static String trimSlash(String path) {
		if (path == null)
			return "";
		String p = path;
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

	/** The url a local file is known by in DrawableCache: "file://" and the path. */
	public static String toFileUrl(String path) {
		if (path == null)
			return "";
		return path.startsWith("file:") ? path : "file://" + path;
	}

	public static String getCacheKey(String path) {
		return toFileUrl(path);
	}

	/** The file name a downloaded image is kept under (UIUtils' rule, which FileUtils.isCached follows). */
	public static String toCacheFileName(String url) {
		return UIUtils.toCacheFileName(url);
	}

	public static String toCacheName(String url) {
		return toCacheFileName(url);
	}

	public static boolean copyFile(String src, String dst) {
		return FileUtils.copyFile(src, dst);
	}

	/** The MIME type of a file by its extension; "application/octet-stream" when it is unknown. */
	public static String getMimeType(String fileName) {
		// getPageName drops folders and the query first, so "a/b.PDF?x" looks up "pdf".
		String name = getPageName(fileName);
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? "application/octet-stream" : type;
	}

	public static String getMimeType(File file) {
		return getMimeType(file.getName());
	}

	/**
	 * The kind of a reply by its Content-Type: 1 page markup (html, xhtml, uixml), 6 other XML,
	 * -1 anything else or none.
	 */
	public static int getContentType(String contentType) {
		String t = contentType == null ? "" : contentType.toLowerCase(Locale.US);
		// "html" is checked before "xml", so application/xhtml+xml counts as page markup rather
		// than other XML.
		if (t.indexOf("html") >= 0 || t.indexOf("uixml") >= 0)
			return 1;
		if (t.indexOf("xml") >= 0)
			return 6;
		return -1;
	}

	// ---- images and markup of elements

	/** Fills holder for the image path names, the system image when path is empty (UIUtils.resolveImage). */
	public static void loadImage(String path, ImageHolder holder, HtmlElement view, String systemPath) {
		UIUtils.resolveImage(path, holder, view, systemPath);
	}

	public static void bindImage(String path, ImageHolder holder, HtmlElement view, String systemPath) {
		loadImage(path, holder, view, systemPath);
	}

	/** The markup of node's children, as innerHTML gives it. */
	public static String toInnerHtml(HtmlNode node) {
		StringBuilder sb = new StringBuilder();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++)
				sb.append(node.getChild(i).toHtml());
		}
		return sb.toString();
	}

	public static String toHtml(HtmlNode node) {
		return toInnerHtml(node);
	}

	public static String nodeToHtml(HtmlNode node) {
		return toInnerHtml(node);
	}

	// ---- resources

	/**
	 * The id of a resource named "R.<type>.<name>" in the client's R, or in the running package
	 * by name; 0 when there is none.
	 */
	public static int getResourceId(Context ctx, String name) {
		// Only the second and third parts are used: "R.drawable.logo" looks up class R$drawable,
		// field logo.
		String[] parts = name == null ? new String[0] : name.split("\\.");
		if (parts.length != 3)
			return 0;
		try {
			return Class.forName(R.class.getName() + "$" + parts[1]).getField(parts[2]).getInt(null);
		} catch (Exception e) {
			return ctx == null ? 0 : ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
		}
	}

	public static int getResId(Context ctx, String name) {
		return getResourceId(ctx, name);
	}

	/** The text of a string resource named "R.string.<name>"; the name when there is none. */
	public static String getString(Context ctx, String name) {
		int id = getResourceId(ctx, name);
		try {
			return id == 0 ? name : ctx.getString(id);
		} catch (Resources.NotFoundException e) {
			return name;
		}
	}

	// ---- apps

	/**
	 * Reads an app's config.xml; null when the file is missing or not xml.
	 */
	public static AppInfo loadAppInfo(String path, Context ctx) {
		XmlNode root = XmlParser.parse(path, ctx);
		if (root == null)
			return null;
		return parseAppInfo(root, ctx);
	}

	/**
	 * Maps a config.xml root, or an <app> entry of the server's app list, to an AppInfo. Each field
	 * is a child element with the value as text:
	 * appid, name, title, version, date, description, homepage, iconmain, iconlogo,
	 * iconselectedlogo, themeid, style ("html5" or other), sysapp, active, autoupdate, independent,
	 * extra. "res:" icons are resolved to files in the app's folder.
	 */
	public static AppInfo parseAppInfo(XmlNode node, Context ctx) {
		AppInfo info = new AppInfo();
		// Several fields get a twin holding the same value (appName, defaultVersion, summary,
		// startPage, extraInfo) for callers that read the other name.
		info.appId = childText(node, "appid", "");
		info.name = childText(node, "name", "");
		info.appName = info.name;
		info.title = childText(node, "title", "");
		info.version = childText(node, "version", "");
		info.defaultVersion = info.version;
		info.date = childText(node, "date", "");
		info.description = childText(node, "description", "");
		info.summary = info.description;
		info.homePageSrc = childText(node, "homepage", "");
		info.startPage = info.homePageSrc;
		info.iconMain = childText(node, "iconmain", "");
		info.iconLogo = childText(node, "iconlogo", "");
		info.iconSelectedLogo = childText(node, "iconselectedlogo", "");
		// The icons are resolved only after appId is read, because "res:" names a file of that
		// app's folder.
		info.mainIconPath = appResPath(info.appId, info.iconMain);
		info.iconPath = appResPath(info.appId, info.iconLogo);
		info.selectedIconPath = appResPath(info.appId, info.iconSelectedLogo);
		info.themeId = childText(node, "themeid", "");
		// Any style other than "html5", including a missing one, is AppStyle.defaultStyle.
		info.style = "html5".equalsIgnoreCase(childText(node, "style", "")) ? AppStyle.HTML5_STYLE
				: AppStyle.defaultStyle;
		info.sysApp = "true".equalsIgnoreCase(childText(node, "sysapp", "false"));
		// active defaults to true when the element is missing, and the other flags to false; only
		// "true", in any case, counts as true.
		info.active = "true".equalsIgnoreCase(childText(node, "active", "true"));
		info.autoUpdate = "true".equalsIgnoreCase(childText(node, "autoupdate", "false"));
		info.independent = "true".equalsIgnoreCase(childText(node, "independent", "false"));
		info.extra = childText(node, "extra", "");
		info.extraInfo = info.extra;
		return info;
	}

	private static String childText(XmlNode node, String name, String def) {
		XmlNode child = node.getChild(name);
		String text = child == null ? null : child.getText();
		// Text that is present is trimmed; def is used only when there is no text.
		return text == null ? def : text.trim();
	}

	// "res:x" -> <root>apps/<appId>/x; other values (sys:, http:, paths) are kept as they are
	private static String appResPath(String appId, String value) {
		// value is never null here, since childText gives "" for a missing icon.
		if (value.startsWith("res:"))
			return getFilePath(appId, value.substring(4));
		return value;
	}

	/**
	 * Adds an AppInfo for each installed app (a folder of apps/ with a readable config.xml naming
	 * the folder's app id; an install's temporary copy does not), in the order of the folders.
	 */
	public static void listAppInfos(ArrayList list) {
		// listFiles gives null when apps/ is missing or cannot be read, and then nothing is added.
		File[] dirs = new File(AppConfig.getRootPath() + "apps").listFiles();
		if (dirs == null)
			return;
		// Sorted by path, so the order does not depend on the file system.
		Arrays.sort(dirs);
		for (int i = 0; i < dirs.length; i++) {
			if (!dirs[i].isDirectory())
				continue;
			AppInfo info = loadAppInfo(new File(dirs[i], "config.xml").getPath(), AppContext.getContext());
			// An app whose id differs from its folder name, ignoring case, is skipped; that is how
			// an install's temporary copy is left out.
			if (info != null && info.appId.equalsIgnoreCase(dirs[i].getName()))
				list.add(info);
		}
	}

	public static void loadApplications(ArrayList list) {
		listAppInfos(list);
	}

	public static void fillLocalApps(ArrayList list) {
		listAppInfos(list);
	}

	/**
	 * Opens an app: its start page (config.xml's homepage) with the launch parameters the host
	 * stored in AppConfig.appParams, as the first page of the app's page stack. local: opened by
	 * the host app rather than by a page; both open the same way. False, after an alert, when
	 * the app has no readable start page.
	 */
	public static boolean launchApp(String appId, Context ctx, boolean local) {
		// Mode 1 opens as the first page of the app's stack; reloadApp passes 0 to replace the
		// current page.
		return openAppPage(appId, ctx, 1);
	}

	public static boolean openApp(String appId, Context ctx, boolean local) {
		return launchApp(appId, ctx, local);
	}

	/** Opens the current app's start page again in place of its current page (new files, a new theme). */
	public static boolean reloadApp(Context ctx) {
		return openAppPage(AppConfig.getInstance().currentAppId, ctx, 0);
	}

	/**
	 * Opens the client's main app: the app the settings name (customAppId), else AppConfig's
	 * mainAppId, else the home app.
	 */
	public static boolean startLoad(Context ctx, boolean local) {
		ClientSettings s = AppConfig.getCurrentConfig();
		// A blank customAppId falls through to mainAppId, and a blank mainAppId to homeAppId.
		String appId = s != null && s.customAppId.length() > 0 ? s.customAppId : AppConfig.mainAppId;
		if (appId == null || appId.length() == 0)
			appId = AppConfig.homeAppId;
		return launchApp(appId, ctx, local);
	}

	/** After the current app was installed or updated: the waiting view goes and the app opens anew. */
	public static void handleInstalled(Activity activity) {
		hideProgress();
		reloadApp(activity);
	}

	// the app's start page as an HtmlMessage to the window module, placed by openMode (PageStack)
	private static boolean openAppPage(String appId, Context ctx, int openMode) {
		if (appId == null || appId.length() == 0)
			return false;
		AppInfo info = loadAppInfo(getFilePath(appId, "config.xml"), ctx);
		String content = null;
		String path = "";
		HashMap<String, String> params = new HashMap<String, String>();
		// The start page's query goes into params, and path is the file without it.
		if (info != null && info.startPage.length() > 0) {
			path = parseParams(resolveUrl(appId, info.startPage, "", "", null), params);
			// content stays null when there is no config.xml, no homepage, or the file cannot be
			// read; all three show the same alert.
			content = FileUtils.readText(path, ctx);
		}
		if (content == null) {
			showAlert(DialogType.ALERT_INFO, ResourceUtil.getString("exmobi_res_msg_tip", ctx),
					ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", ctx), "", null, 0, ctx);
			return false;
		}
		Map launchParams = (Map) AppConfig.getInstance().appParams.get(appId);
		// Added after the query values, so launch parameters stored by the host override
		// start-page parameters of the same name.
		if (launchParams != null)
			params.putAll(launchParams);
		// Set before the dispatch, so alerts and link resolution during the page's loading use
		// this app.
		AppConfig.getInstance().currentAppId = appId;
		HtmlMessage msg = new HtmlMessage();
		msg.appId = appId;
		msg.content = content;
		msg.pagePath = path;
		// baseUrl is the page file, so its relative links resolve beside it.
		msg.baseUrl = path;
		msg.pageName = getPageName(path);
		msg.params = params;
		msg.openMode = openMode;
		msg.initApp = true;
		// The update check after this is posted to the UI thread rather than run here. info is not
		// null there, because content was only read when config.xml was.
		CoreManager.getInstance().dispatch(0, msg, ctx);
		// the version check HtmlPage.openSystemFile posts after an app's main page
		if (!isOfflineMode() && !isSandboxMode() && !AppContext.skipUpdateCheck)
			handler.post(new LocalUpdateCheckTask(null, new VersionCheckInfo(appId, info.version), ctx));
		return true;
	}

	/** Before an app's first page: it becomes the current app and is counted as running. */
	public static void initApp(String appId, Context ctx) {
		AppConfig.getInstance().currentAppId = appId;
		ClientSettings s = AppConfig.getCurrentConfig();
		// Stores the start time in ms; opening the app again renews it.
		if (s != null && appId != null)
			s.runningApps.put(appId, Long.valueOf(System.currentTimeMillis()));
	}

	/** Starts the client anew from its launcher activity, closing what is open. */
	public static void restartApp(Context ctx) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (intent == null)
			return;
		// CLEAR_TASK with NEW_TASK ends the client's current task before the launcher activity
		// starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Exits the client, as the host's ExMobiEngine.exit does: the engine stops and its activities
	 * close. request is the action that asked for it ("script:exit_"), null from a script.
	 */
	public static void exit(ActionRequest request, Context ctx) {
		AppContext.getEngine().shutdown(ctx, true);
	}

	/** Asks with message whether to exit the client; OK exits ("script:exit_"). */
	public static void exitWithMessage(String message, Context ctx) {
		showAlert(DialogType.ALERT_ASK, ResourceUtil.getString("exmobi_res_msg_tip", ctx), message,
				"script:exit_", null, 0, ctx);
	}

	/** Closes the app whose session ends (the lock screen left without unlocking): "script:exitapp". */
	public static void cleanupSession(String appId) {
		ActionRequest r = new ActionRequest();
		r.url = "script:exitapp";
		r.appId = appId;
		// Dispatch code 2 goes to the action module, as in executeScript.
		CoreManager.getInstance().dispatch(2, r, AppContext.getContext());
	}

	/** Runs a script action ("script:..."; the prefix is added when missing) through the action module. */
	public static void executeScript(String script, Context ctx) {
		ActionRequest r = new ActionRequest();
		// The prefix is added only when missing, so "script:x" and "x" run the same action.
		r.url = script.startsWith("script:") ? script : "script:" + script;
		r.appId = AppConfig.getInstance().currentAppId;
		CoreManager.getInstance().dispatch(2, r, ctx);
	}

	/** Offline: no gateway is set, or there is no network; apps then open without update checks. */
	public static boolean isOfflineMode() {
		ClientSettings s = AppConfig.getCurrentConfig();
		// Having no settings also counts as offline.
		return s == null || s.host.length() == 0 || !AppConfig.getInstance().isOnline();
	}

	/** Sandbox: the client runs on an emulator (the product name holds "sdk"). */
	public static boolean isSandboxMode() {
		return AppConfig.getInstance().deviceType.toLowerCase(Locale.US).indexOf("sdk") >= 0;
	}

	/** Whether the client's process is in front. Without a context it counts as in front. */
	public static boolean isAppActive(Context ctx) {
		Context c = ctx != null ? ctx : AppContext.getContext();
		// With no context the process counts as in front; an ActivityManager that lists no
		// processes counts as not in front.
		if (c == null)
			return true;
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (int i = 0; i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo p = processes.get(i);
			// Only this process's entry counts, matched by pid.
			if (p.pid == Process.myPid())
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	/** A page that came while the client was in the background, as a notification that brings the client to front. */
	public static void notifyPage(HtmlMessage msg, Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (nm == null || launch == null)
			return;
		String channel = "pages";
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating a channel whose id already exists
		// only updates it, so this can run every time.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(channel,
					ResourceUtil.getString("exmobi_res_msg_tip", ctx), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, channel);
		} else {
			builder = new Notification.Builder(ctx);
		}
		AppInfo app = msg.appId == null ? null : loadAppInfo(getFilePath(msg.appId, "config.xml"), ctx);
		// The title is the message's own, else the app's name from its config.xml, else the
		// generic tip text.
		String title = msg.title != null && msg.title.length() > 0 ? msg.title
				: app != null && app.appName.length() > 0 ? app.appName : ResourceUtil.getString("exmobi_res_msg_tip", ctx);
		int icon = getResourceId(ctx, "R.drawable.exmobi_xpush_logo");
		// From API 31 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE;
		// UPDATE_CURRENT reuses an earlier one for the same intent.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(ctx, 0, launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// One notification per app: the id is the app id's hash, so a newer page of the same app
		// replaces the older one, and no app gives id 0.
		nm.notify(msg.appId == null ? 0 : msg.appId.hashCode(), builder.build());
	}

	/** Installs the settings the user changed; resetConnection also drops the gateway session of the old address. */
	public static void saveConfig(ClientSettings settings, boolean resetConnection) {
		AppConfig.setConfig(settings);
		// historyIndex holds the gateway's session cookie, which addCommonHeaders sends, so
		// clearing it starts a new session.
		if (resetConnection)
			AppConfig.getInstance().historyIndex = null;
	}

	/** The database of the app in front, when it is appId; null otherwise. */
	public static AppDatabase getDatabase(String appId) {
		PageStack stack = currentStack();
		return stack != null && stack.appId != null && stack.appId.equals(appId) ? stack.appInfo : null;
	}

	/**
	 * The push types the client can use: "http" (polling; parameter: the polling interval of the
	 * settings), and "tcp" when the gateway offers TCP push.
	 */
	public static ArrayList getPushTypes() {
		ArrayList types = new ArrayList();
		ClientSettings s = AppConfig.getCurrentConfig();
		JSPushTypeInfoValue http = new JSPushTypeInfoValue();
		http.type = "http";
		// Without settings the http parameter is empty.
		http.parameter = s == null ? "" : String.valueOf(s.pushFrequency);
		types.add(http);
		if (PushManager.tcpPushSupported) {
			JSPushTypeInfoValue tcp = new JSPushTypeInfoValue();
			tcp.type = "tcp";
			tcp.parameter = "";
			types.add(tcp);
		}
		return types;
	}

	/**
	 * The downloads of a DownloadManager list: as script objects into scriptList and as the
	 * records into list (either may be null).
	 */
	public static void loadDownloads(int type, ArrayList scriptList, ArrayList list) {
		DownloadManager dm = DownloadManager.getInstance(null);
		// as the download screen shows them: without those whose file has gone
		dm.prepare();
		int n = dm.getCount(type);
		for (int i = 0; i < n; i++) {
			TransferProgress item = (TransferProgress) dm.getItem(type, i);
			if (scriptList != null) {
				JSDownloadInfo info = new JSDownloadInfo();
				info.downloadInfo_ = item;
				scriptList.add(info);
			}
			if (list != null)
				list.add(item);
		}
	}

	/** Whether an Android package is installed. */
	public static boolean isAppInstalled(String packageName) {
		try {
			AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The package an install will add: the package of an .apk file, else name itself. */
	public static String resolvePackage(Context ctx, String name) {
		// Only an existing file whose name ends in .apk is read; anything else, or an archive the
		// system cannot read, gives name back.
		if (name != null && name.toLowerCase(Locale.US).endsWith(".apk") && new File(name).isFile()) {
			PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(name, 0);
			if (info != null)
				return info.packageName;
		}
		return name;
	}

	// ---- pages

	// the window module; null before it is registered
	private static CoreWindow window() {
		Object w = CoreManager.getInstance().getWindow(0);
		// instanceof also rejects null, so a window module that is not registered gives null.
		return w instanceof CoreWindow ? (CoreWindow) w : null;
	}

	private static PageStack currentStack() {
		CoreWindow w = window();
		return w == null ? null : w.getCurrentStack();
	}

	/** The page in front; null when no app is open. */
	public static HtmlPage getCurrentPage() {
		PageStack stack = currentStack();
		return stack == null ? null : stack.getCurrentPage();
	}

	public static HtmlPage getDefaultPage() {
		return getCurrentPage();
	}

	/** Whether the page covers the whole screen (a window or a partial popup does not). */
	public static boolean isFullPage(HtmlPage page) {
		if (page == null || page.pageRect == null)
			return false;
		Rect2 r = page.pageRect;
		// Covering the screen is enough, so a page larger than the screen also counts as full.
		return r.x <= 0 && r.y <= 0 && r.right() >= getScreenWidth() && r.bottom() >= getScreenHeight();
	}

	public static boolean isPopupPage(HtmlPage page) {
		return page != null && page.isPopup;
	}

	/** The bounds of the first element of a type among the page's top elements; a new rect when there is none. */
	public static Rect2 findStart(HtmlPage page, int type) {
		HtmlElement e = findTopElement(page, type, false);
		return e != null ? e.measuredBounds : new Rect2();
	}

	/** The same for the last element of the type. */
	public static Rect2 findEnd(HtmlPage page, int type) {
		HtmlElement e = findTopElement(page, type, true);
		return e != null ? e.measuredBounds : new Rect2();
	}

	/** Where the first top element of a type is placed in the page's root; a new point when there is none. */
	public static Point2 getScrollOffset(HtmlPage page, int type) {
		if (page != null && page.getRootElement() instanceof BlockView) {
			BlockView root = (BlockView) page.getRootElement();
			for (int i = 0; i < root.getChildCount(); i++) {
				if (root.getChild(i).getType() == type)
					return root.getPosition(i);
			}
		}
		return new Point2();
	}

	// per page and element type: how far the type's content was moved for the keyboard
	private static final WeakHashMap savedOffsets = new WeakHashMap();

	/** The page's record of how far the content of an element type has been moved (for the keyboard). */
	public static synchronized Point2 getSavedScrollOffset(HtmlPage page, int type) {
		// Weak keys let a closed page's records go with the page, and the method is synchronized
		// because WeakHashMap is not. The Point2 returned is the stored one, so callers update the
		// record by changing it.
		HashMap byType = (HashMap) savedOffsets.get(page);
		if (byType == null) {
			byType = new HashMap();
			savedOffsets.put(page, byType);
		}
		Point2 p = (Point2) byType.get(Integer.valueOf(type));
		if (p == null) {
			p = new Point2();
			byType.put(Integer.valueOf(type), p);
		}
		return p;
	}

	private static HtmlElement findTopElement(HtmlPage page, int type, boolean last) {
		if (page == null || !(page.getRootElement() instanceof BlockView))
			return null;
		BlockView root = (BlockView) page.getRootElement();
		HtmlElement found = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			HtmlElement child = root.getChild(i);
			if (child.getType() == type) {
				found = child;
				if (!last)
					break;
			}
		}
		return found;
	}

	/** Shows or hides the soft keyboard for the activity in front and records it on the page (may be null). */
	public static void setKeyboardState(HtmlPage page, boolean shown) {
		// The page's flag is set even when no activity is in front to show or hide the keyboard.
		if (page != null)
			page.keyboardShown = shown;
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm == null)
			return;
		if (shown) {
			if (focus != null)
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding needs only a window token, so the decor view stands in when nothing has
			// focus; showing needs a focused view.
			View v = focus != null ? focus : activity.getWindow().getDecorView();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(HtmlPage page, boolean shown) {
		setKeyboardState(page, shown);
	}

	/** A view of a page touched outside it gives up the focus it has, and its keyboard. */
	public static void releaseFocus(View view) {
		if (view != null && view.hasFocus()) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/** The editor's Done key: a shown keyboard closes. */
	public static void onInputDone(HtmlPage page, boolean keyboardShown) {
		if (keyboardShown)
			setKeyboardState(page, false);
	}

	/** Before a page starts another activity: the keyboard closes. */
	public static void prepareLaunch(HtmlElement view) {
		setKeyboardState(view == null ? null : view.getPage(), false);
	}

	/** A page's screen mode: "portrait" or "landscape" fixes the activity's orientation, "auto" follows the sensor. */
	public static void applyScreenMode(String mode) {
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null)
			return;
		String m = trim(mode).toLowerCase(Locale.US);
		// Any other word, "" included, sets UNSPECIFIED and lets the system choose;
		// resetScreenMode relies on that.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (m.equals("portrait"))
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else if (m.equals("landscape"))
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else if (m.equals("auto"))
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		activity.setRequestedOrientation(orientation);
	}

	public static void resetScreenMode() {
		applyScreenMode("");
	}

	// ---- alerts and waiting

	/**
	 * Shows an alert over the current app (CoreWindow.showAlert, which moves to the UI thread):
	 * OK runs url, a script action, and callback; custom (non-zero) marks an alert a dialog page
	 * may block. Nothing happens before the window module is registered.
	 */
	public static void showAlert(DialogType type, String title, String message, String url, JsCallBack callback,
			int custom, Context ctx) {
		// Any non-zero custom marks the alert.
		alert(type, title, message, url, callback, custom != 0, ctx, AppConfig.getInstance().currentAppId);
	}

	private static void alert(DialogType type, String title, String message, String url, JsCallBack callback,
			boolean custom, Context ctx, String appId) {
		CoreWindow w = window();
		if (w != null)
			w.showAlert(type, title, message, url, callback, "", ctx, custom, appId);
	}

	/** The same alert with the message before the title. */
	public static void showAlert(DialogType type, String message, String title, String url, Context ctx) {
		showAlert(type, title, message, url, null, 0, ctx);
	}

	public static void showDialog(DialogType type, String title, String message, String url, JsCallBack callback,
			int custom, Context ctx) {
		showAlert(type, title, message, url, callback, custom, ctx);
	}

	/** A server error, over app appId: its message, else the default error text with the status; OK runs action. */
	public static void showError(String message, String status, String appId, Context ctx, String action) {
		// A blank message gives the default text, followed by " (status)" when a status is given,
		// for example " (500)".
		String text = hasText(message) ? message : getDefaultErrorText() + (hasText(status) ? " (" + status + ")" : "");
		alert(DialogType.ALERT_INFO, ResourceUtil.getString("exmobi_res_msg_tip", ctx), text, action, null, false, ctx,
				appId);
	}

	/** The text of an error the server did not describe. */
	public static String getDefaultErrorText() {
		Context ctx = AppContext.getContext();
		// Without a context, the resource name itself is returned as the text.
		return ctx == null ? "exmobi_error_unknown_server" : ResourceUtil.getString("exmobi_error_unknown_server", ctx);
	}

	public static String emptyText() {
		return getDefaultErrorText();
	}

	/** Takes away the waiting view of the window module. */
	public static void hideProgress() {
		// The window is looked up now, on the calling thread; viewHost is checked on the UI thread
		// when the task runs.
		final CoreWindow w = window();
		if (w == null)
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				if (w.viewHost != null)
					w.viewHost.cancelWaiting();
			}
		});
	}

	public static void closeProgress(Context ctx) {
		hideProgress();
	}

	private static void runOnUiThread(Runnable r) {
		// On the main looper the task runs at once, so the waiting view is already gone when this
		// returns; from other threads it runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}

	// ---- network

	/**
	 * Puts the client's identity headers (esn, clientid, clientversion, platformid, osversion)
	 * into a gateway request; with user also the registration (ec, msisdn, $name), with session
	 * the gateway's session cookie when there is one.
	 */
	public static void addCommonHeaders(GestureEvent headers, boolean user, boolean session) {
		AppConfig c = AppConfig.getInstance();
		headers.setValue("esn", c.esn);
		// getClientId may read or write data/sys/clientid on first use, and gives "" before the
		// root is known.
		headers.setValue("clientid", getClientId());
		headers.setValue("clientversion", AppConfig.clientVersion);
		headers.setValue("platformid", c.getPlatformId());
		headers.setValue("osversion", c.osVersion);
		ClientSettings s = AppConfig.getCurrentConfig();
		if (user && s != null) {
			headers.setValue("ec", s.ecCode);
			headers.setValue("msisdn", s.msisdn);
			// Only the user name is URL-encoded (UTF-8), so characters a header cannot hold are
			// escaped.
			headers.setValue("$name", urlEncode(s.userName));
		}
		// historyIndex is sent as the Cookie header, and a blank one sends none.
		if (session && hasText(c.historyIndex))
			headers.setValue("Cookie", c.historyIndex);
	}

	// ---- files and system screens

	/** Opens a file with the app the system has for its type; an alert when there is none. */
	public static void openFile(String path, Context ctx) {
		try {
			// ActivityNotFoundException, thrown when nothing handles the type, is a
			// RuntimeException and ends in the alert.
			openFile(new File(FileUtils.getFullPath(path)));
		} catch (RuntimeException e) {
			showAlert(DialogType.ALERT_INFO, ResourceUtil.getString("exmobi_res_msg_tip", ctx),
					ResourceUtil.getString("exmobi_utils_noinstalloffice", ctx), "", null, 0, ctx);
		}
	}

	/** Opens a file with the app the system has for its type; throws when there is none. */
	public static void openFile(File file) {
		// An .apk goes to the installer, whose failure comes back as false rather than as an
		// exception, so no alert shows.
		if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
			openPackage(file.getPath(), AppContext.getContext());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
		// NEW_TASK is required because the application context, not an activity, starts the
		// viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getContext().startActivity(intent);
	}

	/** Asks the system to install an .apk; false when it cannot. */
	public static boolean openPackage(String path, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Opens a downloaded file (an .apk is installed); unless keepPending, it is no longer the pending path. */
	public static void openPath(String path, Context ctx, boolean keepPending) {
		openFile(path, ctx);
		ClientSettings s = AppConfig.getCurrentConfig();
		// The pending path is cleared even when opening failed, because openFile shows an alert
		// instead of throwing.
		if (!keepPending && s != null && path.equals(s.pendingPath))
			s.pendingPath = "";
	}

	/** The system's APN settings, else its wireless settings. */
	public static void openApnSettings() {
		Context ctx = AppContext.getContext();
		Intent intent = new Intent(Settings.ACTION_APN_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (RuntimeException e) {
			ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * The system camera, for a photo of view into dir; the result comes back to
	 * ActivityResultHandler by requestCode (the element's code), the photo in
	 * AppConfig.tempPhotoFile. max and count (the photos allowed and taken), edit and compress are
	 * the element's settings: the caller checks the count, and the system camera takes one photo
	 * without editing.
	 */
	public static boolean openCamera(Context ctx, int requestCode, HtmlElement view, String dir, int max, int count,
			boolean edit, boolean compress) {
		// The pattern gives the year followed by a two-digit month, day, hour, minute and second,
		// so the names sort by time.
		File photo = new File(dir, "tmp" + formatTimestamp("%d%02d%02d%02d%02d%02d") + ".jpg");
		// The file and its folders are made before the camera writes to it.
		FileUtils.getFile(photo.getPath());
		// The photo's path is kept in AppConfig because only the request code comes back with the
		// result.
		AppConfig.tempPhotoFile = photo;
		AppConfig.cameraPath = photo.getPath();
		AppConfig.cameraUri = Uri.fromFile(photo);
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, AppConfig.cameraUri);
		intent.putExtra("dir", dir);
		return startForResult(ctx, intent, requestCode);
	}

	/**
	 * The system's image picker, allowing several images when max - count > 1; the result comes
	 * back by requestCode (the element's code, elementId its id) with "dir" the upload folder.
	 * root, the page's root view, is not needed by the picker.
	 */
	public static boolean openAlbum(Context ctx, int requestCode, int max, String elementId, String dir, Object root,
			int count) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// max 9 with 3 taken allows several images; max 4 with 3 taken allows just one.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max - count > 1);
		intent.putExtra("dir", dir);
		intent.putExtra("elementid", elementId);
		return startForResult(ctx, intent, requestCode);
	}

	private static boolean startForResult(Context ctx, Intent intent, int requestCode) {
		// A context that is not an activity falls back to the activity in front, since only an
		// activity receives results.
		Activity activity = ctx instanceof Activity ? (Activity) ctx : AppContext.getCurrentActivity();
		if (activity == null)
			return false;
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Copies an image or a recording into the album folder (AppConfig.getAlbumPath) for the gallery. */
	public static boolean saveToAlbum(String path, Context ctx) {
		return saveMediaToLocal(null, AppConfig.getInstance().getAlbumPath(), path, ctx);
	}

	/** Copies the file path into dir, as name (null: its own name), and tells the media scanner. */
	public static boolean saveMediaToLocal(String name, String dir, String path, Context ctx) {
		File src = new File(path);
		File dst = new File(dir, name != null ? name : src.getName());
		// A missing source or a failed copy returns before the media scanner is told.
		if (!src.isFile() || !FileUtils.copyFile(src, dst))
			return false;
		// Without a context the copy is still made, but the gallery is not told.
		if (ctx != null)
			MediaScannerConnection.scanFile(ctx, new String[] { dst.getPath() }, null, null);
		return true;
	}

	/** Writes a bitmap to path, as JPEG when the name ends in .jpg or .jpeg, else as PNG. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		String p = path.toLowerCase(Locale.US);
		Bitmap.CompressFormat format = p.endsWith(".jpg") || p.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
				: Bitmap.CompressFormat.PNG;
		OutputStream os = null;
		try {
			os = new FileOutputStream(FileUtils.getFile(path));
			// Quality 100; PNG ignores the quality argument.
			return bitmap.compress(format, 100, os);
		} catch (IOException e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Free space, in MB, where the client keeps its files. */
	public static float getAvailableMemory(Context ctx) {
		String root = AppConfig.getRootPath() != null ? AppConfig.getRootPath() : ctx.getFilesDir().getPath();
		File dir = new File(root);
		// StatFs needs an existing path, so the nearest parent folder that exists is asked.
		while (!dir.exists() && dir.getParentFile() != null)
			dir = dir.getParentFile();
		StatFs stat = new StatFs(dir.getPath());
		// In MB: 1,572,864 bytes give 1.5.
		return stat.getAvailableBytes() / (1024f * 1024f);
	}
}
