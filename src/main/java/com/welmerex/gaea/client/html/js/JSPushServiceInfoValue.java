package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/** The push service as scripts see it (getServiceInfo): its address and whether the client is subscribed. */
public class JSPushServiceInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 7360429105182773358L;

	/**
	 * Java code fills these fields. Scripts can only read them, since there are no setters.
	 */
	public String pushserviceurl;
	public boolean isSubscribed;

	@Override
	public String getClassName() {
		return "PushServiceInfo";
	}

	public String jsGet_pushserviceurl() {
		return pushserviceurl;
	}

	public boolean jsGet_isSubscribed() {
		return isSubscribed;
	}
}
