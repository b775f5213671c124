package com.welmerex.gaea.client.nativeapp.net;

import com.welmerex.gaea.client.core.event.JsonRequestMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the gateway, for its statistics, that a category of the native app market was opened
 * (command NATIVEAPPSTAT): a JSON command for the network module (module 3), whose values (params,
 * the payload) go as headers. Nothing is done with the reply.
 */
public class StatRequest extends JsonRequestMessage {

	// the category counted
	public String categoryCode;
	// the command's values; the asker adds its own ("version", "appcategory")
	public JSONObject params = new JSONObject();

	public StatRequest() {
		// The payload is the params object itself, so values the asker puts into params after
		// construction are still sent.
		payload = params;
		silent = true;
		try {
			params.put("cmd", "NATIVEAPPSTAT");
		} catch (JSONException e) {
			// a string value under a string name is always taken
		}
	}
}
