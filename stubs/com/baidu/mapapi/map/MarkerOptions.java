package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MarkerOptions, which no package registry serves: a marker at a
 * point, drawn as its image standing on the point (a plain red dot when it has none).
 */
public final class MarkerOptions extends OverlayOptions {

	private static final int DOT_RADIUS = 10;

	private LatLng position;
	private BitmapDescriptor icon;
	/**
	 * In this stub, draggable is stored but never read by this class, so markers cannot be
	 * dragged; in the Baidu SDK, a draggable marker can be dragged on the map.
	 */
	private boolean draggable;
	private int zIndex;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		return new Marker(map, this);
	}

	/** Where the marker shows in the view; null without a position. */
	RectF bounds(Projection projection, Context context) {
		if (position == null) {
			return null;
		}
		Point p = projection.toScreenLocation(position);
		Bitmap bitmap = icon == null ? null : icon.getBitmap(context);
		if (bitmap == null) {
			return new RectF(p.x - DOT_RADIUS, p.y - 2 * DOT_RADIUS, p.x + DOT_RADIUS, p.y);
		}
		return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(),
				p.x + bitmap.getWidth() / 2f, p.y);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Context context, Paint paint) {
		RectF r = bounds(projection, context);
		if (r == null) {
			return;
		}
		Bitmap bitmap = icon == null ? null : icon.getBitmap(context);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, r.left, r.top, null);
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, paint);
	}
}
