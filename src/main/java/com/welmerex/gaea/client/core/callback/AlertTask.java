/*
 * Runnable that captures all parts of an alert and, when run, builds an AlertMessage from them and
 * hands it to CoreManager. Nothing is shown at construction; the alert goes out only when run() is
 * called.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.js.JsCallBack;

class AlertTask implements Runnable {
   final CoreWindow window;
   final DialogType dialogType;
   final String title;
   final String message;
   final String okUrl;
   final String cancelUrl;
   final JsCallBack callback;
   final boolean cancelable;
   final String extraData;
   final Context context;

   AlertTask(CoreWindow window, DialogType dialogType, String title, String message, String okUrl, String cancelUrl, JsCallBack callback, boolean cancelable, String extraData, Context context) {
      this.window = window;
      this.dialogType = dialogType;
      this.title = title;
      this.message = message;
      this.okUrl = okUrl;
      this.cancelUrl = cancelUrl;
      this.callback = callback;
      this.cancelable = cancelable;
      this.extraData = extraData;
      this.context = context;
   }

   public void run() {
      // The AlertMessage constructor takes six of the values; cancelable and extraData are set as
      // fields afterwards.
      AlertMessage alert = new AlertMessage(this.dialogType, this.title, this.message, this.okUrl, this.cancelUrl, this.callback);
      alert.cancelable = this.cancelable;
      alert.extraData = this.extraData;
      // The alert goes out through the CoreManager singleton with window id 0 and the captured
      // context; the stored window is not used for sending.
      CoreManager.getInstance().sendAlert((short)0, alert, this.context);
   }
}
