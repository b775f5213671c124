/*
 * Resets the window's view host and moves it into the state for the next setup step. It marks the
 * window as showing the NC view, clears focus and scroll, and requests a repaint. A set showView
 * then goes straight to receiving data. Otherwise, the host enters the app-setup state with
 * nextState set to background or foreground setup, depending on the task's background flag.
 */
package com.welmerex.gaea.client.appmanager;

import android.app.Activity;

import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.view.ExmobiViewHost;

class ShowSetupRunnable implements Runnable
{
    final CoreWindow container;
    final SrvManager engine;
    final boolean showView;
    final Activity activity;
    final AppTask request;

    ShowSetupRunnable(final SrvManager engine, final CoreWindow container, final boolean showView, final Activity activity, final AppTask request) {
        this.engine = engine;
        this.container = container;
        this.showView = showView;
        this.activity = activity;
        this.request = request;
    }

    public void run() {
        ExmobiViewHost viewHost = this.container.viewHost;
        viewHost.reset();
        this.container.viewState = ViewState.ShowNcView;
        viewHost.focusIndex = -99999;
        viewHost.scrolled = false;
        viewHost.needRepaint = true;
        // showView takes priority over background, and in that case nextState is left as it was.
        if (this.showView) {
            viewHost.changeState(0, 0, ConnectState.RevcData, this.activity);
        } else if (this.request.background) {
        	viewHost.nextState = ViewState.BGappSetup;
            viewHost.changeState(0, 0, ConnectState.SetupApp, this.activity);
        } else {
            viewHost.nextState = ViewState.showSetupApp;
            viewHost.changeState(0, 0, ConnectState.SetupApp, this.activity);
        }

    }
}
