package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.gaea.handwriting.HandColorSelector;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingPopupWindowTest {

	private static void touch(View v, int action, float x, float y) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void thePenColourChosenOnThePanelWritesOnThePad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HandwritingPopupWindow.Pad pad = new HandwritingPopupWindow.Pad(activity);
		LinearLayout layout = HandwritingPopupWindow.buildLayout(activity, pad, null);
		layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 600, 800);

		HandColorSelector colors = (HandColorSelector) layout.getChildAt(1);
		for (int i = 0; i < colors.getChildCount(); i++) {
			if (Integer.valueOf(Color.RED).equals(colors.getChildAt(i).getTag())) {
				colors.getChildAt(i).performClick();
			}
		}
		colors.findViewById(0x10).performClick();
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 300, 100);
		touch(pad, MotionEvent.ACTION_UP, 300, 100);

		File png = File.createTempFile("writing", ".png");
		assertTrue(pad.save(png.getPath()));
		FileInputStream in = new FileInputStream(png);
		assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(150, 100));
		in.close();
	}
}
