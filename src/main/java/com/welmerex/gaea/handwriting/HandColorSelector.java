/*
 * The constructor builds a picker panel of ten colour swatch buttons in two rows, followed by
 * confirm and cancel buttons. Every button shares one ColorClickListener created with this view,
 * and each swatch carries its colour as its tag. The callback set through setCallback is kept in a
 * package-visible field next to defaultColor and highlightColor.
 */
package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class HandColorSelector extends RelativeLayout {
	private static final int[] colors = new int[] { Color.argb(255, 44, 152, 140),
			Color.argb(255, 48, 115, 170), Color.argb(255, 139, 26, 99),
			Color.argb(255, 112, 101, 89), Color.argb(255, 40, 36, 37),
			Color.argb(255, 226, 226, 226), Color.argb(255, 219, 88, 50),
			Color.argb(255, 129, 184, 69), Color.argb(255, 255, 0, 0),
			Color.argb(255, 0, 255, 0) };

	/**
	 * Same value as the fifth entry of colors.
	 */
	int defaultColor = Color.argb(255, 40, 36, 37);
	int highlightColor = Color.argb(255, 255, 255, 255);
	SelectCallback callback = null;

	private View.OnClickListener clickListener = new ColorClickListener(this);

	public HandColorSelector(Context context) {
		this(context, null);
	}

	public HandColorSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandColorSelector(Context context, AttributeSet attrs, int paramInt) {
		super(context, attrs, paramInt);
		// Runs once per instance; calling buildLayout again would add a second set of buttons.
		buildLayout(context);
	}

	public void buildLayout(Context context) {
		int length = colors.length;
		setBackgroundColor(Color.rgb(153, 168, 240));
		setPadding(0, 0, 0, 13);
		// x tracks the top row and y the bottom row. Both are left margins in pixels, advancing 63
		// for each 50-pixel swatch.
		int x = 10;
		int y = 10;
		for (int i = 0; i < length; i++) {
			int color = colors[i];
			ImageButton imageBtn = new ImageButton(context);
			imageBtn.setBackgroundColor(color);
			imageBtn.setOnClickListener(clickListener);
			imageBtn.setTag(color);

			LayoutParams rlBtnPrm = new LayoutParams(50, 50);

			// even indices go in the top row, odd ones in the bottom row
			if (i % 2 == 0) {
				rlBtnPrm.setMargins(x, 10, 0, 0);
				x += 63;
			} else {
				rlBtnPrm.setMargins(y, 70, 0, 0);
				y += 63;
			}

			addView(imageBtn, rlBtnPrm);
		}

		Button btnOk = new Button(context);
		btnOk.setText("确定");
		btnOk.setId(0x10);
		btnOk.setOnClickListener(clickListener);

		LayoutParams rlOkPrm = new LayoutParams(100, 45);
		// After the five top-row swatches x is 10 + 5 * 63 = 325. OK therefore sits at 355 and
		// Cancel at 465, leaving 10 pixels between the two 100-wide buttons.
		x += 30;
		rlOkPrm.setMargins(x, 9, 0, 0);

		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setId(0x20);
		btnCancel.setOnClickListener(clickListener);

		LayoutParams rlCancelPrm = new LayoutParams(100, 45);
		rlCancelPrm.setMargins(x + 110, 9, 0, 0);
		addView(btnOk, rlOkPrm);
		addView(btnCancel, rlCancelPrm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Touches that reach the panel itself are consumed, so they do not pass to views beneath
		// it.
		return true;
	}

	public void setCallback(SelectCallback callback) {
		this.callback = callback;
	}
}
