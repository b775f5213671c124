package com.welmerex.gaea.client.core.event;

/**
 * A step of the host activity's life that the view manager passes on.
 */
public enum LifecycleEvent {
	/**
	 * Only the creation step is passed on.
	 */
	onCreate
}
