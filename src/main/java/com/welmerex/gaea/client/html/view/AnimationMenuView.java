package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * An animation menu (tag 125): a round button (icon 258) in one corner of a square, which on a
 * tap spreads its items over a quarter circle in the square and gathers them back on the next
 * tap. The items are the children of the markup (icon 258, pressed icon 279, link 216, target
 * 234); a tapped item opens its link. The button takes the corner nearest to the screen's edges.
 * Spreading and gathering take 5 frames, stepped by AnimationHandler (message 1014, arg1 11
 * gathers) and paced by drawing. tag holds the items' markup as scripts read and set it.
 */
public class AnimationMenuView extends HtmlElement {
	static final int STEPS = 5;

	// ElementStyle: label is the link, tag the target; extras is the item's rect on the page
	public ArrayList items = new ArrayList();
	public int itemCount;
	// how far each item moves between the gathered and the spread place
	public int[] offsetsX = new int[0];
	public int[] offsetsY = new int[0];
	public boolean expanded;
	public boolean animating;
	public boolean dragging;
	public int animationStep;
	final Handler handler = new AnimationHandler(this);
	ImageHolder icon = new ImageHolder();
	boolean buttonPressed;
	int pressedItem = -1;

	public AnimationMenuView(HtmlNode node) {
		super(node);
		name = getStyle().getString(228, "");
		ViewUtils.bindImage(getStyle().getString(258, ""), icon, this, null);
		tag = ViewUtils.toInnerHtml(node);
		buildItems(node);
	}

	private void buildItems(HtmlNode parent) {
		items.clear();
		for (int i = 0; i < parent.getChildCount(); i++) {
			HtmlAttributes attrs = parent.getChild(i).getAttributes();
			ElementStyle item = new ElementStyle(null);
			item.title = attrs.getString(251, "");
			item.label = attrs.getString(216, "");
			item.tag = attrs.getString(234, "");
			item.normalIcon = drawable(attrs.getString(258, ""));
			item.pressedIcon = drawable(attrs.getString(279, ""));
			items.add(item);
		}
		itemCount = items.size();
		// The arrays are sized to the items so place can index them by item.
		offsetsX = new int[itemCount];
		offsetsY = new int[itemCount];
		// A rebuilt menu starts gathered.
		expanded = false;
	}

	private Drawable drawable(String path) {
		ImageHolder holder = new ImageHolder();
		ViewUtils.bindImage(path, holder, this, null);
		// An empty URL gives null; the item then falls back to its normal icon or a grey circle.
		return holder.url.length() > 0 ? AppContext.drawableCache.getDrawable(holder.url, AppContext.getContext()) : null;
	}

	public String getInnerHtml() {
		return tag != null ? tag : "";
	}

	public void setInnerHtml(String html) {
		HtmlParser parser = new HtmlParser(getPage());
		// The markup is wrapped so the parsed root's children are the items, as in the original
		// markup.
		parser.parse("<animationmenu>" + html + "</animationmenu>");
		tag = html;
		// Any running animation is dropped so toggle works on the new items.
		animating = false;
		buildItems(parser.getRoot());
		requestRepaint();
	}

	private int buttonSize() {
		return ViewUtils.dp(48);
	}

	private int itemSize() {
		return ViewUtils.dp(40);
	}

	@Override
	public void onLayoutChanged(int width, int height, int x, int y, Context ctx) {
		// room for the button and the items spread a radius away from it
		zOrder = offset = ViewUtils.dp(120) + buttonSize();
	}

	@Override
	public int getIntrinsicSize(int dimension, Context ctx) {
		return dimension == 0 ? zOrder : offset;
	}

	/** The button's rect when the menu's square is at (x, y). */
	private Rect2 buttonRect(int x, int y) {
		int s = buttonSize();
		// The button goes right when the square's middle lies right of the screen's middle; bottom
		// is chosen the same way.
		boolean right = x + zOrder / 2 > ViewUtils.getScreenWidth() / 2;
		boolean bottom = y + offset / 2 > ViewUtils.getScreenHeight() / 2;
		return new Rect2(right ? x + zOrder - s : x, bottom ? y + offset - s : y, s, s);
	}

	/**
	 * Puts the items where the running animation ends, the menu's square being at (x, y): spread
	 * when the menu is gathered now, gathered when it is spread.
	 */
	public void relocate(int x, int y) {
		place(x, y, !expanded);
	}

	/** Puts the items gathered under the button or spread, and notes how far they travel. */
	private void place(int x, int y, boolean spread) {
		Rect2 b = buttonRect(x, y);
		int cx = b.x + b.width / 2;
		int cy = b.y + b.height / 2;
		// the items spread towards the middle of the screen
		int dx = cx > ViewUtils.getScreenWidth() / 2 ? -1 : 1;
		int dy = cy > ViewUtils.getScreenHeight() / 2 ? -1 : 1;
		int radius = ViewUtils.dp(110);
		int s = itemSize();
		for (int k = 0; k < itemCount; k++) {
			// Angles run evenly from 0 to 90 degrees, so three items sit at 0, 45 and 90. A single
			// item sits at 45, which also keeps the division clear of zero.
			double angle = itemCount == 1 ? Math.PI / 4 : Math.PI / 2 * k / (itemCount - 1);
			offsetsX[k] = (int) Math.round(dx * radius * Math.cos(angle));
			offsetsY[k] = (int) Math.round(dy * radius * Math.sin(angle));
			Rect2 r = ((ElementStyle) items.get(k)).extras;
			r.width = r.height = s;
			// Gathered items sit centred on the button's centre.
			r.x = cx - s / 2 + (spread ? offsetsX[k] : 0);
			r.y = cy - s / 2 + (spread ? offsetsY[k] : 0);
		}
	}

	/** Starts spreading or gathering the items. */
	void toggle() {
		// Taps during an animation are ignored, and a menu without items never animates.
		if (animating || itemCount == 0) {
			return;
		}
		// The items start where they stand, and offsetsX/Y hold their full travel for the handler.
		place(measuredBounds.x, measuredBounds.y, expanded);
		animating = true;
		animationStep = 0;
		nextFrame();
	}

	private void nextFrame() {
		Message msg = new Message();
		msg.what = 1014;
		// 11 tells the handler to gather the spread menu, and 0 to spread it.
		msg.arg1 = expanded ? 11 : 0;
		handler.sendMessage(msg);
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context ctx, PaintContext pctx) {
		// While the items move, their rects are not reset here, and measuredBounds keeps the start
		// position.
		if (!animating) {
			measuredBounds.set(bounds);
			place(bounds.x, bounds.y, expanded);
		}
		if (expanded || animating) {
			for (int k = 0; k < itemCount; k++) {
				ElementStyle item = (ElementStyle) items.get(k);
				Drawable d = k == pressedItem && item.pressedIcon != null ? item.pressedIcon : item.normalIcon;
				if (d != null) {
					canvas.drawDrawable(d, canvas.canvas, item.extras, 1, this);
				} else {
					// An item with no icon is drawn as a grey circle in its rect.
					canvas.fillRoundRect(item.extras, 0xFF9E9E9E, item.extras.width / 2, 1.0D, Paint.Style.FILL);
				}
			}
		}
		Rect2 b = buttonRect(bounds.x, bounds.y);
		Drawable d = icon.url.length() > 0 ? AppContext.drawableCache.getDrawable(icon.url, AppContext.getContext()) : null;
		if (d != null) {
			canvas.drawDrawable(d, canvas.canvas, b, 1, this);
		} else {
			int color = styleSheet.getBackgroundColor(0xFF1E88E5, true);
			// When pressed, the colour is ANDed with 0xB0FFFFFF, so alpha drops to at most 0xB0.
			canvas.fillRoundRect(b, buttonPressed ? color & 0xB0FFFFFF : color, b.width / 2, 1.0D, Paint.Style.FILL);
		}
		// each drawn frame asks for the next step
		if (animating) {
			nextFrame();
		}
	}

	private int hitItem(int x, int y) {
		// Items take no taps while gathered or moving.
		if (!expanded || animating) {
			return -1;
		}
		for (int k = 0; k < itemCount; k++) {
			if (((ElementStyle) items.get(k)).extras.contains(x, y)) {
				return k;
			}
		}
		return -1;
	}

	@Override
	public boolean onChange(TouchDownEvent e) {
		// Touch coordinates are relative to the element, while the rects are in page coordinates.
		int x = measuredBounds.x + e.x;
		int y = measuredBounds.y + e.y;
		buttonPressed = buttonRect(measuredBounds.x, measuredBounds.y).contains(x, y);
		pressedItem = hitItem(x, y);
		needsUpdate = buttonPressed || pressedItem >= 0;
		if (needsUpdate) {
			requestRepaint();
		}
		return needsUpdate;
	}

	@Override
	public boolean onActivate(TouchEvent e) {
		int x = measuredBounds.x + e.x;
		int y = measuredBounds.y + e.y;
		boolean handled = false;
		// A tap counts only when it went down and came up on the same target; needsUpdate says
		// onChange saw the press.
		if (needsUpdate && buttonPressed && buttonRect(measuredBounds.x, measuredBounds.y).contains(x, y)) {
			toggle();
			handled = true;
		} else if (needsUpdate && pressedItem >= 0 && pressedItem == hitItem(x, y)) {
			open((ElementStyle) items.get(pressedItem));
			handled = true;
		}
		// Reset so the next gesture starts with nothing pressed.
		needsUpdate = false;
		buttonPressed = false;
		pressedItem = -1;
		requestRepaint();
		return handled;
	}

	private void open(ElementStyle item) {
		// An item without a link does nothing.
		if (item.label == null || item.label.length() == 0) {
			return;
		}
		String href = resolveLink(item.label);
		// handleClickUrl gets the first chance at the URL. Otherwise it opens as a page link with
		// the item's target.
		if (!handleClickUrl(href)) {
			HtmlEvent evt = createLink(href, "", "", ViewUtils.parseTarget(item.tag));
			evt.charset = charset;
			getPage().openLink(evt, this, false, AppContext.getContext());
		}
	}
}
