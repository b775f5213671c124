package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.message.Request;

import java.util.HashMap;

/**
 * A popup page to open in an app's stack (PageStack.pushPageRequest): its source, where it goes
 * (rect, all -1 for the layout of its pop style; or anchored at anchorX/anchorY, anchorPos), how
 * it behaves (cancelable, a mask over the page beneath, closed on its own with autoClose), the
 * element that opened it (target) and what it returns (popupResult, popupTag).
 */
public class PopPageMessage extends Request {

	public String appId;
	public String content;
	public String pagePath;
	public String baseUrl;
	public HashMap<String, String> params;
	public int openMode;
	public int index;
	/**
	 * -1 until a page type is set.
	 */
	public int pageType = -1;
	/**
	 * These start empty, not null.
	 */
	public String pushIdentifier = "";
	public String channelId = "";

	/**
	 * All -1 means no rect was given, and the popup takes the layout of popStyle. keepLayout makes
	 * a given rect win over the style.
	 */
	public Rect2 rect = new Rect2(-1, -1, -1, -1);
	public String popStyle = "";
	// the popup keeps the rect it is given, whatever its pop style says
	public boolean keepLayout;
	/**
	 * When set, anchorX, anchorY and anchorPos place the popup instead of rect.
	 */
	public boolean anchored;
	public int anchorX;
	public int anchorY;
	public int anchorPos;

	public boolean cancelable;
	public boolean showMask;
	/**
	 * The popup closes on its own when autoClose is set.
	 */
	public boolean autoClose;
	/**
	 * The element that opened the popup. It receives popupResult and popupTag.
	 */
	public Object target;
	public String popupResult;
	public String popupTag;

	public PopPageMessage() {
		super(151);
	}
}
