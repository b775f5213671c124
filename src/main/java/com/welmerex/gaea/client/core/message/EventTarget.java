package com.welmerex.gaea.client.core.message;

import android.content.Context;

import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PageUpdate;

/**
 * Something messages can be sent to: a module (CoreWindow 0, DataManagerModule 1, the action
 * module 2, the network module 3), a page or an element. The methods below are hooks that
 * subclasses override; the base handles nothing.
 */
public class EventTarget {

	/** Handles msg, switching on msg.getType(); true when it was handled. */
	public boolean handleEvent(Request msg, Context ctx) {
		// The base handles nothing, so a message sent to a plain EventTarget is dropped.
		return false;
	}

	/** Sends msg to module number module (0 window, 1 data, 2 action, 3 network), at once, on this thread. */
	public void aSend(int module, Request msg, Context ctx) {
		// The module is looked up on every call, so one registered after startup is still found.
		// When no module has that number, msg is dropped without notice.
		EventTarget target = CoreManager.getInstance().getModule(module);
		// handleEvent's result is ignored, so the sender never learns whether msg was handled.
		if (target != null)
			target.handleEvent(msg, ctx);
	}

	/** The module number of a module; -1 for targets that are not modules. */
	public short getModuleId() {
		return -1;
	}

	public void notifyEvent(String eventId, Object data, int priority) {
	}

	/** Stops the timer this target runs under id. */
	public void stopTimer(int id) {
	}

	/**
	 * Kind of element the screen's text editor or web view is bound to: 100 an input field,
	 * 101 a search box, 103 and 147 web views; 0 for anything else.
	 */
	public int getTargetType() {
		return 0;
	}

	/** The editor's text changed while it is bound to this target. */
	public void sendUpdate(PageUpdate update) {
	}

	/** The editor closed: text is the final text, cursor the selection start (-1 if none). */
	public void commitText(String text, String composing, int cursor) {
	}
}
