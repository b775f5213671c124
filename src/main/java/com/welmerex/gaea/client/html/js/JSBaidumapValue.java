/*
 * Exposes a Baidu map element to Rhino scripts as the JavaScript class JSBaidumapValue, using
 * Rhino's naming convention: each jsFunction_ method becomes a script method and each
 * jsGet_/jsSet_ pair becomes a property. setView must run first, because it stores the
 * BaiduMapElement that every other member reads or changes. Marks, lines and polygons all go into
 * that element's one points list. Lines and polygons are told apart there only by the group key
 * stamped on their points. Geocoding, search and routing calls only queue or start work on the
 * element and return nothing; the script callbacks for them are also stored on the element.
 * Arguments arrive either as plain strings read through JSUtil or as script objects turned into
 * JSON text and read with org.json.
 */
package com.welmerex.gaea.client.html.js;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.html.view.HtmlElement;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * @Description: 百度地图支持的JS
 */
public class JSBaidumapValue extends JSCtrlValue {

    private static final long serialVersionUID = -5828312276633694878L;
    /**
     * The element this wrapper drives. It stays null until setView runs, and every script-visible
     * member dereferences it without a check, so a call made before setView fails with a
     * NullPointerException.
     */
    private BaiduMapElement gmapView;

    @Override
    public String getClassName() {
        return "JSBaidumapValue";
    }

    public String jsGet_objName() {
        return "baidumap";
    }

    /**
     * 设置地图类型
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_setMaptype(Object[] args) {
        // Only a missing first argument gives false. Any other string is accepted: a
        // case-insensitive "satellite" chooses satellite mode, and everything else, such as
        // "hybrid", chooses normal.
        boolean result = true;
        String s = JSUtil.getParamString(args, 0);
        if (s == null) {
            result = false;
        }
        else {
            boolean b = false;
            if (s.equalsIgnoreCase("satellite")) {
                b = true;
            }
            // The element is touched only when the mode actually changes, so setting the current
            // type again does nothing.
            if (b != gmapView.satellite) {
                gmapView.setSatelliteMode(b);
            }
        }
        return result;
    }

    /**
     * 设置地图缩放级别
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_setZoom(Object[] args) {
        boolean result = false;
        // The integer level is widened to float for zoomTo, so 15 becomes 15.0f. False comes back
        // both for a non-integer argument and while the element has no baiduMap, and in either
        // case the map is left unchanged.
        Integer scale = JSUtil.getParamInteger(args, 0);
        if (scale != null) {
            if (gmapView.baiduMap != null) {
                float level = scale.floatValue();
                MapStatusUpdate mapstatus = MapStatusUpdateFactory.zoomTo(level);
                gmapView.baiduMap.setMapStatus(mapstatus);
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取当前地图缩放级别
     * 
     * @return
     */
    public Object jsGet_zoom() {
        // Before the map has been created, baiduMap is null and this returns null.
        if (gmapView.baiduMap == null) {
            return null;
        }
        // The float zoom is boxed, so the Object return type can also carry the null case above.
        return gmapView.baiduMap.getMapStatus().zoom;
    }

    /**
     * 设置中心点
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_setCenter(Object[] args) {
        boolean result = false;
        String lat = JSUtil.getParamString(args, 0);
        String lon = JSUtil.getParamString(args, 1);
        if (lat != null && lon != null) {
            try {
                // Both strings are parsed before setCenter, which takes longitude first. A value
                // such as "abc" throws here, and the method returns false without moving the map.
                double slat = Double.parseDouble(lat);
                double slon = Double.parseDouble(lon);
                gmapView.setCenter(slon, slat);
            }
            catch (NumberFormatException ex) {
                return result;
            }
        }
        return true;
    }

    /**
     * 添加线
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_addLine(Object[] args) {
        boolean result = false;
        try {
            // The first argument must be a script array of JSMapMark objects. A wrong type, a
            // missing argument or any other exception is swallowed below and turns into false.
            NativeArray linets = (NativeArray) args[0];
            String callbackMethod = JSUtil.getParamString(args, 1);
            String color = JSUtil.getParamString(args, 2);
            // Without a group name, the points go into the default group "-1", so repeated unnamed
            // calls share that one key.
            if (callbackMethod == null || callbackMethod.length() <= 0) {
                callbackMethod = "-1";
            }

            // Old points with the same key are removed first, so calling again with that key
            // replaces the line instead of adding a second one. If a later step throws, the old
            // points are already gone and any points appended so far stay in the list.
            gmapView.removePointsByKey(callbackMethod);

            for (int i = 0; i < linets.getLength(); i++) {
                ScriptableObject linet = (ScriptableObject) linets.get(i);
                JSMapMark jsgmapInfo = (JSMapMark) linet;
                MapMarkInfo gmapInfo = jsgmapInfo.getGmapInfo();
                // The stamped group is the same key that removePointsByKey receives, so clearLine
                // with this key later finds these points.
                gmapInfo.group = callbackMethod;
                gmapView.points.add(gmapInfo);
            }

            gmapView.addPolylineGroup(callbackMethod, color);
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * 添加面
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_addPolygon(Object[] args) {
        boolean result = false;
        try {
            NativeArray linets = (NativeArray) args[0];
            String callbackMethod = JSUtil.getParamString(args, 1);
            String color = JSUtil.getParamString(args, 2);
            if (callbackMethod == null || callbackMethod.length() <= 0) {
                callbackMethod = "-1";
            }

            // Same remove, stamp and append steps as addLine; only the final addPolygonGroup call
            // differs.
            gmapView.removePointsByKey(callbackMethod);

            for (int i = 0; i < linets.getLength(); i++) {
                ScriptableObject linet = (ScriptableObject) linets.get(i);
                JSMapMark jsgmapInfo = (JSMapMark) linet;
                MapMarkInfo gmapInfo = jsgmapInfo.getGmapInfo();
                gmapInfo.group = callbackMethod;
                gmapView.points.add(gmapInfo);
            }

            gmapView.addPolygonGroup(callbackMethod, color);
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除线
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_clearLine(Object[] args) {
        boolean result = false;
        String callbackMethod = JSUtil.getParamString(args, 0);
        // An empty or missing key returns false, so the default "-1" group from addLine can only
        // be cleared by passing "-1" itself.
        if (callbackMethod != null && callbackMethod.length() > 0) {
            gmapView.removePointsByKey(callbackMethod);
            result = true;
        }
        return result;
    }

    /**
     * 删除面
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_clearPolygon(Object[] args) {
        boolean result = false;
        String callbackMethod = JSUtil.getParamString(args, 0);
        // Identical to clearLine: both hand the key to removePointsByKey.
        if (callbackMethod != null && callbackMethod.length() > 0) {
            gmapView.removePointsByKey(callbackMethod);
            result = true;
        }
        return result;
    }

    /**
     * 清除所有mark
     * 
     * @return
     */
    public boolean jsFunction_clearMarks() {
        gmapView.clearPoints();
        return true;
    }

    /**
     * 添加mark数组
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_addMarks(Object[] args) {
        boolean result = false;
        try {
            // All marks are appended first and the overlays are redrawn once at the end. If an
            // element is not a JSMapMark, the loop stops with the earlier marks already appended,
            // and the method returns false without redrawing.
            NativeArray mis = (NativeArray) args[0];
            for (int i = 0; i < mis.getLength(); i++) {
                JSMapMark mi = (JSMapMark) mis.get(i);
                gmapView.points.add(mi.getGmapInfo());
            }
            gmapView.refreshOverlays();
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * 添加mark
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_addMark(Object[] args) {
        boolean result = false;
        // Exactly one argument is required, and any other count returns false. Unlike addMarks,
        // this goes through addPoint rather than appending to points directly.
        if (args.length == 1) {
            try {
                JSMapMark mi = (JSMapMark) args[0];
                gmapView.addPoint(mi.getGmapInfo());
                result = true;
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 根据mark的id更新mark信息
     * 
     * @param args
     * @return
     */

    public boolean jsFunction_updateMark(Object[] args) {
        boolean result = false;
        if (args.length == 2) {
            try {
                String miid = JSUtil.getParamString(args, 0);
                JSMapMark mi = (JSMapMark) args[1];

                boolean isFind = false;
                // The first mark whose markId equals the given id is replaced. Removing from the
                // list during iteration works only because the loop breaks at once, before the
                // iterator is advanced again.
                for (Iterator<MapMarkInfo> iterator = gmapView.points.iterator(); iterator
                        .hasNext();) {
                    MapMarkInfo gmapInfo = iterator.next();
                    if (gmapInfo.markId.equals(miid)) {
                        gmapView.points.remove(gmapInfo);
                        gmapView.addPoint(mi.getGmapInfo());
                        isFind = true;
                        break;
                    }
                }

                // The redraw happens only when a mark was replaced; an unknown id leaves the map
                // as it is.
                if (isFind) {
                    gmapView.refreshOverlays();
                }
                // 未找到对应mark时同样返回true
                result = true;
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 根据id删除mark
     * 
     * @param args
     * @return
     */
    public boolean jsFunction_clearMark(Object[] args) {
        boolean result = false;
        // Removal here goes by tag through removePointsByTag, not by the group key used for lines
        // and polygons. Any non-null id, even an empty one, returns true.
        String miid = JSUtil.getParamString(args, 0);
        if (miid != null) {
            gmapView.removePointsByTag(miid);
            result = true;
        }
        return result;
    }

    /**
     * 获取当前选中的mark，没有时返回null
     * 
     * @return
     */
    public JSMapMark jsFunction_getSelectedMark() {
        MapMarkInfo selectedMark = gmapView.getSelectedPoint();
        if (selectedMark != null) {
            // A fresh wrapper is built on every call, so two reads give two distinct script
            // objects over the same MapMarkInfo.
            JSMapMark result = new JSMapMark();
            result.setMarkInfo(selectedMark);
            return result;
        }
        return null;
    }

    /**
     * 刷新地图上的mark
     */
    public void jsFunction_refresh() {
        gmapView.refreshOverlays();
    }

    /**
     * 删除所有线
     * 
     * @return
     */
    public boolean jsFunction_clearLines() {
        // clearLines and clearPolygons make this same call, so they have the same effect.
        gmapView.removeNamedPoints();
        return true;
    }

    /**
     * 删除所有面
     * 
     * @return
     */
    public boolean jsFunction_clearPolygons() {
        gmapView.removeNamedPoints();
        return true;
    }

    /**
     * 地理位置转经纬度
     * 
     * @param args
     */
    public void jsFunction_getGeoResult(Object[] args) {
        String action = JSUtil.getParamString(args, 0);
        String searchKey = JSUtil.getParamString(args, 1);

        // Both strings must be present; otherwise the request is dropped without notice and
        // nothing is queued.
        if (null != searchKey && null != action) {
            gmapView.queueGeoSearch(action, searchKey);
        }

    }

    /**
     * 当geo编码完成的时候，触发该回调函数
     * 
     * @return
     */
    public Function jsGet_onGetGeoResult() {
        // The script property onGetGeoResult is stored in the element's polyline callback slot,
        // and its getter and setter must keep using that same slot.
        return gmapView.getPolylineCallback();
    }

    public void jsSet_onGetGeoResult(Function callback) {
        gmapView.setPolylineCallback(callback);
    }

    /**
     * 当渲染地图的时候，触发该回调函数
     * 
     * @return
     */
    public Function jsGet_onAddMarkResult() {
        // onAddMarkResult is read and written through the element's polygon callback slot.
        return gmapView.getPolygonCallback();
    }

    public void jsSet_onAddMarkResult(Function callback) {
        gmapView.setPolygonCallback(callback);
    }

    /**
     * 指定经纬度找到location
     * 
     * @param args
     */
    public void jsFunction_getAddrResult(Object[] args) {
        String action = JSUtil.getParamString(args, 0);
        String searchKey = JSUtil.getParamString(args, 1);

        if (null != searchKey && null != action) {
            // Same guard as getGeoResult, but the pair goes to the address search queue.
            gmapView.queueAddrSearch(action, searchKey);
        }
    }

    /**
     * 返回元素id
     * 
     * @return
     */
    public String jsGet_id() {
        // The script-visible id comes from getName, while the name property below comes from
        // getElementId.
        return gmapView.getName();
    }

    /**
     * 获取地图的style属性
     * 
     * @return
     */
    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

    /**
     * 返回当前中心是否为固定位置
     * 
     * @return
     */
    public boolean jsGet_issetcenter() {
        return gmapView.isCenterFixed();
    }

    /**
     * 获取中心点的纬度
     * 
     * @return
     */
    public double jsGet_centerlatitude() {
        return gmapView.centerLatitude;
    }

    /**
     * 返回中心点的经度
     * 
     * @return
     */
    public double jsGet_centerlongitude() {
        return gmapView.centerLongitude;
    }

    /**
     * 返回所有mark
     * 
     * @return
     */
    public Object jsGet_locations() {
        // The array is a fresh snapshot, so adding or removing array entries in script leaves the
        // element's points list unchanged.
        return translateToJsCtrlArray(gmapView.points);
    }

    /**
     * 如果当前地图类型为卫星，返回satellite
     * 
     * @return
     */
    public String jsGet_maptype() {
        // Any mode other than satellite is reported as "normal".
        return gmapView.satellite ? "satellite" : "normal";
    }

    /**
     * 返回元素的名称
     * 
     * @return
     */
    public String jsGet_name() {
        return gmapView.getElementId();
    }

    /**
     * 当编码完成的时候，去触发该回调函数
     * 
     * @return
     */
    public Function jsGet_onGetAddrResult() {
        return gmapView.getMarkerCallback();
    }

    public void jsSet_onGetAddrResult(Function callback) {
        gmapView.setMarkerCallback(callback);
    }

    public Object translateToJsCtrlArray(List linets) {
        // Every element of the raw list must be a MapMarkInfo, or a ClassCastException is thrown.
        // Each element is wrapped in a JSGmapInfo, not a JSMapMark, and list order is kept; an
        // empty list gives an empty array.
        Object[] objs = new Object[linets.size()];
        for (int i = 0; i < linets.size(); i++) {
            MapMarkInfo gmapinfo = (MapMarkInfo) linets.get(i);
            JSGmapInfo jsinfo = new JSGmapInfo();
            jsinfo.setGmapInfo(gmapinfo);
            objs[i] = jsinfo;
        }
        return new NativeArray(objs);
    }

    @Override
    public void setView(HtmlElement e) {
        // The cast binds this wrapper to a BaiduMapElement only. Any other element throws a
        // ClassCastException after super.setView has already run.
        super.setView(e);
        gmapView = (BaiduMapElement) e;
    }

    /**
     * 搜索回调
     * 
     * @return
     */
    public Function jsGet_onAddGeoMarkResult() {
        return gmapView.getSearchCallback();
    }

    public void jsSet_onAddGeoMarkResult(Function callback) {
        gmapView.setSearchCallback(callback);
    }

    /**
     * 经纬度转地理位置
     * 
     * @param args
     */
    public void jsFunction_reverseGeocode(Object[] args) {
        // Latitude comes first in the arguments, and both values are handed on as raw strings
        // without a numeric check.
        String lat = JSUtil.getParamString(args, 0);
        String lon = JSUtil.getParamString(args, 1);
        if (lon != null && lon.length() > 0 && lat != null && lat.length() > 0) {
            // Both must be non-empty, or nothing happens.
            gmapView.reverseGeocode(lat, lon);
        }
    }

    /**
     * 当编码完成的时候，去触发该回调函数
     * 
     * @return
     */
    public Function jsGet_onReverseGeocode() {
        // onReverseGeocode is stored in the element's route callback slot.
        return gmapView.getRouteCallback();
    }

    public void jsSet_onReverseGeocode(Function callback) {
        gmapView.setRouteCallback(callback);
    }

    /**
     * 地理位置转经纬度位置
     * 
     * @param args
     */

    public void jsFunction_addGeoMarkByName(Object[] args) {
        String name = JSUtil.getParamString(args, 0);
        String city = JSUtil.getParamString(args, 1);
        // Both name and city are required, and the request is queued on the element rather than
        // run here.
        if (name != null && city != null) {
            gmapView.queueAddGeoMark(name, city);
        }
    }

    /**
     * 在指定城市搜索地点
     * 
     * @param args
     */
    public void jsFunction_addMarksByName(Object[] args) {
        String name = JSUtil.getParamString(args, 0);
        String city = JSUtil.getParamString(args, 1);
        if (name != null && city != null) {
            // Same guard as addGeoMarkByName, but the request goes to the add-mark-by-name queue
            // instead.
            gmapView.queueAddMarkByName(name, city);
        }
    }

    /**
     * 获取当前位置纬度
     */
    public String jsFunction_getCurrentLatitude() {
        String latitude = "";
        // Without a known location, this returns the empty string rather than null. The pattern
        // keeps at most six decimals and drops trailing zeros, so 39.9 gives "39.9" and
        // 116.4039751 gives "116.403975".
        if (gmapView.myLocation != null) {
            latitude = new DecimalFormat("#.######").format(gmapView.myLocation.getLatitude());
        }
        return latitude;
    }

    /**
     * 获取当前位置经度
     */
    public String jsFunction_getCurrentLongitude() {
        String longitude = "";
        if (gmapView.myLocation != null) {
            longitude = new DecimalFormat("#.######").format(gmapView.myLocation.getLongitude());
        }
        return longitude;
    }

    /**
     * 获取两点的距离
     */
    public double jsFunction_getDistance(Object[] args) {
        double dis = 0.0;
        // Each argument is a script object turned into JSON text, and both need latitude and
        // longitude keys. Empty input or any missing key returns 0.0, which a caller cannot tell
        // apart from the result for two equal points.
        String objT = RhinoHelper.jsonToString(args[0]);
        String objF = RhinoHelper.jsonToString(args[1]);
        if (objT != null && objT.length() > 0 && objF != null && objF.length() > 0) {
            String latT = "";
            String lonT = "";
            String latF = "";
            String lonF = "";
            try {
                JSONObject json1 = new JSONObject(objT);
                JSONObject json2 = new JSONObject(objF);

                latT = json1.getString("latitude");
                lonT = json1.getString("longitude");
                latF = json2.getString("latitude");
                lonF = json2.getString("longitude");
            }
            catch (JSONException e) {
                e.printStackTrace();
                return dis;
            }

            // The four values are passed on as strings, latitude before longitude, first for the
            // first argument's point and then for the second's.
            dis = gmapView.measureDistance(latT, lonT, latF, lonF);
        }

        return dis;
    }

    /**
     * 坐标转换
     */
    public Object jsFunction_coordinateConverter(Object[] args) {
        String result = "";
        NativeJson r = null;
        // Unparsable JSON returns null. The keys are read in the order type, latitude, longitude,
        // and a missing key stops the reads there, yet convertCoordinate still runs. For example,
        // with no latitude key, both lat and lon stay empty.
        String json1 = RhinoHelper.jsonToString(args[0]);

        String type = "";
        String lat = "";
        String lon = "";
        if (json1 != null && json1.length() > 0) {
            JSONObject json2;
            try {
                json2 = new JSONObject(json1);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return r;
            }
            try {
                type = json2.getString("type");
                lat = json2.getString("latitude");
                lon = json2.getString("longitude");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // The converter's result is turned into a string and rewrapped as a NativeJson for the
            // script. Empty input skips this step and returns null.
            result = gmapView.convertCoordinate(lat, lon, type).toString();
            r = new NativeJson(result.toString());
        }

        return r;
    }

    /**
     * 清除周边poi搜索结果
     */
    public void jsFunction_clearPoiSearchNearby() {
        // Each clear method passes one mode constant to removeOverlay. This one uses MODE_POI_ALT,
        // while the in-city clear below uses MODE_POI.
        gmapView.removeOverlay(BaiduMapElement.MODE_POI_ALT);
    }

    /**
     * 清除城市内poi搜索结果
     */
    public void jsFunction_clearPoiSearchInCity() {
        gmapView.removeOverlay(BaiduMapElement.MODE_POI);
    }

    /**
     * 清除公交线路搜索结果
     */
    public void jsFunction_clearBusLineSearch() {
        gmapView.removeOverlay(BaiduMapElement.MODE_BUS);
    }

    /**
     * 清除驾车路线
     */
    public void jsFunction_clearDrivingRoute() {
        gmapView.removeOverlay(BaiduMapElement.MODE_DRIVING);
    }

    /**
     * 清除公交导航路线
     */
    public void jsFunction_clearTransitRoute() {
        gmapView.removeOverlay(BaiduMapElement.MODE_TRANSIT);
    }

    /**
     * 清除步行导航
     */
    public void jsFunction_clearWalkingRoute() {
        gmapView.removeOverlay(BaiduMapElement.MODE_WALKING);
    }

    /**
     * 路线查询
     * 
     * @param args
     */
    public void jsFunction_startRoute(Object[] args) {
        String regex = JSUtil.getParamString(args, 0);
        if (regex != null) {
            // The raw string is passed through unparsed, unlike the route methods below, which
            // read JSON objects.
            gmapView.navigateToPoint(regex);
        }
    }

    /**
     * 步行搜索
     * 
     * @param args
     */
    public void jsFunction_startWalkingRoute(Object[] args) {
        // Walking and driving share startRoute, which takes separate start and end objects.
        // Transit uses startBusRoute, which takes one object naming a single city.
        startRoute(args, BaiduMapElement.MODE_WALKING);
    }

    /**
     * 公交搜索
     * 
     * @param args
     */
    public void jsFunction_startTransitRoute(Object[] args) {
        startBusRoute(args, BaiduMapElement.MODE_TRANSIT);
    }

    /**
     * 驾车搜索
     * 
     * @param args
     */
    public void jsFunction_startDrivingRoute(Object[] args) {
        startRoute(args, BaiduMapElement.MODE_DRIVING);
    }

    /**
     * 附近搜索
     * 
     * @param args
     */
    public void jsFunction_startPoiSearchNearby(Object[] args) {
        // All five keys, name, radius, latitude, longitude and pageIndex, must be present, or the
        // search is abandoned. radius and pageIndex go through ViewUtils.parseInt with 0 as the
        // fallback argument, and the call passes pageIndex before radius.
        String regex = RhinoHelper.jsonToString(args[0]);
        if (regex != null && regex.length() > 0) {
            String naviSearch = "";
            String around = "";
            String lat = "";
            String lon = "";
            String pageIndex = "";
            try {
                JSONObject json = new JSONObject(regex);
                naviSearch = json.getString("name");
                around = json.getString("radius");
                lat = json.getString("latitude");
                lon = json.getString("longitude");
                pageIndex = json.getString("pageIndex");
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            gmapView.searchPoiNearby(naviSearch, lat, lon, ViewUtils.parseInt(pageIndex, 0),
                    ViewUtils.parseInt(around, 0));
        }
    }

    /**
     * 指定城市搜索
     * 
     * @param args
     */
    public void jsFunction_startPoiSearchInCity(Object[] args) {
        // Unlike the nearby search, a missing key does not abort the call. Reads stop at the first
        // missing key among city, name and pageIndex, and the search still runs with empty strings
        // for the rest; for example, with no name key, both name and pageIndex stay empty.
        String regex = RhinoHelper.jsonToString(args[0]);
        if (regex != null && regex.length() > 0) {
            String naviSearch = "";
            String city = "";
            String pageIndex = "";
            JSONObject json;
            try {
                json = new JSONObject(regex);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                city = json.getString("city");
                naviSearch = json.getString("name");
                pageIndex = json.getString("pageIndex");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            gmapView.searchPoiInCity(naviSearch, city, ViewUtils.parseInt(pageIndex, 0));
        }
    }

    /**
     * 公交路线查询
     * 
     * @param args
     */
    public void jsFunction_startBusLineSearch(Object[] args) {
        String regex = RhinoHelper.jsonToString(args[0]);
        if (regex != null && regex.length() > 0) {
            String city = "";
            String searchKey = "";
            JSONObject json;
            try {
                json = new JSONObject(regex);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // A missing key leaves the remaining values empty but still calls searchBusLine; only
            // unparsable JSON aborts. The city is passed first, then the line name.
            try {
                city = json.getString("city");
                searchKey = json.getString("name");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            gmapView.searchBusLine(city, searchKey);
        }

    }

    // 路线查询
    private void startRoute(Object[] args, int mode) {
        // Start and end are separate objects, each with city and name, and both must be non-empty
        // JSON text. Broken JSON aborts, while a missing key still leads to a search with empty
        // strings.
        String start = RhinoHelper.jsonToString(args[0]);
        String end = RhinoHelper.jsonToString(args[1]);
        if (start != null && start.length() > 0 && end != null && end.length() > 0) {
            String startCity = "";
            String startPoint = "";
            String endCity = "";
            String endPoint = "";
            JSONObject startObj;
            JSONObject endObj;
            try {
                startObj = new JSONObject(start);
                endObj = new JSONObject(end);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                startCity = startObj.getString("city");
                startPoint = startObj.getString("name");
                endCity = endObj.getString("city");
                endPoint = endObj.getString("name");

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            gmapView.searchRoute(mode, startCity, startPoint, endCity, endPoint);
        }
    }

    // 公交路线查询
    private void startBusRoute(Object[] args, int mode) {
        // Transit takes a single object with city, startName and endName. That one city is passed
        // to searchRoute as both the start city and the end city.
        String city = RhinoHelper.jsonToString(args[0]);
        if (city != null && city.length() > 0) {
            String itsCity = "";
            String start = "";
            String end = "";
            JSONObject cityObj;
            try {
                cityObj = new JSONObject(city);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                itsCity = cityObj.getString("city");
                start = cityObj.getString("startName");
                end = cityObj.getString("endName");


            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            gmapView.searchRoute(mode, itsCity, start, itsCity, end);
        }
    }
}
