package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, which no package registry serves: the map of a
 * MapView. It keeps the map status, the overlays (in the order they were added), the device
 * position, the info window and the listeners; the view draws them plainly on a blank grid (no
 * map tiles) and hands taps to the listeners.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final int TILE = 256;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private int mapType = MAP_TYPE_NORMAL;
	private MyLocationData myLocation;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapDoubleClickListener mapDoubleClickListener;
	private OnMapLongClickListener mapLongClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		changed();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status, view.getWidth(), view.getHeight());
		changed();
	}

	/** Moves the map at once: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		changed();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		changed();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			changed();
		}
	}

	/** Takes every overlay and the info window off the map. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
		changed();
	}

	/** Shows the window's view above its point, in place of the window shown before. */
	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		View v = window.view;
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clicked) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Draws the map view into a bitmap and hands it to callback (later, on the main thread). */
	public void snapshot(final SnapshotReadyCallback callback) {
		int w = view.getWidth();
		int h = view.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		mapDoubleClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	/** A tap: on a marker (the topmost one) to the marker listener, else to the map listener. */
	void onTap(float x, float y) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker) {
				RectF r = ((MarkerOptions) overlay.options).bounds(projection, view.getContext());
				if (r != null && r.contains(x, y)) {
					if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
						return;
					}
					break;
				}
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	void onDoubleTap(float x, float y) {
		if (mapDoubleClickListener != null) {
			mapDoubleClickListener.onMapDoubleClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	void onLongPress(float x, float y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	/** A drag by dx, dy pixels moves the map with the finger. */
	void scrollBy(float dx, float dy) {
		Point centre = new Point(view.getWidth() / 2 + Math.round(dx), view.getHeight() / 2 + Math.round(dy));
		status = new MapStatus(getProjection().fromScreenLocation(centre), status.zoom);
		changed();
	}

	/** Puts the info window's view with its bottom centre on its point. */
	void placeInfoWindow() {
		if (infoWindow == null) {
			return;
		}
		View v = infoWindow.view;
		Point p = getProjection().toScreenLocation(infoWindow.position);
		int w = v.getMeasuredWidth();
		int h = v.getMeasuredHeight();
		v.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	void draw(Canvas canvas) {
		int w = view.getWidth();
		int h = view.getHeight();
		boolean satellite = mapType == MAP_TYPE_SATELLITE;
		// Satellite only changes the colours here; the SDK shows satellite imagery for
		// MAP_TYPE_SATELLITE.
		canvas.drawColor(satellite ? 0xFF2F4A3A : 0xFFF2EFE9);
		// a grid of the Mercator tiles, so that moving and zooming show
		double size = Projection.worldSize(status.zoom);
		float left = (float) (w / 2.0 - Projection.toWorldX(status.target.longitude, size));
		float top = (float) (h / 2.0 - Projection.toWorldY(status.target.latitude, size));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(satellite ? 0xFF4F6A5A : 0xFFDDD8CF);
		for (float x = left % TILE; x < w; x += TILE) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (float y = top % TILE; y < h; y += TILE) {
			canvas.drawLine(0, y, w, y, paint);
		}
		Projection projection = getProjection();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.options.draw(canvas, projection, view.getContext(), paint);
		}
		if (myLocation != null) {
			Point p = projection.toScreenLocation(new LatLng(myLocation.latitude, myLocation.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x330078FF);
			canvas.drawCircle(p.x, p.y, projection.metersToPixels(myLocation.accuracy, myLocation.latitude), paint);
			paint.setColor(0xFF0078FF);
			canvas.drawCircle(p.x, p.y, 8, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	private void changed() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.requestLayout();
			view.invalidate();
		} else {
			view.post(new Runnable() {
				public void run() {
					changed();
				}
			});
		}
	}

	/** Receives the bitmap BaiduMap.snapshot drew. */
	public static abstract class SnapshotReadyCallback {
		public abstract void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMarkerClickListener {
		/** True when the click was handled. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}
}
