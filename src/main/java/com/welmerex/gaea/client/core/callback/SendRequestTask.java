/*
 * Runnable that sends an action request through the alert listener's window with aSend, the value
 * 2 and AppContext.currentActivity as read at run time.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.ActionRequest;

class SendRequestTask implements Runnable {
final AlertClickListener owner;
    final ActionRequest request;

    SendRequestTask(AlertClickListener owner, ActionRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public void run() {
        this.owner.window.aSend((short)2, this.request, AppContext.currentActivity);
    }
}
