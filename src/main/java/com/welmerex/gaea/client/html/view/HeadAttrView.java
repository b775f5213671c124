/*
 * Element for head attributes that copies two attributes of its node into page-wide settings when
 * it is built. It reports zero size and draws nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * <head>中辅助属性view
 */
public class HeadAttrView extends HtmlElement {
  private String headScript;
  private String headStyle;

  public HeadAttrView(HtmlNode src) {
    super(src);
    loadHeadAttrs();
  }

  private void loadHeadAttrs() {
    HtmlNode source = this.source;
    
    // With the empty-string default and the length checks, a missing or empty attribute leaves the
    // page's existing baseHref or baseTarget unchanged.
    headScript = source.attributes.get(216, "");
    headStyle = source.attributes.get(234, "");
    HtmlPage page = getPage();
    if (headScript != null && headScript.length() > 0) {
      page.baseHref = ViewUtils.parseScript(headScript);
    }

    if (headStyle != null && headStyle.length() > 0) {
      page.baseTarget = ViewUtils.parseValue(headStyle);
    }
  }

  /**
   * Zero for any dimension, so this element takes no room in layout.
   */
  @Override
  public int getIntrinsicSize(int n, Context context) {
    return 0;
  }

  @Override
  public void onDraw(Canvas2 canvas, Rect2 clip, Context context,
      PaintContext drawState) {
    // Note: designed to not paint anything.
  }
}
