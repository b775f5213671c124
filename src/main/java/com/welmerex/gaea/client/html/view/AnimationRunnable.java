package com.welmerex.gaea.client.html.view;

/**
 * Runs the repaint loop of a form's page drag on its own thread, until the form stops animating.
 */
class AnimationRunnable implements Runnable {
	final FormView form;

	/**
	 * Holds the form whose animation loop the thread runs.
	 */
	AnimationRunnable(FormView form) {
		this.form = form;
	}

	@Override
	public void run() {
		// Returns only when the form's loop ends, and the thread ends with it.
		form.animationLoop();
	}
}
