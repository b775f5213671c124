/*
 * Lays out a full-size container that takes the page's fixed size, or the screen size when either
 * fixed dimension is unset, and keeps only its top margin. On a tap whose click attribute is
 * "script:photouploadonclick" it starts CameraPreviewActivity, passing attribute 317 as the "path"
 * extra. The handled flag links the touch callbacks: onChange clears it on press, onSelect sets it
 * on any move, and onActivate launches only if the gesture never moved and the parent did not
 * process it, then clears it again. A type 3 container with children also writes its measured size
 * back to the page's screenSize.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;

public class PhotoUploadView extends DivView {
	public boolean photoTaken;
	public String photoKey;
	/**
	 * True once a move is seen in the current gesture; suppresses the camera launch on release.
	 */
	boolean handled = false;
	public PhotoUploadView(HtmlNode nodeData) {
		super(nodeData);
		this.styleFlags |= 1;
		initView();
	}

	private void initView() {
		loadAttributes();
		HtmlAttributes style = getStyle();
		photoKey = style.getString(737, "");
	}

	private int index = -1;
	public int getIndex(){
		return this.index;
	}
	
	@Override
	public int getIntrinsicSize(int direction,Context c) {
		HtmlPage page = this.getPage();
		// The fixed size is used only when both dimensions are positive; direction 0 gives width,
		// anything else gives height.
		if(page.fixedWidth > 0 && page.fixedHeight> 0){
			if(direction == 0){
				return page.fixedWidth;
			}
			else{
				return page.fixedHeight;
			}
		}
		else{
			if(direction == 0){
				return page.screenSize.width;
			}
			else{
				return page.screenSize.height;
			}
		}
	}

	@Override
	public void onLayoutChanged(int width, int height, int dx, int dy, Context c) {
		// only the top margin is kept
		this.margins.bottom = 0;
		this.margins.right = 0;
		this.margins.left = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			HtmlElement lineView = getChild(i);
			// Each child is measured at the full width and the height minus the top margin; a
			// non-positive width or height falls back to the page's screen size.
			if (width > 0 && height > 0) {
				lineView.onMeasure(new Size(width, height - margins.top - margins.bottom), c);
			} else {
				HtmlPage page = this.getPage();
				lineView.onMeasure(new Size(page.screenSize.width - margins.left - margins.right, page.screenSize.height - margins.top  - margins.bottom), c);
			}
		}
		contentSize.width = width;
		int layoutWidth = Math.max(width - margins.left - margins.right, 0);
		lineGroups.clear();
		measureChildren(layoutWidth, c);
		// Height fitting happens only for a positive height, so a zero height keeps the measured
		// content height.
		if (height > 0) {
			fitHeight(Math.max(height - margins.top  - margins.bottom, 0));
		}
		zOrder = contentSize.width;
		offset = contentSize.height;
		
		childCount = getChildCount();
		// Writing contentSize into the page's screenSize changes what later getIntrinsicSize calls
		// return when the page has no fixed size.
		if (childCount != 0 && getType() == 3) {
			HtmlPage page = this.getPage();
			page.screenSize.width = contentSize.width;
			page.screenSize.height = contentSize.height;
		}
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context c, PaintContext cache) {
		super.onDraw(canvas, rect, c, cache);
	}

	@Override
	public boolean onActivate(TouchEvent e) {
		boolean process = super.onActivate(e);
		if(style != null){
			// Launches only when the parent handler did not process the event and no move happened
			// since the press.
			if(!process && !handled){
				String str = style.getString(219, "");
				
				if(str != null && str.length() > 0){
					if(str.equals("script:photouploadonclick")){
						String actionparam = this.style.getString(317, "");
						
						Intent it =  new Intent(AppContext.getActivity(),CameraPreviewActivity.class); 
						it.putExtra("path",actionparam);
						// The activity is started with request code 0.
						AppContext.getActivity().startActivityForResult(it,0);
					}
				}
			}
		}
		// Reset after each release so the next gesture starts unsuppressed.
		handled = false;
		return true;
	}

	@Override
	public boolean onPrompt(BackKeyEvent e, Context c) {
		return super.onPrompt(e, c);
	}

	@Override
	public boolean onSelect(TouchMoveEvent ev) {
		handled = true;
		return false;
	}

	@Override
	public boolean onChange(TouchDownEvent ev) {
		super.onChange(ev);
		handled = false;
		return true;
	}

	@Override
	public boolean setActive(boolean active) {
		return super.setActive(active);
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public void onDetachHook() {
		super.onDetachHook();
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public boolean isInlineBlock() {
		return true;
	}
}
