package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolygonOptions, which no package registry serves: an area
 * bounded by points, filled with a colour and outlined with a stroke.
 */
public final class PolygonOptions extends OverlayOptions {

	private List<LatLng> points = new ArrayList<LatLng>();
	private Stroke stroke = new Stroke(5, 0xFF000000);
	private int fillColor = 0xFF000000;

	public PolygonOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Context context, Paint paint) {
		if (points.size() < 3) {
			return;
		}
		Path path = PolylineOptions.path(points, projection, true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawPath(path, paint);
		}
	}
}
