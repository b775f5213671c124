package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

/**
 * A script's direct download: the file at its URL is fetched without the gateway
 * (ConnectManager2.sendDirectDownload) and saved to downloadPath, or to the download folder under
 * the name the reply gives; downloadPath then names where it is.
 */
public class JSDirectDownloadValue extends JSAjaxValue {
	private static final long serialVersionUID = 1L;

	public JSDirectDownloadValue() {
	}

	public JSDirectDownloadValue(JSWindowValue glob, Object[] args) {
		super(glob, args);
	}

	@Override
	public String getClassName() {
		return "DirectDownload";
	}

	public String jsGet_downloadPath() {
		return ajaxInfo.mDirectDownloadPath;
	}

	public void jsSet_downloadPath(String path) {
		// Null is stored as the empty string, so reading the path back after a set never gives
		// null.
		ajaxInfo.mDirectDownloadPath = path == null ? "" : path;
	}

	@Override
	public void jsFunction_send() {
		ConnectManager2.getInstance(3).sendDirectDownload(this);
	}
}
