package com.welmerex.gaea.client.core.event;

/**
 * A redraw request a script makes on an element (an anchor whose text changed): lay out again
 * and/or repaint, as RedrawRequest.
 */
public class ViewEvent extends RedrawRequest {
}
