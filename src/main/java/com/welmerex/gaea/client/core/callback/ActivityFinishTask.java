/*
 * Runnable that sets a desktop activity busy, but only when the app-wide current activity is a
 * GaeaAndroid, GaodeMapActivity or GMapActivity that is not finishing.
 */
package com.welmerex.gaea.client.core.callback;

import android.app.Activity;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

class ActivityFinishTask implements Runnable {
   final CoreWindow window;
   final Activity activity;

   ActivityFinishTask(CoreWindow window, Activity activity) {
      this.window = window;
      this.activity = activity;
   }

   public void run() {
      // The test reads the shared AppContext.currentActivity, not the stored activity; a null,
      // finishing or other kind of current activity makes run() do nothing.
      if(AppContext.currentActivity instanceof GaeaAndroid && !((GaeaAndroid)AppContext.currentActivity).isFinishing() || AppContext.currentActivity instanceof GaodeMapActivity && !((GaodeMapActivity)AppContext.currentActivity).isFinishing() || AppContext.currentActivity instanceof GMapActivity && !((GMapActivity)AppContext.currentActivity).isFinishing()) {
         // Only the phone and pad desktop activities get setBusy(true); any other stored activity
         // is left as is.
         if(this.activity instanceof DeskTopActivity) {
           ((DeskTopActivity) this.activity).setBusy(true);
         } else if(this.activity instanceof DeskTopPadActivity) {
            ((DeskTopPadActivity)this.activity).setBusy(true);
         }
      }

   }
}
