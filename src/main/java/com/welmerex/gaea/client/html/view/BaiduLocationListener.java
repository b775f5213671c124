/*
 * Receives a location fix from the Baidu location client, shows it as the map's "my location"
 * marker and then shuts the client down. The first fix after the element's enabled flag is set is
 * also saved as myLocation and, unless the centre is fixed, the map pans to it.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class BaiduLocationListener implements BDLocationListener {

  public BaiduLocationListener(BaiduMapElement gaeaLabel) {
    mapView = gaeaLabel;
  }

  @Override
  public void onReceiveLocation(BDLocation location) {

    // A null fix, or a map element whose map view is gone, is ignored, and the client is then left
    // running.
    if (location == null || mapView.mapView == null) {
      return;
    }

    // The marker's accuracy circle uses the fix radius, while the direction is always 100.
    MyLocationData data = new MyLocationData.Builder()
        .accuracy(location.getRadius())
        .direction(100).latitude(location.getLatitude())
        .longitude(location.getLongitude()).build();

    mapView.baiduMap.setMyLocationData(data);

    // Clearing enabled first means only this fix is saved and centred on; later fixes only move
    // the marker.
    if (mapView.enabled) {
      mapView.enabled = false;
      mapView.myLocation = new Location("");
      mapView.myLocation.setLatitude(data.latitude);
      mapView.myLocation.setLongitude(data.longitude);

      if (!mapView.isCenterFixed()) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(
            new LatLng(location.getLatitude(), location.getLongitude()));

        mapView.baiduMap.animateMapStatus(update);
      }
    }

    // Each handled fix ends the client: the listener is unregistered, the client stopped and the
    // reference set to null.
    mapView.locationClient.unRegisterLocationListener(mapView.searchListener);
    mapView.locationClient.stop();
    mapView.locationClient = null;
  }

  final BaiduMapElement mapView;

};
