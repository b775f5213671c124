package com.welmerex.xpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A push channel a user subscribes to or leaves, with the parameters sent along (each a Map of
 * one name to its value).
 */
public class ChannelSubscription {

	public String id;
	public String channel;
	/**
	 * Raw list starting empty, so its elements are unchecked Maps.
	 */
	public List params = new ArrayList();
}
