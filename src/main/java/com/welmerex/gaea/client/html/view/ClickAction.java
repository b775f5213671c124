package com.welmerex.gaea.client.html.view;

/**
 * What a tap on a menu bar does, chosen when the finger goes up and carried out after: nothing, a
 * repaint while the touch is within an input, show an item's bound page, open or close the
 * popup of submenus, close the popup and then run the item, run an item, run a submenu item.
 */
public enum ClickAction {
	/**
	 * The values follow, in order, the actions listed in the comment above.
	 */
	NOCLICK, BODYPENMOVE, BINDPAGESHAOW, SHOWPOPMENU, HIDEPOPMENU, HIDECURRENTMENU, EXECACION,
	EXECACTIONMENU;
}
