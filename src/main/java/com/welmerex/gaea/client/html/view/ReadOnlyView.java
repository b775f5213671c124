package com.welmerex.gaea.client.html.view;

/**
 * Marks an element whose look a script may restyle without a redraw request: a style set on it
 * (Style.setStyle) takes effect at its next layout.
 */
public interface ReadOnlyView {
}
