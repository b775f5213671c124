/*
 * Runnable that asks the element in a repaint request to repaint itself; the held window is not
 * used.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.core.message.RepaintRequest;

class RepaintTask implements Runnable {
   final CoreWindow window;
   final RepaintRequest request;

   RepaintTask(CoreWindow window, RepaintRequest request) {
      this.window = window;
      this.request = request;
   }

   public void run() {
      // request.element must be non-null when the task runs.
      this.request.element.requestRepaint();
   }
}
