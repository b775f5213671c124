/*
 * Dialog cancel listener holding a PageStack; cancelling the dialog triggers no action in
 * onCancel.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.DialogInterface;

class StackCancelListener implements DialogInterface.OnCancelListener {
   final PageStack stack;

   StackCancelListener(PageStack stack) {
      this.stack = stack;
   }

   public void onCancel(DialogInterface dialog) {
   }
}
