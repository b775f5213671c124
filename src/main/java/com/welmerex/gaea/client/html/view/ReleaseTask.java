package com.welmerex.gaea.client.html.view;

/**
 * Takes a released map element off its map: stops the location client and clears the map, whose
 * marker images the element has recycled.
 */
class ReleaseTask implements Runnable {

	final BaiduMapElement owner;

	ReleaseTask(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void run() {
		if (owner.locationClient != null) {
			// The listener is taken off before stop, so the released element gets no further
			// locations.
			owner.locationClient.unRegisterLocationListener(owner.searchListener);
			owner.locationClient.stop();
			owner.locationClient = null;
		}
		if (owner.baiduMap != null) {
			owner.baiduMap.clear();
		}
	}
}
