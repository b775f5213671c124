/*
 * Maps each RefreshState ordinal to a switch case number: State_Drag to 1, State_Release to 2 and
 * State_Refresh to 3. If a constant is absent at run time, the NoSuchFieldError is swallowed and
 * that slot stays 0.
 */
package com.welmerex.gaea.client.html.view;

// Switch indices for the RefreshState constants
class DragStateSwitchMap {
	static final int[] $SwitchMap$com$welmerex$gaea$client$html$view$RefreshState = new int[RefreshState.values().length];

	static {
		try {
			$SwitchMap$com$welmerex$gaea$client$html$view$RefreshState[RefreshState.State_Drag.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$view$RefreshState[RefreshState.State_Release.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$view$RefreshState[RefreshState.State_Refresh.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
