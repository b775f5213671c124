package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * The page's title bar (tag 35), which the page puts first in its root (HtmlPage.openPageOrUrl).
 * It shows when the page's head has a <title> that is not show="false", one bar high
 * (AppConfig.toolbarHeight), with the title's text, which HtmlPage.setPageTitle replaces; a hidden
 * bar takes no room. The page's titleBarShown follows it.
 */
public class SpacerBlock extends HtmlElement {

	private String text = "";
	private boolean shown;

	public SpacerBlock(HtmlNode node) {
		super(node);
		HtmlNode title = headTitle(node.parent);
		if (title != null) {
			Object show = title.getAttributes().get("show");
			// A missing show attribute, or any value but "false" (case and surrounding spaces
			// ignored), shows the bar. " FALSE " hides it.
			shown = show == null || !"false".equalsIgnoreCase(show.toString().trim());
			for (int i = 0; i < title.getChildCount(); i++) {
				// The text is attribute 201 of each child of the title, joined in order and then
				// trimmed.
				text += title.getChild(i).getAttributes().getString(201, "");
			}
			text = text.trim();
		}
		// A hidden bar takes 0 height. onMeasure later replaces this with the measured height.
		offset = shown ? AppConfig.getInstance().toolbarHeight : 0;
		HtmlPage page = getPage();
		// The page may not exist yet; then titleBarShown is left as it was.
		if (page != null) {
			page.titleBarShown = shown;
		}
	}

	// the <title> of the <head> of root, or null
	private static HtmlNode headTitle(HtmlNode root) {
		// Only direct children of root with tag type 2 are searched; the first child of type 35 in
		// them wins.
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			HtmlNode head = root.getChild(i);
			if (head.getTagType() != 2) {
				continue;
			}
			for (int j = 0; j < head.getChildCount(); j++) {
				if (head.getChild(j).getTagType() == 35) {
					return head.getChild(j);
				}
			}
		}
		return null;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isShowing() {
		return shown;
	}

	public String getText() {
		return text;
	}

	public void setText(String title) {
		// null becomes "", so drawing never gets a null text.
		text = title == null ? "" : title;
		requestRepaint();
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		if (!shown) {
			return 0;
		}
		// Axis 0 is the full screen width; any other axis is the bar height.
		return axis == 0 ? AppConfig.getInstance().getScreenWidth() : AppConfig.getInstance().toolbarHeight;
	}

	@Override
	public void onMeasure(Size size, Context context) {
		offset = size.height;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context context, PaintContext pc) {
		// Nothing is drawn for a hidden bar or one laid out with no height.
		if (!shown || bounds.height <= 0) {
			return;
		}
		canvas.fillRect(bounds, ResourceColors.defaultTitleBackground, 0, -1.0, Paint.Style.FILL);
		canvas.drawText(text, ResourceColors.defaultIndicatorColor, bounds, 50, 50,
				ResourceUtil.fonts.getFont(16, ResourceUtil.defaultFontSize), -1);
	}
}
