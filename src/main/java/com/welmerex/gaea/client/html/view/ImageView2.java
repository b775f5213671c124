/*
 * Image item that draws an optional extra icon fitted to its bounds and a delete icon in its top
 * right corner, and deletes the image when that icon is tapped. The constructor copies cached text
 * for the style's key 253 value into data and loads the delete icon drawable. getIntrinsicSize
 * measures the delete icon and records intrinsicWidth and intrinsicHeight, which draw reads for
 * the icon bounds, so measuring has to come before the first draw. A tap inside the icon deletes
 * the file, evicts its drawable cache entry, removes it from the grandparent's itemList and posts
 * an event.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.EventData;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

public class ImageView2 extends BaseView {
	private ImageHolder deleteIcon;
	private String data = "";
	private Rect2 iconBounds = new Rect2();
	private Rect2 extraBounds = new Rect2();

	public ImageView2(HtmlNode elem) {
		super(elem);
		String name = ViewUtils.getCacheKey(getStyle().getString(253, ""));
		CacheEntry entry = DrawableCache.getInstance().find(name);
		if (entry != null) {
			data = entry.text;
		}
		initDeleteIcon();
	}

	private void initDeleteIcon() {
		// The icon is loaded only when missing; after loadImage has run on the holder, its
		// drawable is looked up in the app drawable cache by the holder's url.
		if (deleteIcon == null || deleteIcon.drawable == null) {
			DrawableCache cache = AppContext.drawableCache;
			deleteIcon = new ImageHolder();
			ViewUtils.loadImage("", deleteIcon, this, ImageAction.SYSTEM_IMAGE_CANERA_DELETE);
			deleteIcon.drawable = cache.getDrawable(deleteIcon.url, AppContext.getContext());
		}
	}

	public String getSrc() {
		return src;
	}

	@Override
	public int getIntrinsicSize(int 维度, Context context) {
		switch (维度) {
		case 0:
			// Falls back to 20 dip when there is no icon drawable; the result is stored in
			// intrinsicWidth for draw to use.
			if (deleteIcon != null && deleteIcon.drawable != null) {
				intrinsicWidth = deleteIcon.drawable.getIntrinsicWidth();
			} else {
				intrinsicWidth = ViewUtils.dip(20);
			}
			return intrinsicWidth;
		case 1:
			if (deleteIcon != null && deleteIcon.drawable != null) {
				intrinsicHeight = deleteIcon.drawable.getIntrinsicHeight();
			} else {
				intrinsicHeight = ViewUtils.dip(20);
			}
			return intrinsicHeight;
		default:
			return 0;
		}
	}

	@Override
	public void draw(Canvas2 canvas, Rect2 rect, Context context,
			PaintContext paintContext) {
		// Bounds are kept relative to the view's origin and offset by rect on each draw. The
		// delete icon is inset 6 dip from the right and 2 dip from the top: width 100, icon width
		// 24 and 6 dip equal to 6 px give x = 70.
		if (!prepared) {
			extraBounds.set(rect);
			extraBounds.x = 0;
			extraBounds.y = 0;
			// the delete icon sits in the top right corner
			iconBounds.width = intrinsicWidth;
			iconBounds.height = intrinsicHeight;
			iconBounds.x = rect.width - iconBounds.width - ViewUtils.dip(6);
			iconBounds.y = ViewUtils.dip(2);
			if (extraIcon != null) {
				extraBounds = ViewUtils.fitRect(extraBounds,
						extraIcon.getIntrinsicWidth(),
						extraIcon.getIntrinsicHeight());
			}
		}

		if (extraIcon != null) {
			// Copies are offset, so the stored relative bounds are not shifted again on each draw.
			Rect2 drawRect = new Rect2(extraBounds);
			drawRect.x += rect.x;
			drawRect.y += rect.y;
			canvas.drawImage(extraIcon, canvas.getPaint(), drawRect, this);
		}

		if (deleteIcon.drawable != null) {
			Rect2 deleteRect = new Rect2(iconBounds);
			deleteRect.x += rect.x;
			deleteRect.y += rect.y;

			canvas.drawImage(deleteIcon.drawable, canvas.getPaint(), deleteRect, this);
		}
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public boolean handleDelete(TouchEvent touchEvent) {
		// The touch point is tested against iconBounds, which hold relative coordinates. The
		// grandparent has to be a PhotoUploadView2 for the cast, and the posted event of type 0
		// carries the grandparent and the direct parent; returning true marks the touch as
		// handled.
		if (iconBounds.contains(touchEvent.x, touchEvent.y)) {
			HtmlElement element = getParent();
			HtmlElement parent = element.getParent();
			String src = getSrc();
			FileUtils.deleteFile(src);
			String cacheName = ViewUtils.getCacheKey(src);
			DrawableCache.getInstance().remove(cacheName);
			EventData evt = new EventData();
			evt.parent = parent;
			evt.child = element;
			((PhotoUploadView2) parent).itemList.remove(src);
			CoreManager.getInstance().postEvent(0, evt, AppContext.getContext());
			return true;
		}
		return false;
	}

	public String getData() {
		return data;
	}

	@Override
	public void release() {
		super.release();

		// Bounds are nulled here, so draw and handleDelete must not run after release.
		iconBounds = null;
		extraBounds = null;
		if (deleteIcon != null) {
			deleteIcon.release();
			deleteIcon = null;
		}
	}
}
