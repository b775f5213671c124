package com.welmerex.gaea.client.core.url;

/**
 * The kind of a link url, as UrlParser reads it (see there for the url forms of each).
 */
public enum UrlType {
	/** http(s), ftp, sftp, directurl: fetched through the gateway. */
	URL_HTTP,
	/** A page or file path, resolved against the current app. */
	URL_FILE,
	/** "res:": a file of the current app. */
	URL_LOCALRES,
	/** "sys:" (a file of the client), "openpage:". */
	URL_SYSFILE,
	/** "script:", the call/sms/browser schemes and the client's own commands (close, gohelp ...). */
	URL_SCRIPT,
	/** "javascript:": script text run by the page. */
	URL_JAVASCRIPT,
	/** "download:url". */
	URL_DOWNLOADSCRIPT,
	/** "preview:url". */
	URL_PREVIEWSCRIPT,
	/** "openfile:url". */
	URL_OPENFILE,
	/** "signature:url". */
	URL_SIGNATURE,
	/** "signpreview:url". */
	URL_SIGNPREVIEW,
	/** "script:popmenu(id)": shows the pop menu element id. */
	URL_POPCONTEXTMENU
}
