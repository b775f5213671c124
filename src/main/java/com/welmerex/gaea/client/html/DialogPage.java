package com.welmerex.gaea.client.html;

/**
 * A page shown as a dialog over the page beneath it in the app's stack. A page opened while it is
 * on top replaces the page beneath it, not the dialog. It closes with a zoom, or sliding away when
 * slideOut is set; with blockCustomAlert, alerts a script asks for are not shown over it.
 */
public class DialogPage extends HtmlPage {

	/**
	 * Both flags start false: the dialog zooms away and alerts are shown over it.
	 */
	public boolean slideOut;
	public boolean blockCustomAlert;
}
