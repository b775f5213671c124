/*
 * Three modes: LISTDATAONCLICK, ONCLICK and NOCLICK.
 */
package com.welmerex.gaea.client.html.view;

public enum PhotoClickMode {
    LISTDATAONCLICK,
    ONCLICK,
    NOCLICK
}
