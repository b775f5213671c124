package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Base of the image elements: a picture (src) shown stretched to the element's rect, with an
 * optional link opened on a tap (setClickSrc). A picture on the device is loaded by the element
 * itself; a remote one is given by whoever fetched it: a pull list fills its template image with
 * setImage, showLoading or showFailed, and the bytes of a request made for the element come to
 * onData. Subclasses draw more through draw and take touches first through handleDelete.
 */
public class BaseView extends HtmlElement {

	/**
	 * These states say what draw shows while extraIcon is null: nothing for IMAGE, the placeholder
	 * for LOADING, the error image for FAILED.
	 */
	private static final int IMAGE = 0;
	private static final int LOADING = 1;
	private static final int FAILED = 2;

	// the picture: a file path or a URL (attribute 253)
	public String src;
	// the picture once loaded or given
	public Drawable extraIcon;
	// the picture is a file on the device (or in the image cache), loaded here
	public boolean localImage;
	// the size is to be measured again (the list changed the picture)
	public boolean needsMeasure;
	// set after the first draw; subclasses place their parts once, before it is set
	public boolean prepared;
	/**
	 * This is the cached size; 0 or less makes the next getIntrinsicSize measure again.
	 */
	public int intrinsicWidth;
	public int intrinsicHeight;
	// a pull list gave the picture (or its loading or failed state)
	boolean imageGiven;

	private int imageState = IMAGE;
	private String clickSrc = "";

	public BaseView(HtmlNode node) {
		super(node);
		src = getStyle().getString(253, "").trim();
		// Anything without a remote prefix counts as local, including an empty src, which
		// loadImage then skips.
		localImage = !isRemote(src);
		setClickSrc(getStyle().getString(216, ""));
	}

	static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")
				|| url.startsWith("sftp://") || url.startsWith("cache@") || url.startsWith("directurl:");
	}

	/** The picture of a pull-list row, loaded by the list. */
	public void setImage(Drawable d) {
		extraIcon = d;
		imageState = IMAGE;
		imageGiven = true;
		// A new picture may change the layout, so subclasses place their parts again at the next
		// draw.
		prepared = false;
	}

	/** The picture is being fetched: a placeholder is drawn until it comes. */
	public void showLoading() {
		extraIcon = null;
		imageState = LOADING;
		imageGiven = true;
	}

	/** The picture could not be had: the error image is drawn. */
	public void showFailed() {
		extraIcon = null;
		imageState = FAILED;
		imageGiven = true;
	}

	/** The link opened when the image is tapped; empty for none. */
	public void setClickSrc(String link) {
		clickSrc = link == null ? "" : link.trim();
		if (clickSrc.length() > 0) {
			// Flag bit 1 follows whether there is a link.
			styleFlags |= 1;
		} else {
			styleFlags &= ~1;
		}
	}

	// loads a picture on the device once; a missing or unreadable file shows the error image
	private void loadImage(Context context) {
		// The load is tried only once: after it has loaded or failed, or while a list state is
		// shown, each draw skips it.
		if (extraIcon != null || imageState != IMAGE || !localImage || src.length() == 0) {
			return;
		}
		HtmlPage page = getPage();
		// Without a page, src is used as the path unchanged.
		String path = page == null ? src
				: ViewUtils.resolveUrl(page.appId, src, null, page.pushIdentifier, page.pageStack);
		extraIcon = DrawableCache.getInstance().getDrawable(path,
				context != null ? context : AppContext.getContext());
		if (extraIcon == null) {
			// A failed load is marked FAILED, so the error image is drawn and the file is not read
			// again on every draw.
			imageState = FAILED;
		}
	}

	/**
	 * Width (axis 0) or height (axis 1): the style's size, else the picture's own, else 30 dip.
	 * A side the style leaves out follows the picture's ratio.
	 */
	@Override
	public int getIntrinsicSize(int axis, Context context) {
		if (needsMeasure || intrinsicWidth <= 0 || intrinsicHeight <= 0) {
			loadImage(context);
			int w = styleSheet.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
			int h = styleSheet.getHeight(0, -1);
			int iw = extraIcon != null ? extraIcon.getIntrinsicWidth() : 0;
			int ih = extraIcon != null ? extraIcon.getIntrinsicHeight() : 0;
			// A side the style leaves out takes the picture's ratio, e.g. a style height of 60 on
			// a 200x100 picture gives a width of 60*200/100 = 120.
			if (w <= 0 && h > 0 && iw > 0 && ih > 0) {
				w = h * iw / ih;
			} else if (h <= 0 && w > 0 && iw > 0 && ih > 0) {
				h = w * ih / iw;
			}
			// A side known from neither the style nor the picture falls back to 30 dip, so it is
			// never 0.
			intrinsicWidth = w > 0 ? w : (iw > 0 ? iw : ViewUtils.dip(30));
			intrinsicHeight = h > 0 ? h : (ih > 0 ? ih : ViewUtils.dip(30));
			needsMeasure = false;
			// A new size makes subclasses place their parts again at the next draw.
			prepared = false;
		}
		// Any other axis gets 0.
		return axis == 0 ? intrinsicWidth : axis == 1 ? intrinsicHeight : 0;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
		measuredBounds.set(rect);
		loadImage(context);
		draw(canvas, rect, context, paintContext);
		// Set after draw, so draw sees prepared false on the first pass and after any remeasure.
		prepared = true;
	}

	/** Draws the picture stretched to rect, or the placeholder while loading, or the error image. */
	public void draw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
		if (extraIcon != null) {
			canvas.drawImage(extraIcon, canvas.getPaint(), rect, 1, this);
		} else if (imageState == LOADING) {
			canvas.drawPlaceholder(rect);
		} else if (imageState == FAILED) {
			canvas.drawErrorImage(rect);
		}
	}

	/** A subclass takes a tap on a part of its own here; true when it did. */
	public boolean handleDelete(TouchEvent event) {
		return false;
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		if (hidden || disabled) {
			return false;
		}
		// A subclass's own part takes the tap before the link does.
		if (handleDelete(event)) {
			return true;
		}
		// The link opens only when the finger lifts within the element's bounds.
		if (clickSrc.length() > 0 && !exceedsBounds(event.x, event.y)) {
			HtmlEvent link = buildLink(clickSrc, "", "", defaultTarget);
			link.charset = charset;
			getPage().openLink(link, this, false, AppContext.getContext());
			return true;
		}
		return false;
	}

	/** The bytes of the remote picture fetched for this element. */
	@Override
	public void onData(byte[] content, int totalLen, int contentLen, String age) {
		if (content == null || content.length == 0) {
			showFailed();
		} else {
			// decodeByteArray gives null for bytes that are not an image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
			if (bitmap == null) {
				showFailed();
			} else {
				Context ctx = AppContext.getContext();
				// The Context's resources give the drawable the screen's density.
				setImage(ctx != null ? new BitmapDrawable(ctx.getResources(), bitmap) : new BitmapDrawable(bitmap));
				// The fetched picture may have another size, so it is measured again.
				needsMeasure = true;
			}
		}
		// The repaint also runs on failure, so the error image shows.
		requestRepaint();
	}

	@Override
	public void release() {
		// A local picture still in the IMAGE state is loaded again at the next draw.
		extraIcon = null;
	}
}
