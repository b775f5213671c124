package com.welmerex.gaea.client.html.view;

/**
 * What a ViewportState belongs to. No file uses it beyond that, so it has no members yet.
 */
public interface ViewportHost {
}
