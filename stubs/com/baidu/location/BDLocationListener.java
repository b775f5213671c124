package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener, which no package registry serves:
 * receives the fixes of a LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
