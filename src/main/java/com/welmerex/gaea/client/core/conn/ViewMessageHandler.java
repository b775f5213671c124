/*
 * Handler that quits its looper on what 1 and, on what 2, releases the HtmlElement carried in obj,
 * so the release runs on the handler's own thread.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.html.view.HtmlElement;

class ViewMessageHandler extends Handler {
   final ConnectionOwner owner;

   ViewMessageHandler(ConnectionOwner owner) {
      this.owner = owner;
   }

   public void handleMessage(Message message) {
      HtmlElement element;
      if(1 == message.what) {
         Looper.myLooper().quit();
      } else if(2 == message.what) {
         // A failing release is printed and swallowed so the looper keeps running; an obj that is
         // not an HtmlElement fails the cast and is caught the same way.
         try {
            if(message.obj != null) {
               element = (HtmlElement)message.obj;
               element.release();
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      } else {
         super.handleMessage(message);
      }
   }
}
