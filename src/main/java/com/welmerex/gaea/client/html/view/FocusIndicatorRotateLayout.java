package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The focus indicator of a camera preview: a layout whose background shows the focus state.
 * state is 0 while no focus is shown.
 */
public class FocusIndicatorRotateLayout extends FrameLayout {
	public int state;

	/**
	 * The constructor with attributes, so the layout can be inflated from XML.
	 */
	public FocusIndicatorRotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
