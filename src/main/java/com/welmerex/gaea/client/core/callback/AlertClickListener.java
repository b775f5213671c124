/*
 * Click handler for an alert's confirm button: it drops the dialog from the window's dialog list
 * and, when the alert has an OK URL, sends it with the alert's extra data as an action request.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

class AlertClickListener implements View.OnClickListener {
   final CoreWindow window;
   final ConfirmDialog dialog;
   final AlertMessage alert;

   AlertClickListener(CoreWindow window, ConfirmDialog dialog, AlertMessage alert) {
      this.window = window;
      this.dialog = dialog;
      this.alert = alert;
   }

   public void onClick(View view) {
      // The dialog leaves window.dialogs before any request, so it is removed even when no URL is
      // set.
      this.window.dialogs.remove(this.dialog);
      if(this.alert.okUrl != null && this.alert.okUrl.length() > 0) {
         ActionRequest request = new ActionRequest();
         request.url = this.alert.okUrl;
         request.params = this.alert.extraData;
         // Sending is posted to ViewUtils.handler rather than done inline; SendRequestTask later
         // calls window.aSend with the value 2.
         ViewUtils.handler.post(new SendRequestTask(this, request));
      }

   }
}
