/*
 * Hosts a Baidu Maps view as an element of the HTML page framework. The view is configured from
 * style attributes and filled with marker points read from its child nodes in attachTo. Each
 * onDraw either lays the live MapView over the measured bounds or paints a bitmap snapshot in its
 * place, for example while the page scrolls, animates or is covered. Script-facing methods edit
 * points and grouped polylines or polygons, and start POI, route, bus-line and reverse-geocode
 * searches, each with a listener object built around this element. Address searches wait in
 * pendingPoints and run one at a time under the searching flag, and refreshOverlays redraws
 * everything, but only while dirty is set.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.HtmlMapType;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.html.activity.MapSearchType;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.util.geo.GeoPoint;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Instance fields are shared by the drawing path, the script-facing methods and the search and
 * click listener objects, each of which receives this element when it is created.
 */
public class BaiduMapElement extends HtmlElement implements MapElement {

    /**
     * Both stay null until bindMap supplies them. Without mapView, onDraw returns early; without
     * baiduMap, takeSnapshot and setSatelliteMode skip their map calls.
     */
    public com.baidu.mapapi.map.MapView mapView;
    public BaiduMap baiduMap;
    boolean useGps;

    public boolean satellite = false;
    /**
     * -1 marks an unset center. loadConfig fixes the center only when both parsed values differ
     * from -1, while setCenter overwrites them and fixes it unconditionally.
     */
    public double centerLongitude = -1.0;
    public double centerLatitude = -1.0;
    String coordType;
    String title;
    String imgSrc;
    String text;
    String infoTitle;
    String infoDetail;
    Context context;
    LocationClient locationClient;
    /**
     * Marker points with known coordinates, held as MapMarkInfo objects. attachTo creates or
     * clears the list, so methods that read it assume attachTo has run; destroyMap sets it to null
     * when it is non-empty.
     */
    public ArrayList points;
    /**
     * Scratch list that addPolylineGroup and addPolygonGroup refill with one group's points. The
     * overlays built from it copy the coordinates into their own list, so clearing it later leaves
     * stored overlays intact.
     */
    public ArrayList filteredPoints = new ArrayList();
    private boolean centerFixed = false;
    /**
     * These values are the case labels of removeOverlay; searchRoute acts on the first three only.
     * They are static but not final, so an assignment anywhere would change them for every map.
     */
    public static int MODE_DRIVING = 0;
    public static int MODE_WALKING = 1;
    public static int MODE_TRANSIT = 2;
    public static int MODE_BUS = 3;
    public static int MODE_POI = 4;
    public static int MODE_POI_ALT = 5;

    /**
     * Default zoom, replaced by style attribute 734 in loadConfig when that attribute is present.
     */
    public int zoomLevel = 13;// zoom level
    // Polygon/polyline Defaults
    // line defaults
    private int lineColor = Color.parseColor("#800080");
    /**
     * The line and polygon defaults here are reloaded from the style sheet in attachTo and in the
     * width pass of getIntrinsicSize. A style string given to buildPolylineOptions or
     * buildPolygonOptions overrides them for that one overlay only.
     */
    private int lineWidth = 2;
    // polygon defaults
    private int polygonStrokeColor = Color.parseColor("#800080");
    /**
     * A fill color of 0 also forces the fill opacity to 0 in both reload paths, so a polygon
     * without a style fill is built with alpha 0.
     */
    private int polygonFillColor = 0;
    private float polygonStrokeOpacity = 1.0f;
    private float lineOpacity = 1.0f;
    private float polygonFillOpacity = 0.0f;
    private int polygonStrokeWidth = 2;

    public Location myLocation;

    /**
     * FIFO of entries waiting for an address search. Entries go in through addPendingPoint and
     * come out through pollPendingPoint, both synchronized on this element.
     */
    public ArrayList pendingPoints;

    /**
     * MarkerOptions built for the drawable points. refreshOverlays rebuilds the list, and release
     * and destroyMap recycle its icons and set it to null.
     */
    ArrayList markerOptions = new ArrayList();

    /**
     * Bitmap painted in place of the live map. onDraw first allocates it at a quarter of the
     * bounds in each dimension, and takeSnapshot asks the map for a new one.
     */
    Bitmap snapshot;
    /**
     * Background color read from the style sheet each time onDraw attaches the live view, with
     * ResourceColors.BACKGROUND as the first fallback.
     */
    private int cachedState = ResourceColors.BACKGROUND;

    View infoWindow;// popup view
    InfoWindow mInfoWindow;// infoWindow
    TextView popTitle;// title
    TextView popDescription;// description
    ImageButton navigateBtn;// navigate
    /**
     * Index into points of the selected marker, or -1 for none. refreshOverlays resets it when
     * points is empty, and getSelectedPoint falls back to the first point when the index is out of
     * range.
     */
    public int selectedIndex = -1;// selectedIndex
    RoutePlanSearch routeSearch = null;
    BusLineSearch busLineSearch = null;
    GeoCoder geoCoder = null;
    /**
     * True while a queued address search runs. processNextSearch starts a search only while this
     * is false, and processSearchResult clears it when it finds the queue empty.
     */
    private boolean searching = false;
    public byte[] nullBuf = new byte[0];
    PoiSearch poiSearch = null;
    /**
     * Maps a group name to its polyline or polygon options. Adding a group again replaces its
     * entry, and because this is a HashMap the redraw order follows hashing, not insertion.
     */
    private HashMap groupOverlays = new HashMap();

    /**
     * One overlay per route or POI mode. removeOverlay takes one off the map and nulls its field,
     * and refreshOverlays re-adds every field that is not null.
     */
    WalkingRouteOverlay routeOverlay = null;
    TransitRouteOverlay busRouteOverlay = null;
    DrivingRouteOverlay carRouteOverlay = null;
    public BusLineOverlay osmBusOverlay = null;
    PoiOverlay browseListOverlay = null;
    PoiOverlay cellListOverlay = null;
    /**
     * Static, so it refers to the most recently constructed element when a page holds several
     * maps.
     */
    private static BaiduMapElement instance;// instance
    Function routeCallback, searchCallback, markerCallback, polylineCallback,
            polygonCallback;

    /**
     * The page this element was attached to, set in attachTo; hasActiveHtmlPage compares the
     * current page against it.
     */
    public HtmlPage pageView;

    // snapshot
    SnapshotReadyCallback baiduMapShotCallback = new SnapshotCallback(this);
    /**
     * Click listener of the popup, replaced by showInfoWindow every time it shows a popup.
     */
    InfoWindow.OnInfoWindowClickListener markerClick = null;

    /**
     * points and pendingPoints are not created here but in attachTo. winSize starts at -1 by -1
     * until getIntrinsicSize measures it.
     */
    public BaiduMapElement(HtmlNode n) {
        super(n);
        winSize = new Size(-1, -1);
        instance = this;
        snapshot = null;
        step = 0;
        measuredBounds = new Rect2();
        loadConfig();
    }

    /**
     * Each value comes from a numbered style attribute with a default. GmapApiMan.apiKey is a
     * shared static that defaults to its current value, so a map without that attribute leaves the
     * key as it was.
     */
    private void loadConfig() {
        HtmlAttributes style = getStyle();
        title = style.getString(317, "");
        imgSrc = style.getString(219, "");
        text = style.getString(607, "");
        infoTitle = style.getString(804, "");
        infoDetail = style.getString(805, "");
        String mapType = style.getString(733, "normal");
        name = style.getString(228, "");
        GmapApiMan.apiKey = style.getString(739, GmapApiMan.apiKey);
        elementId = style.getString(200, "");
        coordType = style.getString(802, "bd09ll");
        useGps = style.getBoolean(801, false);
        zoomLevel = style.getInt(734, zoomLevel);
        // Only "satellite", in any letter case, switches the map type; every other value keeps the
        // normal map.
        if (mapType.equalsIgnoreCase("satellite")) {
            satellite = true;
        }
        // The center attribute reads "longitude,latitude", longitude first. For "116.4,39.9",
        // centerLongitude becomes 116.4, centerLatitude becomes 39.9 and the center is fixed. For
        // "116.4,abc", the longitude is stored, the latitude stays -1 and the center stays free.
        String center = style.getString(738, "");
        if (center.length() > 0) {
            String[] centerXY = center.split(",");
            if (centerXY.length == 2) {
                try {
                    centerLongitude = Double.parseDouble(centerXY[0]);
                    centerLatitude = Double.parseDouble(centerXY[1]);
                    if (centerLongitude != -1 && centerLatitude != -1) {
                        this.setCenterFixed(true);
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }

    }

    public boolean isCenterFixed() {
        return centerFixed;
    }

    public void setCenterFixed(boolean centerFixed) {
        this.centerFixed = centerFixed;
    }

    /**
     * Places the map view with absolute layout params taken from measuredBounds' width, height, x
     * and y, so onDraw must have set those bounds first. The page's hide flag is cleared before
     * AppContext shows the view.
     */
    private void attachMapView() {
        AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
                measuredBounds.width, measuredBounds.height, measuredBounds.x,
                measuredBounds.y);
        HtmlPage page = this.getPage();
        page.screenView.setGmapViewHide(false);
        AppContext.getInstance().showMapView(lps, mapView, this.getPage());
    }

    /**
     * Returns true when the current page of window 0's stack is a page other than this element's,
     * and onDraw then does not lay the live map over it. An HtmlPage2 counts only when its main,
     * left and right pages are all non-null and all differ from this element's page. A missing
     * window, stack or page gives false.
     */
    private boolean hasActiveHtmlPage() {
        CoreWindow coreWindow = (CoreWindow) CoreManager.getInstance()
                .getWindow(0);
        if (coreWindow != null) {
            PageStack coreItemStack = coreWindow.getPageStack();
            if (coreItemStack != null) {
                HtmlPage currentPage = coreItemStack.getCurrentPage();
                if (currentPage instanceof HtmlPage2) {
                    if (currentPage.mainPage != null && currentPage.mainPage != this.pageView
                            && currentPage.leftPage != null && currentPage.leftPage != this.pageView
                            && currentPage.rightPage != null && currentPage.rightPage != this.pageView)
                        return true;
                } else {
                    if (currentPage != null && currentPage != this.pageView) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each listener is built around this element. refreshOverlays later replaces the marker
     * listener with a route or POI overlay whenever one is present.
     */
    final void bindMapListeners() {
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        baiduMap.setOnMapClickListener(new MapClickListener(this));
        // map双击监听
        baiduMap.setOnMapDoubleClickListener(new MapDoubleClickListener(this));
        // map长按监听
        baiduMap.setOnMapLongClickListener(new MapLongClickListener(this));
    }

    /**
     * Last center computed by updateCenter; it starts at 0,0.
     */
    LatLng centerPoint = new LatLng(0.0, 0.0);


    /**
     * Picks the center in priority order: the fixed center, then the device location, then the
     * first point. With none of these it returns without moving the map. The move itself is posted
     * to the UI handler to run one second later. LatLng takes latitude first, the reverse of
     * setCenter's argument order.
     */
    final void updateCenter() {
        if (centerFixed) {
            centerPoint = new LatLng(centerLatitude, centerLongitude);
        } else if (myLocation != null) {
            centerPoint = new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude());
        } else if (points.size() > 0 && points.get(0) != null) {
            MapMarkInfo cmapMarkInfo = (MapMarkInfo) points.get(0);
            centerPoint = new LatLng(cmapMarkInfo.latitude, cmapMarkInfo.longitude);
        } else {
            return;
        }
        if (centerPoint != null && mapView != null) {
            ViewUtils.handler.postDelayed(new MapCenterAnimator(this), 1000);
        }
    }

    /**
     * While refreshRequested is true, no further DrawTask is posted, so repeated onDraw calls do
     * not flood the handler. The map view must also exist and be visible.
     */
    private void scheduleMapDraw() {
        if (mapView != null && mapView.getVisibility() == View.VISIBLE && !refreshRequested) {
            refreshRequested = true;
            ViewUtils.handler.post(new DrawTask(this));
        }
    }

    boolean enabled = true;
    boolean refreshRequested = false;
    public BaiduLocationListener searchListener = new BaiduLocationListener(this);

    /**
     * Takes the next queued entry and starts the search its searchType asks for. An empty queue
     * clears searching so that a later processNextSearch can start again. Unlike
     * processNextSearch, it does not test searching itself.
     */
    final void processSearchResult() {
        MapMarkInfo mapMarkInfo = pollPendingPoint();
        if (mapMarkInfo != null) {
            if (mapMarkInfo.searchType == MapSearchType.Search_Mark) {
                searchPoiAndShowMark(mapMarkInfo.address, mapMarkInfo.city, mapMarkInfo);
            } else if (mapMarkInfo.searchType == MapSearchType.Search_GetAddrResult) {
                searchPoiAndAddPoint(mapMarkInfo.address, mapMarkInfo.city);
            } else if (mapMarkInfo.searchType == MapSearchType.Search_AddMarksByName) {
                searchPoiAndAddAll(mapMarkInfo.address, mapMarkInfo.city);
            } else if (mapMarkInfo.searchType == MapSearchType.Search_GetGeoResult) {
                searchPoiAndFocus(mapMarkInfo.address, mapMarkInfo.city);
            } else if (mapMarkInfo.searchType == MapSearchType.Search_AddGeoMarkByName) {
                searchPoiAndRoute(mapMarkInfo.address, mapMarkInfo.city);
            }
        } else {
            searching = false;
        }
    }

    /**
     * Entry point of the queue methods; it starts the next queued search only when none is
     * running. Search_Mark, Search_GetAddrResult, Search_AddMarksByName, Search_GetGeoResult and
     * Search_AddGeoMarkByName lead to searchPoiAndShowMark, searchPoiAndAddPoint,
     * searchPoiAndAddAll, searchPoiAndFocus and searchPoiAndRoute, the same dispatch as
     * processSearchResult.
     */
    final void processNextSearch() {
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        if (!searching) {
            searching = true;
            MapMarkInfo mapMarkInfo = pollPendingPoint();
            if (mapMarkInfo != null) {
                if (mapMarkInfo.searchType == MapSearchType.Search_Mark) {
                    searchPoiAndShowMark(mapMarkInfo.address, mapMarkInfo.city, mapMarkInfo);
                } else if (mapMarkInfo.searchType == MapSearchType.Search_GetAddrResult) {
                    searchPoiAndAddPoint(mapMarkInfo.address, mapMarkInfo.city);
                } else if (mapMarkInfo.searchType == MapSearchType.Search_AddMarksByName) {
                    searchPoiAndAddAll(mapMarkInfo.address, mapMarkInfo.city);
                } else if (mapMarkInfo.searchType == MapSearchType.Search_GetGeoResult) {
                    searchPoiAndFocus(mapMarkInfo.address, mapMarkInfo.city);
                } else if (mapMarkInfo.searchType == MapSearchType.Search_AddGeoMarkByName) {
                    searchPoiAndRoute(mapMarkInfo.address, mapMarkInfo.city);
                }
            }
        }
    }

    /* pending points */

    private synchronized MapMarkInfo pollPendingPoint() {
        // Removes and returns the head of the queue, or null when the queue is empty.
        MapMarkInfo pt = null;
        if (pendingPoints.size() > 0) {
            pt = (MapMarkInfo) pendingPoints.get(0);
            pendingPoints.remove(pt);
        }
        return pt;
    }

    /**
     * Appends to the tail, so searches run in the order they were queued.
     */
    private synchronized void addPendingPoint(MapMarkInfo pt) {
        pendingPoints.add(pt);
    }

    /**
     * && binds tighter than ||, so this reads snapshot != null && ((sub-pages exist && position is
     * 0) || alwaysShow). A page with alwaysShow still needs a snapshot.
     */
    private boolean isMainPageVisible(HtmlPage2 page) {
        return snapshot != null && (page.getSubPageCount() != 0
                && page.position == 0 || page.alwaysShow);
    }

    /**
     * A null or empty url does nothing. The link is resolved first and offered to handleClickUrl;
     * only when that declines is it opened as a link event, with the target from style attribute
     * 234 and this element's webId.
     */
    final void loadUrl(String url) {
        if (url != null && url.length() > 0) {
            String resolvedUrl = resolveLink(url);
            if (!handleClickUrl(resolvedUrl)) {
                HtmlPage page = getPage();
                HtmlEvent event = createLink(resolvedUrl, "", "",
                        ViewUtils.parseTarget(getStyle().getString(234, "")));
                event.webId = webId;
                page.openLink(event, this, false, AppContext.currentContext);
            }
        }
    }

    @Override
    public void onReset() {
        // Clearing dirty makes refreshOverlays a no-op until onDraw sets it again on a live frame.
        dirty = false;
        if (infoWindow != null) {
            infoWindow.setVisibility(View.GONE);
        }
        // the map as it showed last stands in for the hidden view while the page scrolls
        if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
            takeSnapshot();
        }
        AppContext.getInstance().setMapViewShown(false, getPage());
    }

    public Function getMarkerCallback() {
        return markerCallback;
    }

    public Function getSearchCallback() {
        return searchCallback;
    }

    /**
     * Each end is given as latitude then longitude. A string that fails to parse becomes 0.0, so a
     * bad input measures from the point 0,0 instead of failing.
     */
    public double measureDistance(String latitudeStr1, String longitudeStr1,
                                  String latitudeStr2, String longitudeStr2) {

        double latitude1 = ViewUtils.parseDouble(latitudeStr1, 0.0);
        double longitude1 = ViewUtils.parseDouble(longitudeStr1, 0.0);
        LatLng ptStart = new LatLng(latitude1, longitude1);
        double latitude2 = ViewUtils.parseDouble(latitudeStr2, 0.0);
        double longitude2 = ViewUtils.parseDouble(longitudeStr2, 0.0);
        LatLng ptEnd = new LatLng(latitude2, longitude2);
        return DistanceUtil.getDistance(ptStart, ptEnd);
    }

    /**
     * whichSize 0 gives the width, 1 the height, and any other value returns 0. A positive style
     * size wins. Otherwise the width is the screen width and the height the available height, less
     * the margins of a PullRefreshView parent found directly or above one SlidePageView. With a
     * 1080 screen and margins of 20 left and 20 right, the width is 1040. The width pass also
     * reloads the line and polygon defaults.
     */
    @Override
    public int getIntrinsicSize(int whichSize, Context ctx) {
        switch (whichSize) {
            case 0: {
                int w = styleSheet.getWidth(AppConfig.getInstance().screenWidth, -1);
                if (w > 0) {
                    winSize.width = w;
                } else {
                    winSize.width = AppConfig.getInstance().screenWidth;
                    HtmlElement parent = this.getParent();
                    if (parent instanceof SlidePageView) {
                        parent = parent.getParent();
                    }
                    if (parent != null && parent instanceof PullRefreshView) {
                        PullRefreshView pullView = (PullRefreshView) parent;
                        winSize.width -= (pullView.margins.left + pullView.margins.right);
                    }
                }
                // Line Defaults
                lineColor = styleSheet.getLineColor(lineColor);
                lineWidth = styleSheet.getLineSize(2);
                // Polygon Defaults
                polygonStrokeColor = styleSheet.getPolygonLineColor(polygonStrokeColor);
                polygonFillColor = styleSheet.getPolygonBackgroundColor(polygonFillColor);
                polygonStrokeOpacity = styleSheet.getPolygonLineOpacity(1.0f);
                polygonFillOpacity = styleSheet.getPolygonBackgroundOpacity(0.0f);
                // A stroke color of 0 counts as no stroke, so its opacity drops to 0; the fill
                // below follows the same rule.
                if (polygonStrokeColor == 0) {
                    polygonStrokeOpacity = 0.0f;
                }
                if (polygonFillColor == 0) {
                    polygonFillOpacity = 0.0f;
                }
                polygonStrokeWidth = styleSheet.getPolygonLineSize(2);


                return winSize.width;
            }

            case 1: {

                int h = styleSheet.getHeight(0, -1);
                if (h > 0) {
                    winSize.height = h;
                } else {
                    winSize.height = this.getAvailableHeight(false);
                    HtmlElement parent = this.getParent();
                    if (parent instanceof SlidePageView) {
                        parent = parent.getParent();
                    }
                    if (parent != null && parent instanceof PullRefreshView) {
                        PullRefreshView pullView = (PullRefreshView) parent;
                        winSize.height -= (pullView.margins.top + pullView.margins.bottom);
                    }
                }
                return winSize.height;
            }
        }
        return 0;
    }

    /**
     * Build polyline options
     *
     * @param points
     * @param style
     * @return OverlayOptions polyline options
     */
    public OverlayOptions buildPolylineOptions(ArrayList points, String style) {
        // Returns null for an empty point list. Vertices follow the list order.
        List<LatLng> latLngList = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            MapMarkInfo mapMarkInfo = (MapMarkInfo) points.get(i);
            latLngList.add(new LatLng(mapMarkInfo.latitude, mapMarkInfo.longitude));
        }
        if (latLngList.size() < 1) {
            return null;
        }
        // Working copies, so one overlay's style never changes the element defaults.
        int lineColor_tmp = lineColor;
        int lineWidth_tmp = lineWidth;
        float lineOpacity_tmp = lineOpacity;
        // Style
        if (style != null && style.length() > 0) {
            // The style is split on ";" and each segment is matched by substring, with its value
            // taken after the first colon. For "line-color:#ff0000;line-opacity:0.5;line-size:4",
            // the color comes from "#ff0000", the alpha is (int)(255 * 0.5) = 127 and the width
            // comes from "4". An unparsable value falls back to the element default.
            String[] tempStyle = style.split(";");
            for (int i = 0; i < tempStyle.length; i++) {
                if (tempStyle[i].contains("line-color:")) {
                    String colorV = tempStyle[i].substring(tempStyle[i]
                            .indexOf(":") + 1);
                    lineColor_tmp = ColorUtils.parseColor(colorV,
                            lineColor, true);
                } else if (tempStyle[i].contains("line-opacity:")) {
                    String opacityV = tempStyle[i].substring(tempStyle[i]
                            .indexOf(":") + 1);
                    lineOpacity_tmp = ViewUtils.parseFloat(opacityV, lineOpacity);
                } else if (tempStyle[i].contains("line-size:")) {
                    String sizeV = tempStyle[i].substring(tempStyle[i]
                            .indexOf(":") + 1);
                    lineWidth_tmp = NumberUtils.parseDimension(sizeV, 0, lineWidth, false);
                }
            }
        }

        OverlayOptions ooPolyline = new PolylineOptions().width(lineWidth_tmp)
                .color(ColorUtils.applyAlpha((int) (255 * lineOpacity_tmp),
                                lineColor_tmp)).points(latLngList);
        return ooPolyline;
    }

    /**
     * Converts one coordinate into the map SDK's coordinate system. A type of "gps", in any letter
     * case, treats the input as GPS; anything else is treated as the SDK's COMMON source. Parse
     * failures become 0.0, and type must not be null. Returns a JSON object with latitude and
     * longitude, or null if building it fails.
     */
    public JSONObject convertCoordinate(String latitudeStr,
                                        String longitudeStr, String type) {
        CoordinateConverter converter = new CoordinateConverter();
        double latitude = ViewUtils.parseDouble(latitudeStr, 0.0);
        double longitude = ViewUtils.parseDouble(longitudeStr, 0.0);
        converter.coord(new LatLng(latitude, longitude));
        if (type.equalsIgnoreCase("gps")) {
            converter.from(CoordinateConverter.CoordType.GPS);
        } else {
            converter.from(CoordinateConverter.CoordType.COMMON);
        }

        LatLng desLatLng = converter.convert();
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("latitude", desLatLng.latitude);
            resJson.put("longitude", desLatLng.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
            resJson = null;
        }
        return resJson;
    }

    /**
     * 设置当前地图中心点
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public void setCenter(double longitude, double latitude) {
        // Longitude comes first here. Fixing the center makes later updateCenter calls ignore the
        // device location and the points.
        this.setCenterFixed(true);// 说明该地图中心已经被修改
        this.centerLatitude = latitude;
        this.centerLongitude = longitude;
        updateCenter();
    }

    /**
     * 移除不同类型的Overlay
     *
     * @param mode
     */
    public void removeOverlay(int mode) {
        // mode takes the MODE_ values. MODE_POI removes cellListOverlay, MODE_POI_ALT removes
        // browseListOverlay, and any other value does nothing. Nulling the field keeps
        // refreshOverlays from adding the overlay back.
        switch (mode) {
            case 0:// MODE_DRIVING
                if (carRouteOverlay != null) {
                    carRouteOverlay.removeFromMap();
                    carRouteOverlay = null;
                }
                break;
            case 1:// MODE_WALKING
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                    routeOverlay = null;
                }
                break;
            case 2:// MODE_TRANSIT
                if (busRouteOverlay != null) {
                    busRouteOverlay.removeFromMap();
                    busRouteOverlay = null;
                }
                break;
            case 3:// MODE_BUS
                if (osmBusOverlay != null) {
                    osmBusOverlay.removeFromMap();
                    osmBusOverlay = null;
                }
                break;
            case 4:// MODE_POI
                if (cellListOverlay != null) {
                    cellListOverlay.removeFromMap();
                    cellListOverlay = null;
                }
                break;
            case 5:// MODE_POI_ALT
                if (browseListOverlay != null) {
                    browseListOverlay.removeFromMap();
                    browseListOverlay = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLayoutChanged(int moveLeft, int moveTop, int offsetRight,
                                int offsetBottom, Context ctx) {
        super.onLayoutChanged(moveLeft, moveTop, offsetRight, offsetBottom, ctx);
    }

    /**
     * Both ends are a city plus a place name. A transit search also needs a city and takes the
     * start city. Modes other than driving, walking and transit start no search.
     */
    public void searchRoute(int mode, String startCity, String startNode,
                            String endCity, String endNode) {
        if (routeSearch == null) {
            routeSearch = RoutePlanSearch.newInstance();
        }
        // The planner is created once and reused, but it gets a new result listener on every call.
        routeSearch.setOnGetRoutePlanResultListener(new RoutePlanListener(this));
        PlanNode stNode = PlanNode.withCityNameAndPlaceName(startCity, startNode);
        PlanNode enNode = PlanNode.withCityNameAndPlaceName(endCity, endNode);
        if (mode == MODE_DRIVING) {
            routeSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode).to(enNode));
        } else if (mode == MODE_WALKING) {
            routeSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(stNode).to(enNode));
        } else if (mode == MODE_TRANSIT) {
            routeSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
                    .city(startCity).to(enNode));
        }
    }

    /**
     * ctx must be an Activity, since it is cast to one to get the inflater, and mapView must
     * already be bound. Layout and view ids are looked up by resource name. A no-network display
     * setting of 1 hides the map; otherwise a draw is scheduled unless the parent is an inactive
     * SlidePageView.
     */
    public void initPopupView(Context ctx) {

        Activity activity = (Activity) ctx;
        LayoutInflater inflater = activity.getLayoutInflater();
        infoWindow = inflater.inflate(ViewUtils.getResourceId(ctx, "R.layout.exmobi_gmap_popview"),
                null);
        popTitle = (TextView) infoWindow
                .findViewById(ViewUtils.getResourceId(ctx, "R.id.exmobi_map_pop_title"));
        navigateBtn = (ImageButton) infoWindow.findViewById(ViewUtils.getResourceId(ctx, "R.id.exmobi_navigation_btn"));
        popDescription = (TextView) infoWindow
                .findViewById(ViewUtils.getResourceId(ctx, "R.id.exmobi_map_pop_description"));

        HtmlElement parent = this.getParent();
        if (styleSheet.getNoNetDisplay(0) == 1) {
            mapView.setVisibility(View.GONE);
        } else if (!(parent instanceof SlidePageView)
                || ((SlidePageView) parent).isActive()) {
            scheduleMapDraw();
        }
    }

    /**
     * Only stores the two references; bindMapListeners must be called separately for taps to reach
     * this element.
     */
    public void bindMap(com.baidu.mapapi.map.MapView mapView, BaiduMap baiduMap) {
        this.mapView = mapView;
        this.baiduMap = baiduMap;
    }

    /**
     * Reset to 0 on the first draw after loading; onCreate raises it to 1 once a map view is
     * bound.
     */
    private int step;

    @Override
    public void onDraw(Canvas2 cvs, Rect2 bounds, Context ctx,
                       PaintContext pctx) {
        // The bounds are stored before the null check, so attachMapView uses this frame's bounds
        // as soon as a map exists.
        measuredBounds.set(bounds);
        if (this.mapView == null) {
            return;
        }
        scheduleMapDraw();
        // On the first draw after loading, the placeholder snapshot is a quarter of the bounds per
        // side, for example 200 by 150 for bounds of 800 by 600, and drawBitmap fits it to the
        // bounds. If allocation runs out of memory, snapshot stays null, which sends every frame
        // down the live-map branch below.
        if (!loaded) {
            if (snapshot == null) {
                try {
                    snapshot = Bitmap.createBitmap(bounds.width / 4, bounds.height / 4,
                            Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            }
            loaded = true;
            this.step = 0;
        }
        HtmlPage page = this.getPage();
        CoreWindow coreWindow = (CoreWindow) CoreManager.getInstance()
                .getWindow(0);
        // There are three cases. First, when the current page is an HtmlPage2 with sub-pages at
        // position 0 (or alwaysShow) and a snapshot exists, the snapshot is painted after a
        // resize. Second, a visible and settled page, or a missing snapshot, uses the live map;
        // since && binds tighter than ||, snapshot == null alone is enough. Otherwise the map
        // resets and the snapshot is painted, which is non-null there because a null snapshot
        // always takes the middle branch.
        if (coreWindow.getPageStack().getCurrentPage() instanceof HtmlPage2
                && this.isMainPageVisible((HtmlPage2) coreWindow.getPageStack().getCurrentPage())) {
            this.onResize(pctx.isScrolling);
            cvs.drawBitmap(snapshot, bounds);
        } else if (page.visible && !page.keyboardShown && !this.updateMenuOpen()
                && !pctx.isScrolling && !page.animating
                || snapshot == null) {
            // One ViewRefreshRunnable is posted per dirty cycle; dirty stays set until onReset
            // clears it, and while set it also lets refreshOverlays run.
            if (!dirty) {
                ViewUtils.handler.post(new ViewRefreshRunnable(this));
                dirty = true;
            }
            // The live view is laid out only when no other page is on top.
            if (!hasActiveHtmlPage()) {
                cachedState = styleSheet.getBackgroundColor(cachedState, false);
                attachMapView();
            }
        } else {
            onReset();
            cvs.drawBitmap(snapshot, bounds);
        }
    }

    /**
     * The point is stored whatever its coordinates, but refreshOverlays draws a marker only for
     * visible points with both coordinates at or above 0.
     */
    public void addPoint(MapMarkInfo mpt) {
        this.points.add(mpt);
        this.refreshOverlays();
    }

    /**
     * Registers this element with window 0 and with its page, marks the page as a map page handled
     * by GMapActivity, and sets the shared map type to Baidu.
     */
    @Override
    public void attachTo(HtmlElement parent, Context ctx) {
        super.attachTo(parent, ctx);
        context = ctx;
        HtmlPage p = getPage();
        p.activityClass = GMapActivity.class;
        HtmlPage.mapType = HtmlMapType.BaiduMap;
        CoreWindow coreWindow = (CoreWindow) CoreManager.getInstance()
                .getWindow(0);
        coreWindow.addMapElement(this);
        pageView = this.getPage();
        pageView.getMapElements().add(this);
        pageView.hasMap = true;

        // Every SlidePageView above this element has its animation turned off.
        parent = this.getParent();
        while (parent != null) {
            if (parent instanceof SlidePageView) {
                ((SlidePageView) parent).noAnimation = true;
            }
            parent = parent.getParent();
        }
        defaultMarkerIcon = BitmapDescriptorFactory
                .fromResource(ViewUtils.getResourceId(ctx, "R.drawable.exmobi_map_marker"));
        // Re-attaching starts from empty lists, so points from an earlier attach are not kept.
        if (points == null) {
            points = new ArrayList();
        } else {
            points.clear();
        }
        if (pendingPoints == null) {
            pendingPoints = new ArrayList();
        } else {
            pendingPoints.clear();
        }
        // Inside this loop, a local String named points shadows the field, which is why the list
        // is reached as this.points.
        int nn = this.source.getChildCount();
        if (nn > 0) {
            for (int i = 0; i < nn; i++) {
                MapMarkInfo mpt = new MapMarkInfo();
                HtmlNode node = source.getChild(i);
                mpt.name = node.attributes.getString(228, "");
                mpt.coordType = node.attributes.getString(791, "bd09ll");
                // Longitude comes from attribute 735 and latitude from 736, both defaulting to
                // "-1". A longitude that fails to parse skips the latitude parse too.
                String points = node.attributes.getString(735, "-1");
                try {
                    mpt.longitude = Double.parseDouble(points);
                    points = node.attributes.getString(736,
                            "-1");
                    mpt.latitude = Double.parseDouble(points);
                } catch (NumberFormatException ee) {
                }
                mpt.city = node.attributes.getString(763, "");
                mpt.address = node.attributes.getString(200, "");
                mpt.src = node.attributes.getString(737, "");
                mpt.icon = node.attributes.getString(258, "");
                mpt.poiName = node.attributes.getString(773, "");
                mpt.phone = node.attributes.getString(774, "");
                mpt.poiAddress = node.attributes.getString(216, "");
                // A child without coordinates needs both an address and a city to be queued;
                // otherwise it is dropped.
                if (mpt.latitude == -1 || mpt.longitude == -1) {
                    if (mpt.address.length() > 0 && mpt.city.length() > 0) {
                        // resolved later by a poi search
                        addPendingPoint(mpt);
                    }
                } else {
                    this.points.add(mpt);
                }
            }
            for (int i = 0; i < this.points.size(); i++) {
                MapMarkInfo mpt = (MapMarkInfo) this.points.get(i);
                // A marker's z-index is the point's position in points. A custom icon that fails
                // to load leaves that point without a marker.
                if (mpt.visible && mpt.latitude >= 0 && mpt.longitude >= 0) {
                    LatLng ptMarker = new LatLng(mpt.latitude, mpt.longitude);
                    BitmapDescriptor b1 = null;
                    if (mpt.icon != null && mpt.icon.length() > 0) {
                        try {
                            b1 = BitmapDescriptorFactory.fromPath(FileUtils
                                    .getFullPath(mpt.icon));
                        } catch (Exception er) {
                        }
                    } else {
                        b1 = defaultMarkerIcon;
                    }
                    if (b1 != null) {
                        markerOptions.add(new MarkerOptions()
                                .position(ptMarker).draggable(true).icon(b1)
                                .zIndex(i));
                    }
                }
            }
            // Polygon/polyline Defaults
            // line defaults
            lineColor = styleSheet.getLineColor(lineColor);
            // This block of defaults runs here only when the node has children; the width pass of
            // getIntrinsicSize reloads the same values regardless.
            lineWidth = styleSheet.getLineSize(2);
            // polygon defaults
            polygonStrokeColor = styleSheet.getPolygonLineColor(polygonStrokeColor);
            polygonFillColor = styleSheet.getPolygonBackgroundColor(polygonFillColor);
            polygonStrokeOpacity = styleSheet.getPolygonLineOpacity(1.0f);
            polygonFillOpacity = styleSheet.getPolygonBackgroundOpacity(0.0f);
            if (polygonStrokeColor == 0) {
                polygonStrokeOpacity = 0.0f;
            }
            if (polygonFillColor == 0) {
                polygonFillOpacity = 0.0f;
            }
            polygonStrokeWidth = styleSheet.getPolygonLineSize(2);
        }
    }

    /**
     * Remove all points whose name ends with the given name
     *
     * @param name
     * @return void
     */

    public void removePointsByTag(String name) {
        // Walks backwards so that a removal does not shift the indices still to visit. Matching is
        // by name suffix: "a" removes both "a" and "xa", and an empty name removes every point.
        for (int i = this.points.size() - 1; i >= 0; i--) {
            MapMarkInfo mpt = (MapMarkInfo) this.points.get(i);
            if (mpt.name.endsWith(name)) {
                this.points.remove(mpt);
            }
        }
        this.refreshOverlays();
    }

    /**
     * Queue a poi search by address
     *
     * @param address
     * @param users
     * @return void
     */
    public void queueAddrSearch(String address, String users) {

        // The city travels in mapMarkInfo.city. processNextSearch starts the search at once only
        // when no other queued search is running.
        MapMarkInfo mapMarkInfo = new MapMarkInfo();
        mapMarkInfo.address = address;
        mapMarkInfo.city = users;
        mapMarkInfo.searchType = MapSearchType.Search_GetAddrResult;// 来源
        this.addPendingPoint(mapMarkInfo);
        processNextSearch();
    }

    /**
     * search poi in city
     *
     * @param address
     * @param city
     */
    public void searchPoiInCity(String address, String city, int page) {
        // Every POI search shares one PoiSearch instance and installs its own result listener
        // before searching, replacing the previous listener. page is the page number of results
        // requested.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new PoiResultListener(this));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(city);
        poic.keyword(address);
        poic.pageNum(page);
        poiSearch.searchInCity((poic));
    }

    /**
     * The listener carries the address, the city and the queued entry that started this search.
     */
    public void searchPoiAndShowMark(String address, String city,
                                     MapMarkInfo mapMarkInfo) {
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new HostView(this,
                address, city, mapMarkInfo));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(city);
        poic.keyword(address);
        poiSearch.searchInCity((poic));
    }

    /**
     * range is passed as the search radius and page as the page number; coordinates that fail to
     * parse become 0.0.
     */
    public void searchPoiNearby(String address, String Latitude,
                                String longitude, int page, int range) {
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new NearbyPoiListener(this));
        double la = ViewUtils.parseDouble(Latitude, 0.0);
        double lo = ViewUtils.parseDouble(longitude, 0.0);
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(new LatLng(la, lo));
        option.keyword(address);
        option.pageNum(page);
        option.radius(range);
        poiSearch.searchNearby(option);
    }

    /**
     * set markercallback
     *
     * @param function
     */
    public void setMarkerCallback(Function function) {
        this.markerCallback = function;
    }

    /*
     * Build Polygon option
     *
     * @param points
     *
     * @param style
     *
     * @return OverlayOptions polygon option
     */
    public OverlayOptions buildPolygonOptions(ArrayList points, String style) {
        // Returns null for an empty point list; the vertices follow the list order.
        List<LatLng> latLngList = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            MapMarkInfo mapMarkInfo = (MapMarkInfo) points.get(i);
            latLngList.add(new LatLng(mapMarkInfo.latitude, mapMarkInfo.longitude));
        }
        if (latLngList.size() < 1) {
            return null;
        }
        int polygonStrokeColor_tmp = this.polygonStrokeColor;
        int polygonFillColor_tmp = this.polygonFillColor;
        int polygonStrokeWidth_tmp = this.polygonStrokeWidth;
        float polygonStrokeOpacity_tmp = this.polygonStrokeOpacity;
        float polygonFillOpacity_tmp = this.polygonFillOpacity;

        // Five keys are matched by substring in each ";"-separated segment, with the value taken
        // after the first colon. For
        // "polygon-background-color:#00ff00;polygon-background-opacity:0.25", the fill color comes
        // from "#00ff00" with alpha (int)(255 * 0.25) = 63. The fill opacity otherwise comes from
        // the style sheet, defaulting to 0, so a fill color alone can still give alpha 0.
        if (style != null && style.length() > 0) {
            String[] s = style.split(";");
            for (int i = 0; i < s.length; i++) {
                if (s[i].contains("polygon-line-color:")) {
                    String pSt1 = s[i].substring(s[i].indexOf(":") + 1);
                    polygonStrokeColor_tmp = ColorUtils.parseColor(
                            pSt1, polygonStrokeColor, true);
                } else if (s[i].contains("polygon-line-opacity:")) {
                    String pSt2 = s[i].substring(s[i].indexOf(":") + 1);
                    polygonStrokeOpacity_tmp = ViewUtils.parseFloat(pSt2,
                            polygonStrokeOpacity);
                } else if (s[i].contains("polygon-line-size:")) {
                    String pSt3 = s[i].substring(s[i].indexOf(":") + 1);
                    polygonStrokeWidth_tmp = NumberUtils.parseDimension(pSt3, 0,
                            polygonStrokeWidth, false);
                } else if (s[i].contains("polygon-background-color:")) {
                    String pSt4 = s[i].substring(s[i].indexOf(":") + 1);
                    polygonFillColor_tmp = ColorUtils.parseColor(pSt4,
                            polygonFillColor, true);
                } else if (s[i].contains("polygon-background-opacity:")) {
                    String pSt5 = s[i].substring(s[i].indexOf(":") + 1);
                    polygonFillOpacity_tmp = ViewUtils.parseFloat(pSt5, polygonFillOpacity);
                }
            }
        }

        OverlayOptions ooPolygon = new PolygonOptions()
                .points(latLngList)
                .stroke(new Stroke(polygonStrokeWidth_tmp, ColorUtils
                                .applyAlpha((int) (255 * polygonStrokeOpacity_tmp),
                                        polygonStrokeColor_tmp)))
                .fillColor(
                        ColorUtils.applyAlpha((int) (255 * polygonFillOpacity_tmp),
                                polygonFillColor_tmp));
        return ooPolygon;
    }

    /**
     * navigate from current location to point
     *
     * @param point
     */
    public void navigateToPoint(String point) {
        // Needs the device location; without it, a location message is shown instead.
        if (myLocation != null) {
            Iterator iter = points.iterator();
            while (iter.hasNext()) {
                MapMarkInfo mpt = (MapMarkInfo) iter.next();
                // The destination is the first point whose name equals the argument and whose
                // coordinates are both at or above 0. Its address serves as the destination name.
                if (mpt.name.equals(point) && mpt.latitude >= 0 && mpt.longitude >= 0) {
                    try {
                        // Builds an intent URI asking the Baidu Map app for driving directions
                        // from the current location to the point. If starting the activity throws,
                        // a toast is shown instead.
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "origin=name:\u5f53\u524d\u4f4d\u7f6e|latlng:" + myLocation.getLatitude() + "," + myLocation.getLongitude() +
                                "&destination=name:" + mpt.address + "|latlng:" +
                                mpt.latitude + "," + mpt.longitude +
                                "&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        try {
                            AppContext.currentContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(AppContext.currentContext, ResourceUtil.getString("exmobi_baidumapview_baidumap", AppContext.currentContext),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (URISyntaxException e) {
                    }
                    new GeoPoint((int) (mpt.latitude * 1E6), (int) (mpt.longitude * 1E6));
                    return;
                }
            }
            // Shows the not-found message when no point matched.
            Toast.makeText(AppContext.currentContext, ResourceUtil.getString("exmobi_baidumapview_nofand", AppContext.currentContext),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppContext.currentContext, ResourceUtil.getString("exmobi_baidumapview_location", AppContext.currentContext),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Do poi search by address in the city
     *
     * @param address
     * @param users
     */

    public void searchPoiAndAddPoint(String address, String users) {
        // The second argument is the city, and the listener keeps it.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new AddrSearchListener(this,
                users));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(users);
        poic.keyword(address);
        poiSearch.searchInCity((poic));
    }

    /**
     * set routecallback
     *
     * @param function
     */
    public void setRouteCallback(Function function) {
        this.routeCallback = function;
    }

    /**
     * step goes from 0 to 1 only once, and only after a map view is bound.
     */
    @Override
    public void onCreate() {
        if (mapView != null && step == 0) {
            step++;
        }
    }

    /**
     * Queue a search by address for adding marks by name
     *
     * @param address
     * @param users
     */
    public void queueAddMarkByName(String address, String users) {

        // Queued like queueAddrSearch, but ends in searchPoiAndAddAll.
        MapMarkInfo mapMarkInfo = new MapMarkInfo();
        mapMarkInfo.address = address;
        mapMarkInfo.city = users;
        mapMarkInfo.searchType = MapSearchType.Search_AddMarksByName;// 来源
        this.addPendingPoint(mapMarkInfo);
        processNextSearch();
    }

    public void setPolygonCallback(Function function) {
        this.polygonCallback = function;
    }

    /**
     * Turning repaint off also resets the map: the popup is hidden, a snapshot is requested and
     * the live view is reported hidden.
     */
    @Override
    public void setRepaintEnabled(boolean b) {
        this.repaintEnabled = b;
        if (!b) {
            this.onReset();
        }
    }

    /**
     * Do poi search by address in the city
     *
     * @param address
     * @param users
     */

    public void searchPoiAndAddAll(String address, String users) {
        // The listener keeps the city.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new MapPoiSearchListener(this,
                users));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(users);
        poic.keyword(address);
        poiSearch.searchInCity((poic));
    }

    /**
     * set polylinecallback
     *
     * @param function
     */
    public void setPolylineCallback(Function function) {
        this.polylineCallback = function;
    }

    public void setSatelliteMode(boolean b) {
        this.satellite = b;
        // before the map is created, DrawTask applies the kept mode once it is there
        if (baiduMap == null) {
            return;
        }
        // Applied immediately, because the map exists at this point.
        if (b) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    public boolean removePointsByKey(String n) {
        // Matches are collected first and removed in a second pass, so the index loop over points
        // never sees the list shrink. A null key matches nothing.
        boolean bl = false;
        ArrayList tmpPoints = new ArrayList();
        for (int i = 0; i < this.points.size(); i++) {
            MapMarkInfo mpt = (MapMarkInfo) this.points.get(i);
            if (mpt.group != null) {
                if (mpt.group.equals(n)) {
                    tmpPoints.add(mpt);
                }
            }
        }
        // With no match, false is returned and groupOverlays is left as it is. Otherwise that
        // group's overlay is removed and the map is redrawn.
        if (tmpPoints.size() > 0) {
            for (int i = 0; i < tmpPoints.size(); i++) {
                MapMarkInfo mpt = (MapMarkInfo) tmpPoints.get(i);
                if (mpt.group != null) {
                    if (mpt.group.equals(n)) {
                        this.points.remove(mpt);
                    }
                }
            }
            // filteredPoints may still hold the removed group's points, so it is emptied.
            if (this.filteredPoints != null) {
                this.filteredPoints.clear();
            }
            this.groupOverlays.remove(n);
            this.refreshOverlays();
            bl = true;
        }
        return bl;
    }

    /**
     * Queue a geo search by address
     *
     * @param address
     * @param users
     */
    public void queueGeoSearch(String address, String users) {
        // Queued entry that ends in searchPoiAndFocus.
        MapMarkInfo mapMarkInfo = new MapMarkInfo();
        mapMarkInfo.address = address;
        mapMarkInfo.city = users;
        mapMarkInfo.searchType = MapSearchType.Search_GetGeoResult;
        this.addPendingPoint(mapMarkInfo);
        processNextSearch();
    }

    void showInfoWindow(String name,String content,LatLng liWindow){
        // popTitle and popDescription exist only after initPopupView, and baiduMap must be bound.
        // The position goes through screen coordinates and back, so the window is anchored at the
        // map point under that screen pixel.
        markerClick = new InfoWindowClickListener(this, name, liWindow);
        popTitle.setText(name);
        popDescription.setText(content);
        // 将marker所在的经纬度的信息转化成屏幕上的坐标
        Point p = baiduMap.getProjection().toScreenLocation(liWindow);
        LatLng ll = baiduMap.getProjection().fromScreenLocation(p);
        //为弹出的InfoWindow添加点击事件
        mInfoWindow = new InfoWindow(infoWindow, ll, markerClick);
        //显示InfoWindow
        baiduMap.showInfoWindow(mInfoWindow);
    }

    public void setSearchCallback(Function fun) {
        this.searchCallback = fun;
    }

    /**
     * Do poi search by address in the city
     *
     * @param address
     * @param users
     */
    public void searchPoiAndFocus(String address, String users) {
        // The listener keeps both the address and the city.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new PoiFocusListener(this,
                address, users));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(users);
        poic.keyword(address);
        poiSearch.searchInCity((poic));
    }

    /**
     * Do async snapshot
     */
    public void takeSnapshot() {
        // Skipped while the keyboard is shown or before the map exists. The bitmap arrives later
        // through baiduMapShotCallback, not before this method returns.
        if (!this.getPage().keyboardShown && baiduMap != null) {
            baiduMap.snapshot(this.baiduMapShotCallback);
        }
    }

    /**
     * Queue a search by address for adding a geo mark
     *
     * @param address
     * @param users
     */
    public void queueAddGeoMark(String address, String users) {

        // Queued entry that ends in searchPoiAndRoute.
        MapMarkInfo mapMarkInfo = new MapMarkInfo();
        mapMarkInfo.address = address;
        mapMarkInfo.city = users;
        mapMarkInfo.searchType = MapSearchType.Search_AddGeoMarkByName;
        this.addPendingPoint(mapMarkInfo);
        processNextSearch();
    }

    /**
     * Do poi search by address in the city
     *
     * @param address
     * @param users
     */
    public void searchPoiAndRoute(String address, String users) {
        // The listener keeps the address and the city.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new PoiAddListener(this,
                address, users));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(users);
        poic.keyword(address);
        poiSearch.searchInCity((poic));
    }

    /**
     * Add polyline group in page
     *
     * @param group
     * @param style
     * @return void
     */

    public void addPolylineGroup(String group, String style) {
        // The group's points are gathered in their order in points, which becomes the vertex
        // order. A group with no points stores nothing and skips the redraw; adding the same group
        // again replaces its overlay.
        this.filteredPoints.clear();

        for (MapMarkInfo mpt : (ArrayList<MapMarkInfo>) this.points) {
            if (mpt.group != null && mpt.group.equals(group)) {
                this.filteredPoints.add(mpt);
            }
        }
        if (this.filteredPoints.size() > 0) {
            OverlayOptions op = buildPolylineOptions(this.filteredPoints, style);
            if (op != null) {
                this.groupOverlays.put(group, op);
            }
            refreshOverlays();
        }
    }

    /**
     * Add polygon in group
     *
     * @param group
     * @param style
     * @return void
     */
    public void addPolygonGroup(String group, String style) {
        // Same gathering as addPolylineGroup, built as a polygon from the element's polygon
        // defaults and the style string.
        this.filteredPoints.clear();

        for (MapMarkInfo mpt : (ArrayList<MapMarkInfo>) this.points) {
            if (mpt.group != null) {
                if (mpt.group.equals(group)) {
                    this.filteredPoints.add(mpt);
                }
            }
        }

        if (this.filteredPoints.size() > 0) {
            OverlayOptions op = buildPolygonOptions(this.filteredPoints, style);
            if (op != null) {
                groupOverlays.put(group, op);
            }
            refreshOverlays();
        }
    }

    /**
     * Do bus line search in the city
     * 
     * @param city
     * @param line
     */
    public void searchBusLine(String city, String line) {
        // Only the POI search for the line name is started here; busLineSearch is created and
        // given its listener but is not queried in this method.
        if (busLineSearch == null) {
            busLineSearch = BusLineSearch.newInstance();
        }
        busLineSearch.setOnGetBusLineSearchResultListener(new BusLineListener(this));
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new PoiBusListener(this, city));
        PoiCitySearchOption poic = new PoiCitySearchOption();
        poic.city(city);
        poic.keyword(line);
        poiSearch.searchInCity((poic));
    }

    /**
     * Coordinates that fail to parse become 0.0. One GeoCoder is created and reused, with a new
     * listener on each call.
     */
    public void reverseGeocode(String Latitude, String longitude) {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        geoCoder.setOnGetGeoCodeResultListener(new GeoCodeListener(this));
        double la = ViewUtils.parseDouble(Latitude, 0.0);
        double lo = ViewUtils.parseDouble(longitude, 0.0);
        LatLng location = new LatLng(la, lo);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(location));
    }

    @Override
    public void release() {
        // ReleaseTask is only posted here; the recycling below runs right away.
        ViewUtils.getHandler().post(new ReleaseTask(this));
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
            snapshot = null;
        }
        // Marker icons are recycled before the list is dropped. After release markerOptions is
        // null, which refresh checks before redrawing.
        if (markerOptions != null) {
            MarkerOptions o;
            for (int i = 0; i < markerOptions.size(); i++) {
                o = (MarkerOptions) markerOptions.get(i);
                if (o.getIcon() != null) {
                    o.getIcon().recycle();
                }
            }
        }
        markerOptions = null;
        if (groupOverlays != null) {
            groupOverlays.clear();
            groupOverlays = null;
        }
        defaultMarkerIcon = null;
        myLocation = null;
    }

    /**
     * Marker icon for points without their own. It is loaded in attachTo and shared by every such
     * marker.
     */
    BitmapDescriptor defaultMarkerIcon;

    public void refreshOverlays() {
        // Does nothing unless dirty is set; onDraw sets it on a live frame and onReset clears it.
        if (dirty) {
            // AppContext.currentContext must be an Activity. When the window is attached, the
            // canvases are resized to the page height and the soft keyboard is hidden.
            Activity activity = (Activity) AppContext.currentContext;
            View view = activity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                HtmlPage curPage = getPage();
                AppConfig.getInstance().setCanvasSize(curPage.screenHeight);
                AppContext.getInstance().findPanel(null, 2)
                        .setCanvasSize(curPage.screenHeight);
                if (AppContext.getCanvasView() != null)
                    AppContext.getCanvasView().setCanvasSize(this.getPage().screenHeight);
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getPage().keyboardShown = false;
            }
            if (infoWindow != null)
                infoWindow.setVisibility(View.GONE);

            // Old marker options are dropped and the map cleared before the markers are rebuilt.
            if (mapView != null && markerOptions.size() > 0) {
                markerOptions.clear();
                baiduMap.clear();
            }
            // With no points, only the route and POI overlays come back. The group overlays stay
            // in groupOverlays but are not drawn until a point exists again.
            if (points.size() <= 0) {
                selectedIndex = -1;
                baiduMap.clear();
                if (carRouteOverlay != null) {
                    baiduMap.setOnMarkerClickListener(carRouteOverlay);
                    carRouteOverlay.addToMap();
                    carRouteOverlay.zoomToSpan();
                }
                if (busRouteOverlay != null) {
                    baiduMap.setOnMarkerClickListener(busRouteOverlay);
                    busRouteOverlay.addToMap();
                    busRouteOverlay.zoomToSpan();
                }
                if (routeOverlay != null) {
                    baiduMap.setOnMarkerClickListener(routeOverlay);
                    routeOverlay.addToMap();
                    routeOverlay.zoomToSpan();
                }
                if (osmBusOverlay != null) {
                    baiduMap.setOnMarkerClickListener(osmBusOverlay);
                    osmBusOverlay.addToMap();
                    osmBusOverlay.zoomToSpan();
                }
                if (cellListOverlay != null) {
                    baiduMap.setOnMarkerClickListener(cellListOverlay);
                    cellListOverlay.addToMap();
                    cellListOverlay.zoomToSpan();
                }
                if (browseListOverlay != null) {
                    baiduMap.setOnMarkerClickListener(browseListOverlay);
                    browseListOverlay.addToMap();
                    browseListOverlay.zoomToSpan();
                }
            } else {

                // Uses the same marker filter as attachTo: the point is visible, both coordinates
                // are at or above 0, and its icon loads.
                for (int i = 0; i < points.size(); i++) {
                    MapMarkInfo mpt = (MapMarkInfo) points.get(i);
                    if (mpt.visible && mpt.latitude >= 0 && mpt.longitude >= 0) {
                        LatLng ptMarker = new LatLng(mpt.latitude, mpt.longitude);
                        BitmapDescriptor b1 = null;
                        if (mpt.icon != null && mpt.icon.length() > 0) {
                            try {
                                b1 = BitmapDescriptorFactory.fromPath(FileUtils
                                        .getFullPath(mpt.icon));
                            } catch (Exception er) {
                            }
                        } else {
                            b1 = defaultMarkerIcon;
                        }
                        if (b1 != null) {
                            markerOptions.add(new MarkerOptions()
                                    .position(ptMarker).draggable(true).icon(b1)
                                    .zIndex(i));
                        }
                    }
                }
                // Draw order is markers, then group overlays, then route and POI overlays.
                if (mapView != null && baiduMap != null) {
                    baiduMap.clear();
                    for (int i = 0; i < this.markerOptions.size(); i++) {
                        baiduMap.addOverlay((MarkerOptions) markerOptions.get(i));
                    }
                    Map.Entry entry;
                    Set entrySet = groupOverlays.entrySet();
                    Iterator iter = entrySet.iterator();
                    OverlayOptions temp;
                    while (iter.hasNext()) {
                        entry = (Map.Entry) iter.next();
                        temp = (OverlayOptions) entry.getValue();
                        if (temp != null) {
                            baiduMap.addOverlay(temp);
                        }
                    }
                    // Each overlay added becomes the marker click listener and zooms to its own
                    // span. When several exist, the last one in this order, ending with
                    // browseListOverlay, takes the marker taps and sets the final view.
                    if (carRouteOverlay != null) {
                        baiduMap.setOnMarkerClickListener(carRouteOverlay);
                        carRouteOverlay.addToMap();
                        carRouteOverlay.zoomToSpan();
                    }
                    if (busRouteOverlay != null) {
                        baiduMap.setOnMarkerClickListener(busRouteOverlay);
                        busRouteOverlay.addToMap();
                        busRouteOverlay.zoomToSpan();
                    }
                    if (routeOverlay != null) {
                        baiduMap.setOnMarkerClickListener(routeOverlay);
                        routeOverlay.addToMap();
                        routeOverlay.zoomToSpan();
                    }
                    if (osmBusOverlay != null) {
                        baiduMap.setOnMarkerClickListener(osmBusOverlay);
                        osmBusOverlay.addToMap();
                        osmBusOverlay.zoomToSpan();
                    }
                    if (cellListOverlay != null) {
                        baiduMap.setOnMarkerClickListener(cellListOverlay);
                        cellListOverlay.addToMap();
                        cellListOverlay.zoomToSpan();
                    }
                    if (browseListOverlay != null) {
                        baiduMap.setOnMarkerClickListener(browseListOverlay);
                        browseListOverlay.addToMap();
                        browseListOverlay.zoomToSpan();
                    }
                }
            }
        }
    }

    public void clearPoints() {
        // Only points is emptied, so the group overlays survive; refreshOverlays' empty branch
        // just does not draw them.
        if (this.points != null) {
            this.points.clear();
        }
        this.refreshOverlays();
    }

    public MapMarkInfo getSelectedPoint() {
        MapMarkInfo tmpMapMarkInfo = null;
        // With three points, a selectedIndex of 5 or -1 returns the first point; an empty list
        // returns null.
        if (points.size() > 0 && selectedIndex >= 0
                && selectedIndex < points.size()) {
            tmpMapMarkInfo = (MapMarkInfo) points.get(selectedIndex);
        } else if (points.size() > 0) {
            tmpMapMarkInfo = (MapMarkInfo) points.get(0);
        }
        return tmpMapMarkInfo;
    }

    public void destroyMap() {
        // The location client stops first. Lists are cleared and set to null only when non-empty,
        // so an already empty list stays as an empty object. Each search object that was created
        // is destroyed.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        CoreWindow coreWindow = (CoreWindow) CoreManager.getInstance()
                .getWindow(0);
        coreWindow.removeMapElement(this);
        if (mapView != null) {
            AppContext.getInstance().setMapViewShown(false, this.getPage());
        }
        if (points != null && !points.isEmpty()) {
            points.clear();
            points = null;
        }
        if (pendingPoints != null && !pendingPoints.isEmpty()) {
            pendingPoints.clear();
            pendingPoints = null;
        }
        if (markerOptions != null) {
            for (int i = 0; i < markerOptions.size(); i++) {
                MarkerOptions o = (MarkerOptions) markerOptions.get(i);
                if (o.getIcon() != null) {
                    o.getIcon().recycle();
                }
            }
        }
        markerOptions = null;
        if (groupOverlays != null) {
            groupOverlays.clear();
            groupOverlays = null;
        }

        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        if (busLineSearch != null) {
            busLineSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    public Function getRouteCallback() {
        return this.routeCallback;
    }

    public Function getPolygonCallback() {
        return this.polygonCallback;
    }

    public Function getPolylineCallback() {
        return this.polylineCallback;
    }

    public boolean removeNamedPoints() {
        boolean bl = false;
        // Removes every point with a non-empty group, in two passes like removePointsByKey, and
        // drops all group overlays. Points with a null or empty group stay. Returns true only when
        // something was removed.
        ArrayList tmpPoints = new ArrayList();
        for (int i = 0; i < this.points.size(); i++) {
            MapMarkInfo mpt = (MapMarkInfo) this.points.get(i);
            if (mpt.group != null && mpt.group.length() > 0) {
                tmpPoints.add(mpt);
            }
        }
        if (tmpPoints.size() > 0) {
            for (int i = 0; i < tmpPoints.size(); i++) {
                MapMarkInfo mpt = (MapMarkInfo) tmpPoints.get(i);
                if (mpt.group != null && mpt.group.length() > 0) {
                    this.points.remove(mpt);
                }
            }
            if (this.filteredPoints != null) {
                this.filteredPoints.clear();
            }
            if (this.groupOverlays != null) {
                this.groupOverlays.clear();
            }

            this.refreshOverlays();
            bl = true;
        }
        return bl;
    }

    /** The element's size, width and height (-1 until measured). */
    Size winSize;

    /** The web view a link of the map opens in: none, the page itself. */
    String webId = "";

    /** The page is released: the map and everything it holds go. */
    @Override
    public void destroy() {
        destroyMap();
    }

    /** A touch on the page outside the map closes the info window. */
    @Override
    public void onOutsideTouch() {
        if (infoWindow != null) {
            infoWindow.setVisibility(View.GONE);
        }
    }

    /** Lays the element out again and puts its points, which a search may have added, on the map. */
    @Override
    public void refresh() {
        super.refresh();
        // release and destroyMap can set these lists to null, so a refresh after teardown skips
        // the redraw.
        if (points != null && markerOptions != null) {
            refreshOverlays();
        }
    }

    /** Puts a search answer's overlay on the map, zoomed to it; its markers take the marker taps. */
    void showOverlay(OverlayManager overlay) {
        // Nothing stores the overlay here, and refreshOverlays clears the whole map. A later
        // refresh therefore drops this overlay unless one of the overlay fields also holds it.
        if (baiduMap != null) {
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /** Tells the user a search found nothing. */
    void showNotFound() {
        Toast.makeText(AppContext.currentContext, ResourceUtil.getString("exmobi_baidumapview_nofand", AppContext.currentContext),
                Toast.LENGTH_SHORT).show();
    }

    /** Calls a script callback of the element, while its page has a script engine. */
    void callScript(Function callback, Object[] args) {
        HtmlPage page = getPage();
        // A null callback, a missing page or a page without a script engine skips the call
        // silently.
        if (callback != null && page != null && page.scriptEngine != null) {
            page.scriptEngine.callJSFunction(callback, args);
        }
    }

    /** The first place with a position a POI search found; null when it found none. */
    static PoiInfo firstPlace(PoiResult result) {
        // An error, a null result or a null list gives null. Results are scanned in order and
        // entries without a location are skipped: for [A without a location, B with one], B is
        // returned.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null) {
            return null;
        }
        for (PoiInfo poi : result.getAllPoi()) {
            if (poi.location != null) {
                return poi;
            }
        }
        return null;
    }
}
