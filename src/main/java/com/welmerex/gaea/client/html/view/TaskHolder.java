package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.util.NumberUtils;

import java.util.ArrayList;

/**
 * One item of a menu bar (PageView): a top-level menu or one of its submenu items. It holds what
 * the markup gives (id, text, link, icons, bound page), the item's own inline style, and the
 * rects and flags the bar lays out and draws it with. Rects are relative to the bar, or to the
 * popup for submenu items.
 */
public class TaskHolder {
	public String id;
	public String text;
	public String name;
	public String href;
	public short target;
	// id of the slide page the item shows; page is that page once the bar has bound it
	public String bindPage;
	public SlidePageView page;
	public String iconUrl;
	public String clickIconUrl;
	public String currentIconUrl;
	public ImageHolder icon = new ImageHolder();
	public ImageHolder clickIcon = new ImageHolder();
	public ImageHolder currentIcon = new ImageHolder();
	// background images of the normal, pressed and current item, from its inline style
	public ImageHolder bgNormal = new ImageHolder();
	public ImageHolder bgPressed = new ImageHolder();
	public ImageHolder bgCurrent = new ImageHolder();
	public String style = "";
	public NumberUtils styleAttrs = new NumberUtils();
	public boolean showTip;
	public Tip tip = new Tip();
	public boolean selected;
	public boolean pressed;
	// true while the item's submenu is the open popup
	public boolean opened;
	// submenu items (TaskHolder)
	public ArrayList children = new ArrayList();
	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	// hit rects of a submenu item while its popup is animated
	public Rect2 dragBounds = new Rect2();
	public Rect2 releaseBounds = new Rect2();
	public Rect2 refreshBounds = new Rect2();
	// the corners of the item that are rounded when its background is filled
	public ResizeDirection direction = ResizeDirection.NULL;
	// -1 until the text is measured
	public int textWidth = -1;

	/** Marks submenu item index as the selected one; the others lose selection and press. */
	public void selectChild(int index) {
		for (int i = 0; i < children.size(); i++) {
			TaskHolder child = (TaskHolder) children.get(i);
			// Only the child at index ends up selected; an index outside the list leaves none
			// selected. Every child's press is cleared either way.
			child.selected = i == index;
			child.pressed = false;
		}
	}

	/** Marks submenu item index as pressed; the press of the others is cleared. */
	public void pressChild(int index) {
		for (int i = 0; i < children.size(); i++) {
			((TaskHolder) children.get(i)).pressed = i == index;
		}
	}

	/** The tip badge of an item, drawn in the look of the bar's TipState. */
	public static class Tip {
		public String text = "";

		public void setText(String text) {
			// Null becomes the empty text, so measure and draw give the dot, not a pill.
			this.text = text != null ? text : "";
		}

		/**
		 * The size comes from the bar's shared look, so every badge of the bar is measured alike.
		 */
		public Size measure(TipState look) {
			return look.measure(text);
		}

		/**
		 * The text drawn is that of the tip passed in, and r should have the size measure gave.
		 */
		public void draw(Canvas2 canvas, Rect2 r, Tip tip, TipState look) {
			look.draw(canvas, r, tip.text);
		}
	}
}
