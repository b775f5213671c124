package com.welmerex.gaea.client.html.view;

/**
 * Reloads the photos of the owner's album view, for example when posted to the UI thread.
 */
class ReloadRunnable implements Runnable {
    final MapPoiSearchListener owner;

    ReloadRunnable(MapPoiSearchListener paramMapPoiSearchListener) {
        owner = paramMapPoiSearchListener;
    }

    @Override
    public void run() {
        this.owner.owner.loadPhotos();
    }
}
