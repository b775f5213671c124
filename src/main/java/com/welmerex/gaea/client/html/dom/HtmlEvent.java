package com.welmerex.gaea.client.html.dom;

/**
 * A link to open: what an element hands its page when tapped (or a next action of a server
 * alert), with the target window, the link type and file name, and the request details.
 * Text fields are never null.
 */
public class HtmlEvent {

	public String url = "";
	/** Target window code (ViewUtils.parseTarget); 1 unless given. */
	public Short openMode = Short.valueOf((short) 1);
	/** The app the link belongs to. */
	public String appId = "";
	/** The text after "script:" of a script url, else "". */
	public String script = "";
	/** Link type (attribute 287: download, preview, openfile, signature, signpreview). */
	public String urlType = "";
	/** File name for a download or a file to open (attribute 357). */
	public String fileName = "";
	public String charset = "";
	/** The page the link was tapped on. */
	public String pageUrl = "";
	/** "1" get, "2" post; "" when not given. */
	public String method = "";
	public String callback = "";
	public String onClick = "";
	public String extra = "";
	public String webId = "";
	/** Name of the element the link came from. */
	public String sourceId = "";
	public boolean popup;
	public boolean saveTemp;

	public HtmlEvent() {
	}

	public HtmlEvent(String url, short target, String appId) {
		this.url = url == null ? "" : url;
		this.openMode = Short.valueOf(target);
		this.appId = appId == null ? "" : appId;
		if (this.url.startsWith("script:")) {
			script = this.url.substring(7);
		}
	}

	/** Same url, target, type and file name: the same link (a second tap opens nothing). */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HtmlEvent)) {
			return false;
		}
		HtmlEvent e = (HtmlEvent) o;
		return same(url, e.url) && same(openMode, e.openMode) && same(urlType, e.urlType)
				&& same(fileName, e.fileName);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
