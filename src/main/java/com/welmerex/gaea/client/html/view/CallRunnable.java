package com.welmerex.gaea.client.html.view;

/**
 * One call of ExmobiWebView's web page to a function of the page's script (NativeBridge.callRetStr),
 * with its id and seven string arguments; posted to the main thread, where the script runs.
 */
class CallRunnable implements Runnable {

	final ReturnValueBridge owner;
	/**
	 * The id travels with the call, so the answer can be matched to its own call.
	 */
	final long callId;
	final String method;
	final String arg0;
	final String arg1;
	final String arg2;
	final String arg3;
	final String arg4;
	final String arg5;
	final String arg6;

	CallRunnable(ReturnValueBridge owner, long callId, String method, String arg0, String arg1,
			String arg2, String arg3, String arg4, String arg5, String arg6) {
		this.owner = owner;
		this.callId = callId;
		this.method = method;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
		this.arg5 = arg5;
		this.arg6 = arg6;
	}

	@Override
	public void run() {
		// Runs on the main thread; all seven arguments are passed, whether or not the function
		// takes them.
		owner.owner.callJsOnUiThread(callId, method, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}
}
