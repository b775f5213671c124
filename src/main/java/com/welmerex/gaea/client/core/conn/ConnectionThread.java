package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Thread that runs its own looper and accepts messages once the looper is ready.
 */
class ConnectionThread extends Thread {
   final ConnectManager2 owner;
   private Handler handler;
   private boolean ready;

   public ConnectionThread(ConnectManager2 owner) {
      this.owner = owner;
   }

   public void post(Message message) {
      // A thread that has only just started gets up to a second to make its looper ready.
      for (int i = 0; i < 100 && !this.ready && this.isAlive(); i++) {
         SystemClock.sleep(10);
      }
      // Messages posted after the looper quits are dropped silently.
      if(this.ready && this.handler != null) {
         this.handler.sendMessage(message);
      }

   }

   public void run() {
      try {
         Looper.prepare();
         // The handler must be made after Looper.prepare so it binds to this thread.
         this.handler = new ConnectionHandler(this);
         this.ready = true;
         Looper.loop();
         // Reached only once the looper quits, which stops any further posting.
         this.ready = false;
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }
}
