package com.welmerex.gaea.client.html.view;

/**
 * A view with work it puts off to a later turn of a thread's loop (posted as a CallPostTask).
 */
interface DeferredView {
	/**
	 * Called later on the thread the task was posted to, not by the poster.
	 */
	void runDeferred();
}
