/*
 * Reports the end of a background script request. When an activity is current, it hides the
 * progress indicator and calls the manager's success function, or the error function only if no
 * success function is set. With no current activity nothing is called.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.js.RhinoHelper;
import com.welmerex.gaea.client.util.ViewUtils;

class ScriptCallbackTask implements Runnable {
    final ScriptLoadThread loadThread;

    ScriptCallbackTask(ScriptLoadThread scriptLoadThread) {
        this.loadThread = scriptLoadThread;
    }

    @Override
    public void run() {
        if (AppContext.getCurrentActivity() != null) {
            ViewUtils.hideProgress();
            if (this.loadThread.manager.successFunction != null) {
                RhinoHelper.call(this.loadThread.manager.successFunction);
            } else if (this.loadThread.manager.errorFunction != null) {
                RhinoHelper.call(this.loadThread.manager.errorFunction);
            }
        }
    }
}
