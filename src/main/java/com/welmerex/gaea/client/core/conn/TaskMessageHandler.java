/*
 * Handler for the request-sender thread: what 1 quits the thread's looper, what 2 processes the
 * RequestInfo carried in obj with the owning manager's context, and any other code goes to the
 * base Handler.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.appmanager.RequestInfo;

class TaskMessageHandler extends Handler {
   final RequestSender sender;

   TaskMessageHandler(RequestSender sender) {
      this.sender = sender;
   }

   public void handleMessage(Message message) {
      if(1 == message.what) {
         // Looper.myLooper() is the looper of the thread running this handler, so quitting ends
         // that thread's message loop.
         Looper.myLooper().quit();
      } else if(2 == message.what) {
         try {
            if(message.obj != null) {
               RequestInfo info = (RequestInfo)message.obj;
               // Cancelled entries are dropped without processing; any Throwable from process is
               // printed and swallowed so the looper keeps running.
               if(info != null && !info.cancelled) {
                  info.process(this.sender.owner.context);
               }
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      } else {
         super.handleMessage(message);
      }
   }
}
