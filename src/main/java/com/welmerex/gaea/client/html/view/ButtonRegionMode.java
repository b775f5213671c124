/*
 * Three modes: DELBUTTONRC, VIEWRC and NOCLICK.
 */
package com.welmerex.gaea.client.html.view;

public enum ButtonRegionMode {
    DELBUTTONRC,
    VIEWRC,
    NOCLICK
}
