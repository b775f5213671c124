package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.model.DirectPushMessage;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script view of a message the host app passed on (getDirectPushInfos): id is the record id
 * getDirectPushInfo takes, pushId the id of its notification.
 */
public class JSDirectPushInfo extends ScriptableObject {

	private static final long serialVersionUID = -6202370934188724515L;

	/**
	 * An empty message until the creator replaces it; the getters read whichever instance is
	 * current.
	 */
	public DirectPushMessage pushInfo = new DirectPushMessage();

	@Override
	public String getClassName() {
		return "DirectPushInfo";
	}

	/**
	 * The record id, not pushId.
	 */
	public int jsGet_id() {
		return pushInfo.recordId;
	}

	public String jsGet_pushId() {
		return pushInfo.pushId;
	}

	public String jsGet_type() {
		return pushInfo.type;
	}

	public String jsGet_content() {
		return pushInfo.content;
	}

	public String jsGet_receiveDate() {
		return pushInfo.receiveDate;
	}
}
