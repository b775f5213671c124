package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
import android.util.Log;

class ReturnValueBridge {
	final ExmobiWebView owner;
	
	ReturnValueBridge(ExmobiWebView webview) 
	{
		owner=webview;
	}

	/**
	 * 供JS代码调用的接口。
	 * 
	 * @param funcName
	 *            要调用的函数名
	 * @param callId
	 *            用于返回值同步
	 * @param stringArg0
	 *            函数参数
	 * @param stringArg1
	 *            函数参数
	 * @param stringArg2
	 *            函数参数
	 * @param stringArg3
	 *            函数参数
	 * @param stringArg4
	 *            函数参数
	 * @param stringArg5
	 *            函数参数
	 * @param stringArg6
	 *            函数参数
	 * @return 返回消息
	 */
	@JavascriptInterface
	public String callRetStr(final String funcName, final long callId,
			final String stringArg0, final String stringArg1,
			final String stringArg2, final String stringArg3,
			final String stringArg4, final String stringArg5,
			final String stringArg6) {
		Log.i("webviewtest", "HtmlView----call_retStr called, thread = "
				+ Thread.currentThread().getId());
		ReturnValueHolder rVHolder = new ReturnValueHolder();
		// The holder is registered before posting so the main-thread call can find it by callId.
		owner.pendingCalls.put(callId, rVHolder);
		// 为保证同步性，使用前先加锁。
		synchronized (rVHolder) {
			// 将调用投递到主线程执行。
			owner.webView.post(new CallRunnable(this, callId, funcName, stringArg0,
					stringArg1, stringArg2, stringArg3, stringArg4, stringArg5,
					stringArg6));
			Log.i("webviewtest",
					"HtmlView----call_retStr start wait return value ...");
			// 返回消息还没到前，会等待消息。
			try {
				// Waits at most 2000 ms; on timeout retValue keeps whatever the holder held,
				// possibly null.
				rVHolder.wait(2000);// 2秒未收到返回消息就不等了。
			} catch (Exception e) {
				Log.e("webviewtest",
						"HtmlView----call_retStr wait occur exception " + e);
			} finally {
				// The entry is removed even on timeout or interrupt, so a late result finds no
				// holder.
				owner.pendingCalls.remove(callId);
			}

			Log.i("webviewtest",
					"HtmlView----call_retStr wait finished, value is "
							+ rVHolder.retValue);
		}
		// Called from a JS thread; this blocks it until the main thread answers or time runs out.
		return rVHolder.retValue;
	}
}
