/*
 * Four refresh states: none, drag, release and refresh.
 */
package com.welmerex.gaea.client.html.view;

public enum RefreshState {
    State_None,
    State_Drag,
    State_Release,
    State_Refresh
}
