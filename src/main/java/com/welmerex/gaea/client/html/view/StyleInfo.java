/*
 * Plain data holder for an item's colours, texts and kind, with defaults that apply until a caller
 * assigns them.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

import com.welmerex.gaea.client.common.ResourceColors;

public class StyleInfo {
  public int normalColor = ResourceColors.defaultColor;
  public int selectedColor = ResourceColors.defaultColor;
  public String tip = "";
  public String textColor = "#000000";
  public String backgroundColor="#FFFFFF";
  public int kind;
  public String text;
  public String hint = "";
  public ArrayList items;

  public StyleInfo() {
    // items starts empty instead of null, so callers can add to it at once; text stays null and
    // kind 0 until set.
    items = new ArrayList(0);
  }
}
