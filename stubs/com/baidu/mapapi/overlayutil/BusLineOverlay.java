package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.busline.BusLineResult;

/**
 * Stand-in for the Baidu map SDK's BusLineOverlay, which no package registry serves: shows a bus
 * line as a line with a marker at either end.
 */
public class BusLineOverlay extends LineOverlay {

	public BusLineOverlay(BaiduMap map) {
		super(map, 0xFFC0392B);
	}

	public void setData(BusLineResult line) {
		setSteps(line == null ? null : line.getSteps());
	}
}
