package com.selrelio.locus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ResourceUtil;

import java.util.ArrayList;

/**
 * The 3x3 pattern of the lock: nine points in a square grid and the line a finger traces through
 * them. A traced pattern is the numbers of its points (0-8, row by row) in order; it is checked
 * against the saved one. The saved pattern, the tip shown above the grid and the logo are kept in
 * the client's preferences.
 */
public class LocusPassWordView extends View {
	static final String PASSWORD = "locus_password";
	static final String TIP = "locus_tip";
	static final String LOGO = "locus_logo";
	// the traced points and line, and the same when the pattern is wrong
	static final int LINE_COLOR = 0xff2c98d8;
	static final int ERROR_COLOR = 0xffe21e25;

	public static String tipText;
	public static String logoPath;

	private final ArrayList<Integer> traced = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CompleteListener listener;
	private boolean error;
	private boolean tracing;
	private float fingerX;
	private float fingerY;
	private final Runnable clearLater = this::clearPassword;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static SharedPreferences preferences() {
		Context ctx = AppContext.getContext();
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The tip over the grid: the saved one, else the default text. */
	public static String loadTip() {
		return preferences().getString(TIP, ResourceUtil.getString("exmobi_setpattern_tip_input", AppContext.getContext()));
	}

	/** The logo image of the lock ("" for none). */
	public static String loadLogoPath() {
		return preferences().getString(LOGO, "");
	}

	/** The saved pattern ("" for none: nothing is locked). */
	static String loadPassword() {
		return preferences().getString(PASSWORD, "");
	}

	public void setOnCompleteListener(CompleteListener listener) {
		this.listener = listener;
	}

	/** True when password is the saved pattern. */
	boolean verifyPassword(String password) {
		String saved = loadPassword();
		return saved.length() > 0 && saved.equals(password);
	}

	/** Shows the traced pattern as wrong for a second, then clears it. */
	void markError() {
		error = true;
		invalidate();
		postDelayed(clearLater, 1000);
	}

	void clearPassword() {
		traced.clear();
		error = false;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		return (getWidth() - 3 * cell()) / 2 + (point % 3 + 0.5f) * cell();
	}

	private float centerY(int point) {
		return (getHeight() - 3 * cell()) / 2 + (point / 3 + 0.5f) * cell();
	}

	// the point within a third of a cell of (x, y), -1 for none
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (Math.hypot(x - centerX(i), y - centerY(i)) < cell() / 3) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// a wrong pattern's clear still to come would wipe this one
			removeCallbacks(clearLater);
			clearPassword();
			tracing = true;
			// fall through: the point under the finger is the first one
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(fingerX, fingerY);
			if (tracing && point >= 0 && !traced.contains(point)) {
				traced.add(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			tracing = false;
			if (!traced.isEmpty() && listener != null) {
				StringBuilder password = new StringBuilder();
				for (int i = 0; i < traced.size(); i++) {
					password.append(traced.get(i));
				}
				listener.onComplete(password.toString());
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cell() / 6;
		int color = error ? ERROR_COLOR : LINE_COLOR;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(color);
		for (int i = 1; i < traced.size(); i++) {
			canvas.drawLine(centerX(traced.get(i - 1)), centerY(traced.get(i - 1)), centerX(traced.get(i)),
					centerY(traced.get(i)), paint);
		}
		if (tracing && !traced.isEmpty()) {
			int last = traced.get(traced.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
		// traced points filled, the others as grey rings
		for (int i = 0; i < 9; i++) {
			boolean on = traced.contains(i);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? color : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius, paint);
		}
	}
}
