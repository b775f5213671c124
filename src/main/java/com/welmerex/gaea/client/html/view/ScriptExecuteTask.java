package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * Runs script text that HtmlView's web page handed over in the page's script engine, on the
 * thread that runs this task (the main one). Nothing runs when the page has no engine.
 */
class ScriptExecuteTask implements Runnable {

	final JsBridge owner;
	final JScript script;
	final String text;

	ScriptExecuteTask(JsBridge owner, JScript script, String text) {
		this.owner = owner;
		this.script = script;
		this.text = text;
	}

	@Override
	public void run() {
		if (script != null) {
			script.parseScript(text, false);
		}
	}
}
