/*
 * Animates the owner's map so that owner.centerPoint becomes its centre; any exception raised
 * while doing so is caught and ignored.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * 地图以动画方式调整中心位置的回调
 */
class MapCenterAnimator implements Runnable 
{
	final BaiduMapElement owner;
	MapCenterAnimator(BaiduMapElement mapEle) 
	{
		owner = mapEle;
	}
	
	@Override
	public void run()
	{
		try
		{
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(owner.centerPoint);
			owner.baiduMap.animateMapStatus(statusUpdate);
		}
		catch(Exception e)
		{
		}
	}
}
