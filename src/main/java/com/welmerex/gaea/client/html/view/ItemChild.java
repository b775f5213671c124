package com.welmerex.gaea.client.html.view;

/**
 * An item a LayoutNode holds in its items list (LayoutNode.getItem).
 */
public class ItemChild {
}
