package com.welmerex.gaea.client.html.view;

/**
 * Lays a slide page out again once its bar entry or tab layer has been removed, for example when
 * posted to the UI thread.
 */
class ReloadRunnable implements Runnable {
    final SlidePageView owner;

    ReloadRunnable(SlidePageView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.relayout();
    }
}
