/*
 * Invisible element that reserves vertical space, taken from its y style or, when that is unset,
 * from the page bar height. The constructor works out initialValue, and each onLayoutChanged
 * copies it back into offset and resets zOrder to 0. getIntrinsicSize then reports offset as the
 * height and zOrder for the other dimension.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

public class PositionView extends HtmlElement {

  public PositionView(HtmlNode source) {
    super(source);
    loadWidgetId();

    // Style 205 is parsed as a length with the current zoom and screen mode applied.
    String posspec = getStyle().get(205, "");
    int yvalue = ViewUtils.parseLength(posspec, isZoomed(), true,
        getScreenMode(), 0);

    // Zero and negative results both fall back to the bar height: for example an unset style
    // parses to 0, becomes -1, and offset and initialValue both take PageBarUtils.getHeight().
    if (yvalue <= 0) {
    	yvalue = -1;
    }
    // When unset, initialValue takes the widget-derived height, so layout changes keep it.
    if (yvalue == -1) {
      // 未设置有效值时由绑定的 widget 决定
      offset = PageBarUtils.getHeight();
      initialValue = offset;
    } else {
      initialValue = yvalue;
    }
  }

  @Override
  public int getIntrinsicSize(int wOrh, Context context) {
    // Size kind 1 is the height; any other value returns zOrder, which onLayoutChanged sets to 0.
    if (wOrh == 1) {
      return offset;
    } else {
      return zOrder;
    }
  }

  @Override
  public void onDraw(Canvas2 canvas, Rect2 clip, Context context,
      PaintContext drawState) {
    // 空-此view设计不需要 绘制什么
  }

  /**
   * Finds the style entry for this view's type, the page's app id and the id in style 203, and
   * keeps its first widget id; with no entry, widgetId stays 0.
   */
  private void loadWidgetId() {
    HtmlPage page = getPage();
    int n = ViewStyles.getInstance().getViewType(this);
    String wid = getStyle().get(203, "");

    ViewStyleEntry entry = ViewStyles.getInstance().getEntry(n, page.appId,
        wid);
    if (entry != null) {
      widgetId = entry.style.getWidgetId(0);
    }
  }

  /**
   * Layout resets offset to initialValue, which holds the y style value or the widget-derived
   * height set in the constructor.
   */
  @Override
  public void onLayoutChanged(int x, int y, int w, int h, Context context) {

    zOrder = 0;
    offset = initialValue;
  }

  private int initialValue;

  private int widgetId;
}
