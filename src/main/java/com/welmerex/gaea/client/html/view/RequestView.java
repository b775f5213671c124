package com.welmerex.gaea.client.html.view;

/**
 * The owner ComponentTask names: the view a request to the window is sent for. No file uses it
 * beyond that, so it has no members yet.
 */
class RequestView {
}
