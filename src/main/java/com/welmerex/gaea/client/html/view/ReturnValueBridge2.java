/*
 * Lets JavaScript make a call that returns a value although the work must run on the WebView's
 * thread. The caller registers a ReturnValueHolder under the call id in the owner's syncLocks,
 * posts a MethodCallTask and waits on the holder for up to two seconds before returning its value.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
import android.util.Log;

class ReturnValueBridge2 {
  ReturnValueBridge2(HtmlView htmlView) {
	  owner = htmlView;
  }

  @JavascriptInterface
  public String callRetStr(String s, long id, String style, String widget,
      String canvasId, String callerId, String encodingEngine, String p6,
      String p7) {
    Log.i("webviewtest",
        (new StringBuilder())
            .append("HtmlView----call_retStr called, thread = ")
            .append(Thread.currentThread().getId()).toString());
    ReturnValueHolder holder = new ReturnValueHolder();

    // The holder is registered before the task is posted, so the task can find it by id.
    owner.syncLocks.put(id, holder);
    synchronized (holder) {
      // The task is posted while the holder's monitor is held, so code that locks the holder
      // cannot notify it until wait releases the monitor.
      owner.webView.post(new MethodCallTask(this, id, s, style, widget, canvasId, callerId,
          encodingEngine, p6, p7));

      Log.i("webviewtest", "HtmlView----call_retStr start wait return value ...");
      try {
        // wait runs for at most 2000 ms; called on the UI thread it would block the posted task,
        // so it must run on the JavaScript bridge thread.
        holder.wait(2000L);
      } catch (Exception e) {
        Log.e("webviewtest", (new StringBuilder()).append(
            "HtmlView----call_retStr wait occur exception ").append(e)
            .toString());
      } finally {
        owner.syncLocks.remove(Long.valueOf(id));
      }

      Log.i("webviewtest", (new StringBuilder()).append(
          "HtmlView----call_retStr wait finished, value is ").append(
          holder.retValue).toString());
    }

    // If no value arrived in time, this returns the holder's default empty string.
    return holder.retValue;
  }

  final HtmlView owner;
}
