package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView, which no package registry serves: a plain Android view
 * that draws its BaiduMap (overlays, the device position and the info window on a blank grid; no
 * map tiles) and passes taps, double taps, long presses and drags to it. The activity that holds
 * it passes on its lifecycle, as the SDK asks.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final GestureDetector gestures;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		map = new BaiduMap(this);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				map.onDoubleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				map.scrollBy(dx, dy);
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeInfoWindow();
	}

	/**
	 * Empty in this stub; the SDK's MapView pauses, resumes and frees its map rendering in these
	 * calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
