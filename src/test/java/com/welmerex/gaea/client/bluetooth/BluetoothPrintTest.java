/*
 * Drives the print screen through Robolectric against a client that shows a two-line receipts page
 * in window 0 and has one bonded shadow device named "Printer". The print screen asks for a
 * printer by starting an activity for result. pick() follows that request into the device list
 * activity, taps the first row and hands the list's result back, as the framework would on finish.
 * One test starts with the adapter on and waits for the connection. The other starts with it off
 * and expects an enable request before the picker opens.
 */
package com.welmerex.gaea.client.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The print screen of the page in front, printing on a paired Bluetooth printer picked from the
 * device list.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

	/**
	 * The default adapter, whose shadow each test sets as enabled or not before building the print
	 * screen.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Shutting the shared context down before init keeps state from an earlier test out of
		// this one.
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		GaeaAndroid host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "receipts";
		msg.content = "<html><body><text>Receipt 12</text><text>Total 3.50</text></body></html>";
		// This page's two text elements are what the print screen later shows, joined by a
		// newline.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		// Only one bonded device, so the list's first item must be this name and address.
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	// the layout a screen set
	private static ViewGroup content(Activity screen) {
		// The first child of android.R.id.content is the root view the activity set.
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	// the picker the print screen opens for result 1910, and the device tapped in it
	private static void pick(Activity print, int requestCode) {
		ShadowActivity.IntentForResult asked = shadowOf(print).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		// The list activity is built from the very intent the print screen started, so it sees
		// whatever extras that intent carries.
		Activity list = Robolectric.buildActivity(DeviceListActivity.class, asked.intent).setup().get();
		ListView devices = (ListView) content(list).getChildAt(0);
		assertEquals("Printer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
		// Position 0 is the single bonded printer; the click is expected to set a result and
		// finish the list.
		devices.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(print).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void thePageTextPrintsOnThePrinterPickedFromTheList() throws Exception {
		shadowOf(adapter).setEnabled(true);
		BluetoothPrint print = Robolectric.buildActivity(BluetoothPrint.class).setup().get();
		ViewGroup screen = content(print);
		assertEquals("Receipt 12\nTotal 3.50", ((TextView) ((ScrollView) screen.getChildAt(0)).getChildAt(0)).getText().toString());
		// Child 0 is the scroll view with the text, and child 1 is the control that opens the
		// picker.
		screen.getChildAt(1).performClick();
		pick(print, 1910);
		// The connection completes off the test thread, so this polls every 10 ms, at most 100
		// times, or about one second. It does not fail here; the toast check below fails if the
		// connection never came up.
		for (int i = 0; i < 100 && BluetoothState.connection.getState() != BluetoothConnection.STATE_CONNECTED; i++) {
			Thread.sleep(10);
		}
		// The "Connected" toast is posted to the main looper and only shows once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connected to Printer", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withBluetoothOffItIsTurnedOnBeforeThePrinterIsPicked() {
		shadowOf(adapter).setEnabled(false);
		BluetoothPrint print = Robolectric.buildActivity(BluetoothPrint.class).setup().get();
		// With the adapter off, starting the printer must first ask to enable Bluetooth rather
		// than open the device list.
		BluetoothState.startPrinter(print, "Receipt 12", "", true);
		ShadowActivity.IntentForResult asked = shadowOf(print).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
		// RESULT_OK stands for the user agreeing to turn Bluetooth on, after which the picker is
		// expected with request code 1910.
		shadowOf(print).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		pick(print, 1910);
	}
}
