/*
 * Tests the two photo paths of a page that the page host shows after an HtmlMessage to window 0.
 * The photo field, touched and activated, starts the system capture intent with an output file;
 * the test writes a 200 by 100 JPEG there, returns RESULT_OK and expects the field's value to be
 * that path and the file to be scaled to the field's scalewidth of 50. A script's
 * JSUtil.startCamera starts CustCameraActivity for result; the test builds that activity from the
 * same intent, gives it its surface, presses the shutter and expects RESULT_OK and a file at the
 * intent's path.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Photos for a page: its photo field through the system camera and the page host's results, and
 * the client's own camera screen a script starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	private GaeaAndroid host;
	private HtmlPage page;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// Shutdown before init drops whatever client state the previous test left.
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "photos";
		msg.content = "<html><body><form><input type=\"camera\" id=\"photo\" name=\"photo\" scalewidth=\"50\"/>"
				+ "</form></body></html>";
		// handleEvent returns true only when the window took the page; otherwise there would be no
		// current page to read.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		page = ViewUtils.getCurrentPage();
	}

	@Test
	public void thePhotoFieldGetsThePhotoTheCameraTookScaledToItsWidth() throws Exception {
		CameraView field = (CameraView) page.findElementById("photo");
		// A down event and then an activate, in the order a tap gives them, start the camera.
		field.onChange(new TouchDownEvent());
		field.onActivate(new TouchEvent());
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The camera is told to write its photo to the file this Uri names.
		String path = ((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// the camera's photo
		FileOutputStream out = new FileOutputStream(path);
		// A 200 pixel wide photo that must come back 50 wide after scaling.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// The result goes to the host, which hands it on to the field.
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		assertEquals(path, field.value);
		FileInputStream in = new FileInputStream(path);
		// The field overwrote the camera's file at the same path with the scaled image.
		assertEquals(50, BitmapFactory.decodeStream(in).getWidth());
		in.close();
	}

	@Test
	public void aScriptsCameraScreenTakesThePhotoIntoItsPath() {
		page.getJScript().getContext().callFunction("new JSUtil().startCamera('photo', 'sys:data/tmp/shot.jpg', 'high')");
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		// The script's camera is started for result under this request code.
		assertEquals(1906, asked.requestCode);
		assertEquals(CustCameraActivity.class.getName(), asked.intent.getComponent().getClassName());
		CustCameraActivity camera = Robolectric.buildActivity(CustCameraActivity.class, asked.intent).setup().get();
		// The content view's first child is the camera layout: the surface first, then a group of
		// controls whose second child is clicked as the shutter.
		ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		// Called directly so the screen has its surface before the shot is taken.
		camera.surfaceCreated(((SurfaceView) screen.getChildAt(0)).getHolder());
		((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The photo lands at the path the starting intent carries as its "path" extra.
		assertTrue(new File(asked.intent.getStringExtra("path")).isFile());
	}
}
