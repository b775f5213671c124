/*
 * Click handler for a confirm dialog's button that sends the dialog's url and params through the
 * window as an action request.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

class ButtonClickListener implements View.OnClickListener {
   final CoreWindow window;
   final ConfirmDialog dialog;

   ButtonClickListener(CoreWindow window, ConfirmDialog dialog) {
      this.window = window;
      this.dialog = dialog;
   }

   public void onClick(View view) {
      // A null or empty url sends nothing; unlike the alert listener, the dialog is not removed
      // from the window and aSend runs inline instead of being posted.
      if(this.dialog.url != null && this.dialog.url.length() > 0) {
         ActionRequest request = new ActionRequest();
         request.url = this.dialog.url;
         request.params = this.dialog.params;
         this.window.aSend((short) 2, request, AppContext.currentActivity);
      }

   }
}
