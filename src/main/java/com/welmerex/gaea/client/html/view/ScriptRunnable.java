package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * Runs script text that a web page (HtmlView's or ExmobiWebView's) handed over in the page's script engine, on the
 * thread that runs this task (the main one). Nothing runs when the page has no engine.
 */
class ScriptRunnable implements Runnable {

	// the bridge that took the text over
	final Object owner;
	final JScript script;
	final String text;

	ScriptRunnable(Object owner, JScript script, String text) {
		this.owner = owner;
		this.script = script;
		this.text = text;
	}

	@Override
	public void run() {
		// The engine is fixed when the task is made. The text runs in that engine when the task
		// runs.
		if (script != null) {
			script.parseScript(text, false);
		}
	}
}
