package com.welmerex.gaea.client.html.js;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * A script's pending Weibo sign-in (request 1920) or account binding (1921): the page host's
 * ActivityResultHandler hands the answer's values to it, and it calls the script's callback with
 * them as an object (one member a value of the answer). One is pending at a time (weiboInfo).
 */
public class JSWeiboInfo {

	/** The pending sign-in or binding, or null. */
	public static JSWeiboInfo weiboInfo;

	/**
	 * Each callback is used only by its own answer method. A sign-in has no use for bindCallback,
	 * and a binding none for loginCallback.
	 */
	private final Function loginCallback;
	private final Function bindCallback;

	public JSWeiboInfo(Function loginCallback, Function bindCallback) {
		this.loginCallback = loginCallback;
		this.bindCallback = bindCallback;
	}

	/** The answer of the sign-in. */
	public void WeiboCallBack(Bundle values) {
		RhinoHelper.call(loginCallback, new Object[] { toObject(values) });
	}

	/** The answer of the binding. */
	public void WeiboBindCallBack(Bundle values) {
		RhinoHelper.call(bindCallback, new Object[] { toObject(values) });
	}

	// the bundle's values (as text) as a script object; none for no bundle
	private static NativeJson toObject(Bundle values) {
		JSONObject json = new JSONObject();
		// A null bundle yields an empty object, not null.
		if (values != null) {
			for (String key : values.keySet()) {
				try {
					Object value = values.get(key);
					// Every value is turned into its text, so numbers and booleans arrive as
					// strings. A null value becomes JSON null.
					json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
				} catch (JSONException e) {
					// a key JSON can't hold
				}
			}
		}
		// The object is passed on as JSON text, and its member order follows JSONObject, not the
		// bundle.
		return new NativeJson(json.toString());
	}
}
