package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.js.JsCallBack;

/**
 * An alert for the window module (module 0): kind, title, text, the URL run on OK (a "script:"
 * action or a link), the URL run on cancel and an optional script callback.
 */
public class AlertMessage extends Request {

	public DialogType type;
	public DialogType dialogType;
	public String title;
	public String message;
	public String url;
	public String okUrl;
	// Defaults to the OK URL; PageStack sets its own action beside the URL.
	public String action;
	public String cancelUrl;
	public JsCallBack callback;
	public String extraData;
	public EventTarget target;
	/**
	 * cancelable and autoDismiss stay false unless a caller sets them.
	 */
	public boolean cancelable;
	public boolean modal;
	public boolean autoDismiss;
	public boolean isResponse;

	public AlertMessage(DialogType type, String title, String message, String url,
			String cancelUrl, JsCallBack callback) {
		super(132);
		this.type = type;
		// dialogType starts equal to type; the two are separate fields and may change apart.
		this.dialogType = type;
		this.title = title;
		this.message = message;
		this.url = url;
		// okUrl and action start as url; changing one later leaves the others as they were.
		this.okUrl = url;
		this.action = url;
		this.cancelUrl = cancelUrl;
		this.callback = callback;
		// InstallSuccessTask turns this off for a passing notice
		this.modal = true;
	}
}
