package com.welmerex.xpush.script;

import com.welmerex.xpush.config.PushConfig;

import java.util.List;

/**
 * What a script asks about push channels gets back: the channels of the app (ChannelInfo) and
 * whether there are none, with the outcome of its subscription (PushConfig).
 */
public class ScriptChannelObject extends PushConfig {

	public List channels;
	/**
	 * Starts true, so an object nobody filled reads as having no channels.
	 */
	public boolean empty = true;
}
