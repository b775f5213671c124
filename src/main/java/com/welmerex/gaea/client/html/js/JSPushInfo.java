package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.model.PushMessage;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script view of a kept push message (getPushInfos...): id is the record id openPushPage and
 * the attachments take, pushId the identifier deletePushInfo takes.
 */
public class JSPushInfo extends ScriptableObject {

	/**
	 * getClassName below gives "PushInfo", not this class's name.
	 */
	private static final long serialVersionUID = 4581263790455012847L;

	/**
	 * This starts as an empty message, so the getters read its fields before the caller puts in a
	 * real one.
	 */
	public PushMessage pushInfo = new PushMessage();

	@Override
	public String getClassName() {
		return "PushInfo";
	}

	public int jsGet_id() {
		return pushInfo.recordId;
	}

	public String jsGet_pushId() {
		return pushInfo.pushIdentifier;
	}

	public String jsGet_appId() {
		return pushInfo.appId;
	}

	public String jsGet_channel() {
		return pushInfo.channel;
	}

	public String jsGet_title() {
		return pushInfo.title;
	}

	public String jsGet_content() {
		return pushInfo.content;
	}

	public String jsGet_receiveDate() {
		return pushInfo.receiveDate;
	}

	public boolean jsGet_hasAttachment() {
		// hasAttachment is text. Only "true", in any case, reads as true; null or anything else
		// reads as false.
		return "true".equalsIgnoreCase(pushInfo.hasAttachment);
	}

	public boolean jsGet_isRead() {
		// isRead is text. Only exactly "1" counts as read.
		return "1".equals(pushInfo.isRead);
	}

	public String jsGet_extra() {
		return pushInfo.extra;
	}
}
