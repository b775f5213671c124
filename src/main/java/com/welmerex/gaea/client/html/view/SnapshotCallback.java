/*
 * Stores each bitmap that the map's snapshot request delivers in owner.snapshot, replacing any
 * earlier one.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;

class SnapshotCallback extends BaiduMap.SnapshotReadyCallback {

	final BaiduMapElement owner;
	
	SnapshotCallback(BaiduMapElement mapEle) 
	{
		owner=mapEle;
	}
	
	@Override
	public void onSnapshotReady(Bitmap snapshot) 
	{
		this.owner.snapshot=snapshot;
		
	}
}
