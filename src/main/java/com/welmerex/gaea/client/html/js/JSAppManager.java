package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.core.message.AppEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.util.ViewUtils;

import org.mozilla.javascript.Function;

/**
 * The script side of app management (SrvManager.eventHandler): a page that installs or removes
 * apps itself and is told when that ends. While it is valid (ViewManager.isValid) SrvManager shows
 * no alert of its own, nor its setup progress when isShowSetupAppProgress is false, and hands it
 * an AppEvent instead, which calls the page's function with (type, success) on the UI thread.
 */
public class JSAppManager extends EventTarget {

	/**
	 * True by default: the setup progress shows unless the page turns it off.
	 */
	public boolean isShowSetupAppProgress = true;

	private final JScript script;
	private final Function callback;

	public JSAppManager(JScript script, Function callback) {
		this.script = script;
		this.callback = callback;
	}

	@Override
	public boolean handleEvent(Request msg, Context ctx) {
		// Any request other than an AppEvent is left unhandled.
		if (!(msg instanceof AppEvent)) {
			return false;
		}
		final AppEvent event = (AppEvent) msg;
		// The callback is posted to the UI handler, so the script runs later on the UI thread,
		// with the event's values as they are then.
		ViewUtils.handler.post(new Runnable() {
			public void run() {
				script.callJSFunction(callback, new Object[] { Integer.valueOf(event.type), Boolean.valueOf(event.success) });
			}
		});
		// True as soon as the call is queued, before the script has run.
		return true;
	}
}
