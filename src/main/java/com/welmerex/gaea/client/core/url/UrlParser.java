package com.welmerex.gaea.client.core.url;

import com.welmerex.gaea.client.util.FileUtils;

/**
 * Tells what a link url asks for, and gives its target: the part the link's handler works on.
 * Scheme prefixes are read in any case.
 */
public class UrlParser {

	/** The client's command page, one of the built-in commands a link may name bare. */
	public static final String commandUrl = "gocommand";

	// built-in commands written without a scheme
	private static final String[] COMMANDS = { "close", "gohelp", "goabout", "srvmng.list", "godownload",
			"goregister", "gosetting", "gogaeaupdate", commandUrl };
	private static final String[] SCRIPTS = { "script:", "tel:", "sendsms:", "open:", "browser:" };
	private static final String[] REMOTE = { "http://", "https://", "ftp://", "sftp://", "directurl:" };
	// typed links: the type prefix of HtmlElement.resolveTypedLink before an http url
	private static final String[] TYPED = { "download:", "preview:", "openfile:", "signature:", "signpreview:" };
	/**
	 * Same order as TYPED: entry k of one belongs to entry k of the other.
	 */
	private static final UrlType[] TYPED_KINDS = { UrlType.URL_DOWNLOADSCRIPT, UrlType.URL_PREVIEWSCRIPT,
			UrlType.URL_OPENFILE, UrlType.URL_SIGNATURE, UrlType.URL_SIGNPREVIEW };

	/**
	 * The kind of url; target (emptied first) gets: the script text of "javascript:", the url
	 * after a typed link's prefix, the menu id of "script:popmenu(id)", the path after "res:",
	 * the full file path of "sys:" (FileUtils), and the url itself otherwise. A url of no known
	 * form is a path (URL_FILE).
	 */
	public static UrlType parse(String url, StringBuffer target) {
		// A null url is read as "", a URL_FILE with an empty target.
		String u = url == null ? "" : url.trim();
		String lower = u.toLowerCase();
		UrlType type = UrlType.URL_FILE;
		String rest = u;
		// Checked before SCRIPTS, which would also match "script:".
		if (lower.startsWith("script:popmenu(")) {
			type = UrlType.URL_POPCONTEXTMENU;
			int close = u.indexOf(')');
			// 15 is the length of "script:popmenu(". For example "script:popmenu('m1')" gives m1.
			// Without a ')' after the id, the rest of the url is taken.
			rest = u.substring(15, close > 15 ? close : u.length()).replace("'", "");
		} else if (startsWith(lower, SCRIPTS) >= 0 || isCommand(lower)) {
			type = UrlType.URL_SCRIPT;
		} else if (lower.startsWith("javascript:")) {
			type = UrlType.URL_JAVASCRIPT;
			// 11 is the length of "javascript:".
			rest = u.substring(11);
		} else if (startsWith(lower, TYPED) >= 0) {
			int k = startsWith(lower, TYPED);
			type = TYPED_KINDS[k];
			rest = u.substring(TYPED[k].length());
		} else if (startsWith(lower, REMOTE) >= 0) {
			type = UrlType.URL_HTTP;
		} else if (lower.startsWith("sys:")) {
			type = UrlType.URL_SYSFILE;
			// The whole url, "sys:" included, goes to FileUtils.
			rest = FileUtils.getFullPath(u);
		} else if (lower.startsWith("openpage:")) {
			// Unlike "sys:", the target keeps the whole url.
			type = UrlType.URL_SYSFILE;
		} else if (lower.startsWith("res:")) {
			type = UrlType.URL_LOCALRES;
			// 4 is the length of "res:".
			rest = u.substring(4);
		}
		if (target != null) {
			target.setLength(0);
			target.append(rest);
		}
		return type;
	}

	/**
	 * Same as parse.
	 */
	public static UrlType getUrlType(String url, StringBuffer target) {
		return parse(url, target);
	}

	private static boolean isCommand(String lower) {
		for (int i = 0; i < COMMANDS.length; i++) {
			if (COMMANDS[i].equals(lower)) {
				return true;
			}
		}
		return false;
	}

	private static int startsWith(String lower, String[] prefixes) {
		for (int i = 0; i < prefixes.length; i++) {
			if (lower.startsWith(prefixes[i])) {
				return i;
			}
		}
		return -1;
	}
}
