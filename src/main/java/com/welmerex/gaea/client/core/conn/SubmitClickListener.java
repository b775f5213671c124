/*
 * Click handler that sends the held form's URL as an action request through CoreManager, with the
 * value 2 and the holder's context; no params are attached.
 */
package com.welmerex.gaea.client.core.conn;

import android.view.View;

import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.event.CoreManager;

class SubmitClickListener implements View.OnClickListener {
   final SubmitInfo holder;

   SubmitClickListener(SubmitInfo holder) {
      this.holder = holder;
   }

   public void onClick(View view) {
      // An empty URL sends nothing; form.url must be non-null because length() is called on it
      // directly.
      if(this.holder.form.url.length() > 0) {
         ActionRequest request = new ActionRequest();
         request.url = this.holder.form.url;
         CoreManager.getInstance().sendRequest((short)2, request, this.holder.context);
      }

   }
}
