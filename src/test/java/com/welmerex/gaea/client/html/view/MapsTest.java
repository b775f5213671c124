package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page's Baidu map (baidumap, on GMapActivity) and AMap map (gaodemap, on GaodeMapActivity),
 * driven by the page's script, on the map SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

	/**
	 * One mark, at latitude 39.81 and longitude 116.31; backToTheMap taps that point and expects
	 * index 0 selected, and mapFrom's page centres on the same latitude.
	 */
	private static final String MAP = "<baidumap id=\"map\"><mark name=\"a\" longitude=\"116.31\" latitude=\"39.81\"/></baidumap>";

	private GaeaAndroid host;
	private HtmlPage page;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// Shut down before init so that AppContext state left by an earlier test does not carry
		// into this one.
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
	}

	/** Opens a page as the client does and brings up the map activity it asks for, drawn and run. */
	private void open(String script, String body, Class<? extends Activity> screen) {
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "maps";
		msg.content = "<html><head><script>" + script + "</script></head><body onload=\"init()\">" + body
				+ "</body></html>";
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		// The page asks for its map activity on the main looper, so the looper is idled before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Robolectric only records the intent passed to startActivity, so the activity is built
		// from that intent here.
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A first draw, as the device would give, before the delayed centre move runs.
		draw(shown.getWindow().getDecorView());
		// a centre set moves the map a second later
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		page = ViewUtils.getCurrentPage();
	}

	private Object js(String code) {
		// Any script text is passed, statements as well as expressions; numbers come back as
		// Double.
		return page.getJScript().getContext().callFunction(code);
	}

	private static Bitmap draw(View view) {
		// The view must already be laid out, since a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theOnloadScriptMarksDrawsALineAndMovesTheMapPage() {
		open("function mark(lat, lon) { var m = new JSMapMark(); m.latitude = lat; m.longitude = lon; return m; }"
				+ "function init() { var map = document.getElementById('map'); map.addMark(mark(39.91, 116.41));"
				+ " map.addLine([mark(39.9, 116.4), mark(39.9, 116.405)], 'route', 'line-color:#FF0000;line-size:6');"
				+ " map.setCenter('39.9', '116.4'); map.setZoom(15); }",
				"<baidumap id=\"map\" zoom=\"12\" center=\"116.3,39.8\">"
				+ "<mark name=\"a\" longitude=\"116.31\" latitude=\"39.81\"/></baidumap>", GMapActivity.class);
		BaiduMapElement map = (BaiduMapElement) page.findElementById("map");
		assertSame(map.mapView.getMap(), map.baiduMap);
		// the markup's mark, the script's and the line's two points, each a marker on the map
		assertEquals(4, map.points.size());
		assertEquals(4, map.markerOptions.size());
		// the script's zoom and centre, not the markup's
		MapStatus status = map.baiduMap.getMapStatus();
		// 15 comes from the script's setZoom, not from the markup's zoom of 12.
		assertEquals(15f, status.zoom, 0);
		assertEquals(39.9, status.target.latitude, 1e-9);
		assertEquals(116.4, status.target.longitude, 1e-9);
		// The line runs from 116.4 to 116.405 at latitude 39.9, so 116.4025 is its midpoint and
		// must be opaque red (0xFFFF0000 for #FF0000).
		Point onLine = map.baiduMap.getProjection().toScreenLocation(new LatLng(39.9, 116.4025));
		assertEquals(0xFFFF0000, draw(map.mapView).getPixel(onLine.x, onLine.y));
	}

	/** A page of the app opened over the map page by a link, then back: the map shows again and a tap selects its mark. */
	private static void backToTheMap(ClientHarness client, HtmlPage mapPage) throws Exception {
		mapPage.openLink(new HtmlEvent("res:reply.xhtml", (short) 1, "demo"), null, false, AppContext.currentActivity);
		client.follow(5);
		View screen = AppContext.currentActivity.getWindow().getDecorView();
		draw(screen);
		BaiduMapElement map = (BaiduMapElement) mapPage.findElementById("map");
		// While another page is over it, the map view is hidden.
		assertFalse(map.mapView.isShown());
		client.back();
		ClientHarness.await(20, () -> draw(screen) != null && map.mapView.isShown());
		Point p = map.baiduMap.getProjection().toScreenLocation(new LatLng(39.81, 116.31));
		int[] at = new int[2];
		map.mapView.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Window coordinates are the map view's offset plus the mark's projected point, taken 3 px
		// above that point.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + p.x, at[1] + p.y - 3, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + p.x, at[1] + p.y - 3, 0));
		// A second of idling lets the tap be handled before the selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, map.selectedIndex);
	}

	/** The screens went and the desktop beneath them stays. */
	private static void leftForTheDesktop(Activity... screens) {
		for (Activity screen : screens) {
			assertTrue(screen.isFinishing());
		}
		assertTrue(AppContext.currentActivity instanceof DeskTopActivity);
		assertFalse(AppContext.currentActivity.isFinishing());
	}

	@Test
	public void anAppWhoseHomePageIsAMapOpensOnItsMapActivityAndBackLeavesIt() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install("demo");
			String apps = AppConfig.getRootPath() + "apps/";
			// The copy is made before demo's index is rewritten, so "other" keeps the original
			// page with its "greeting" element.
			FileUtils.copyDir(apps + "demo", apps + "other", null);
			FileUtils.writeFile(apps + "demo/index.xhtml", "<html><body>" + MAP + "</body></html>");
			HtmlPage home = client.open("demo", "");
			assertTrue(client.screen instanceof GMapActivity);
			draw(client.screen.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idle();
			BaiduMapElement map = (BaiduMapElement) home.findElementById("map");
			// The map view hangs in the page's own screen view.
			assertSame(home.screenView, map.mapView.getParent());
			assertSame(client.screen, AppContext.currentActivity);
			backToTheMap(client, home);

			// another app opened on it: the map screen's canvas draws that app's page, not the map page,
			// and the map view leaves the screen until back returns to its page
			HtmlPage other = client.open("other", "");
			assertFalse(map.mapView.isShown());
			assertTrue(ShownPage.shows(draw(other.screenView.getCanvas()), other.findElementById("greeting")));

			// back closes each app; the last takes the map screen with it, whose last frame draws
			client.back();
			// The screen is captured after the first back and held in a final local for the
			// lambda.
			Activity screen = client.screen;
			ClientHarness.await(20, () -> draw(screen.getWindow().getDecorView()) != null && map.mapView.isShown());
			client.back();
			// The second back closes the last app and finishes the map screen.
			leftForTheDesktop(client.screen);
			draw(client.screen.getWindow().getDecorView());
		}
	}

	/** A tap on the page's map link: the map screen, whose page's script centres the map. */
	private static Activity mapFrom(ClientHarness client, ShownPage page) throws Exception {
		page.tap(page.element("go"));
		Activity screen = client.follow(5);
		assertTrue(screen instanceof GMapActivity);
		HtmlPage map = ClientHarness.currentPage();
		// centred is true only if map.zoom was above 0 when init ran, so the map was already bound
		// to the page.
		assertEquals(true, map.getJScript().getContext().callFunction("centred"));
		// 39.81 is the latitude the page's own setCenter gave.
		assertEquals(39.81, ((BaiduMapElement) map.findElementById("map")).baiduMap.getMapStatus().target.latitude, 1e-9);
		return screen;
	}

	@Test
	public void backFromAMapPageOpenedFromAPageShowsThatPageAndBackAgainLeaves() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install("demo");
			String apps = AppConfig.getRootPath() + "apps/";
			FileUtils.copyDir(apps + "demo", apps + "direct", null);
			FileUtils.writeFile(apps + "direct/index.xhtml", "<html><body>" + MAP + "</body></html>");
			String demo = apps + "demo/";
			FileUtils.writeFile(demo + "index.xhtml", "<html><body><div>Atlas</div>"
					+ "<a id=\"go\" href=\"res:map.xhtml\">Map</a></body></html>");
			FileUtils.writeFile(demo + "map.xhtml", "<html><head><script>function init() {"
					+ " var map = document.getElementById('map'); map.setCenter('39.81', '116.31'); centred = map.zoom > 0; }</script></head>"
					+ "<body onload=\"init()\">" + MAP + "</body></html>");
			HtmlPage home = client.open("demo", "");
			// The first page's screen is kept so later checks can see that it comes back to the
			// front.
			Activity host = client.screen;
			ShownPage first = new ShownPage(host, home);
			Activity screen = mapFrom(client, first);
			HtmlPage mapPage = ClientHarness.currentPage();
			backToTheMap(client, mapPage);
			// an app whose first page is a map, opened over the map page and closed: the map page is in front again
			client.open("direct", "");
			Activity direct = client.screen;
			client.back();
			View shown = AppContext.currentActivity.getWindow().getDecorView();
			BaiduMapElement map = (BaiduMapElement) mapPage.findElementById("map");
			ClientHarness.await(20, () -> draw(shown) != null && map.mapView.isShown());
			backToTheMap(client, mapPage);
			// the first page drawn on the map screen: its map link opens a map page run after its map binds
			mapPage.openLink(new HtmlEvent("res:index.xhtml", (short) 1, "demo"), null, false, screen);
			client.follow(5);
			Activity again = mapFrom(client, new ShownPage(screen, ClientHarness.currentPage()));
			client.back();
			client.back();
			// back: the map screen goes and the first page is in front, drawn; its link opens the map again
			client.back();
			assertTrue(screen.isFinishing());
			assertSame(host, AppContext.currentActivity);
			assertTrue(ShownPage.shows(first.draw(), first.element("go")));
			// so also after the app direct is opened over it and closed
			client.open("direct", "");
			Activity directOverFirst = client.screen;
			client.back();
			assertSame(host, AppContext.currentActivity);
			assertTrue(ShownPage.shows(first.draw(), first.element("go")));
			screen = mapFrom(client, first);
			client.back();
			client.back();
			// All five screens opened on the way must be finishing, with only the desktop left.
			leftForTheDesktop(host, screen, direct, again, directOverFirst);
		}
	}

	@Test
	public void anAmapPageShowsItsMapViewOverTheElementAndRunsItsScript() {
		open("var got; function init() { got = document.getElementById('amap').objName; }",
				"<div>above</div><gaodemap id=\"amap\"/>", GaodeMapActivity.class);
		assertEquals("gaodemap", js("got"));
		AmapElement map = (AmapElement) page.findElementById("amap");
		View view = page.screenView.amapView;
		assertSame(page.screenView, view.getParent());
		assertEquals(View.VISIBLE, view.getVisibility());
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		// The view's layout params follow the element's measured bounds; y above 0 shows the div
		// above pushed it down.
		assertEquals(map.measuredBounds.y, at.y);
		assertEquals(map.measuredBounds.height, at.height);
		assertTrue(at.y > 0 && at.height > 0);
	}

	@Test
	public void searchesThatFindNothingAnswerEachCallbackWithMinusOne() {
		open("var got = [];"
				+ "function note(name) { return function (found, code) { got.push(name + ' ' + found + ' ' + code); }; }"
				+ "function init() { var map = document.getElementById('map');"
				+ " map.onGetGeoResult = note('geo'); map.onGetAddrResult = note('addr'); map.onAddMarkResult = note('marks');"
				+ " map.onAddGeoMarkResult = note('mark'); map.onReverseGeocode = note('reverse');"
				+ " map.getGeoResult('Gate', 'Beijing'); map.getAddrResult('Street', 'Beijing');"
				+ " map.addMarksByName('Park', 'Beijing'); map.addGeoMarkByName('Museum', 'Beijing');"
				+ " map.reverseGeocode('39.9', '116.4'); }",
				// a mark without a position is looked up by its address: found nowhere, it is left out
				"<baidumap id=\"map\"><mark id=\"b\" name=\"Tower\" city=\"Beijing\"/></baidumap>", GMapActivity.class);
		// The callbacks may come in any order, so they are sorted; each answers with found null
		// and code -1.
		assertEquals("addr null -1,geo null -1,mark null -1,marks null -1,reverse null -1", js("got.sort().join()"));
		// JS numbers come back as Double, hence 0.0.
		assertEquals(0.0, js("document.getElementById('map').locations.length"));
		// the queue is free again for the next search
		js("got = []; document.getElementById('map').getGeoResult('Gate', 'Beijing')");
		// Idling lets the new search answer, which it can only do if the earlier ones freed the
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("geo null -1", js("got.join()"));
	}

	@Test
	public void coordinatesConvertByTheirTypeAndDistancesAreMeasured() {
		open("var map; function init() { map = document.getElementById('map'); }", MAP,
				GMapActivity.class);
		// GPS (WGS-84) and the common Chinese coordinates (GCJ-02) of one place, in the map's (BD-09)
		js("var gps = map.coordinateConverter({ type: 'gps', latitude: '39.9', longitude: '116.4' });"
				+ "var common = map.coordinateConverter({ type: 'common', latitude: '39.9', longitude: '116.4' })");
		assertEquals(39.9077, (Double) js("gps.latitude"), 1e-4);
		assertEquals(116.4126, (Double) js("gps.longitude"), 1e-4);
		assertEquals(39.9063, (Double) js("common.latitude"), 1e-4);
		assertEquals(116.4064, (Double) js("common.longitude"), 1e-4);
		// An argument that is no coordinate object gives null.
		assertNull(js("map.coordinateConverter('no place')"));

		// a hundredth of a degree along the equator
		assertEquals(1112, (Double) js("map.getDistance({ latitude: 0, longitude: 0 }, { latitude: 0, longitude: 0.01 })"), 1);
		// A point without a longitude gives a distance of 0.
		assertEquals(0.0, js("map.getDistance({ latitude: 0 }, { latitude: 0, longitude: 0.01 })"));
	}

	@Test
	public void theZoomStaysWithinTheMapsBoundsAndACentreThatIsNoNumberIsRefused() {
		open("var map; function init() { map = document.getElementById('map'); }", MAP,
				GMapActivity.class);
		// With no zoom in the markup, the map starts at 13.
		assertEquals(13.0, ((Number) js("map.zoom")).doubleValue(), 0);
		// setZoom reports success even when it clamps; 25 becomes 21, and below, 1 becomes 3.
		assertEquals(true, js("map.setZoom(25)"));
		assertEquals(21.0, ((Number) js("map.zoom")).doubleValue(), 0);
		js("map.setZoom(1)");
		assertEquals(3.0, ((Number) js("map.zoom")).doubleValue(), 0);

		assertEquals(false, js("map.issetcenter"));
		// A comma decimal is no number: refused, and issetcenter stays false.
		assertEquals(false, js("map.setCenter('39,9', '116.4')"));
		assertEquals(false, js("map.issetcenter"));
		assertEquals(true, js("map.setCenter('39.9', '116.4')"));
		assertEquals(true, js("map.issetcenter"));
		assertEquals(39.9, js("map.centerlatitude"));
	}
}
