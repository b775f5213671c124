/*
 * Same toggle as ToggleItemClickListener: it hides another visible panel recorded as expanded,
 * flips this menu's operate panel, and records it in the page's expandedLayout.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

class ToggleMenuClickListener implements View.OnClickListener {
    final NativeAppPage owner;
    final ActionMenuHolder menu;

    ToggleMenuClickListener(NativeAppPage nativeAppPage, ActionMenuHolder actionMenuHolder) {
        this.owner = nativeAppPage;
        this.menu = actionMenuHolder;
    }

    public void onClick(View v) {
        // Example: with panel A open, tapping B hides A, shows B and records B; tapping B again
        // hides B and keeps it recorded.
        if (owner.expandedLayout != null && owner.expandedLayout != menu.operateLayout
                && owner.expandedLayout.getVisibility() == View.VISIBLE) {
            owner.expandedLayout.setVisibility(View.GONE);
        }
        if (menu.operateLayout.getVisibility() != View.VISIBLE) {
            menu.operateLayout.setVisibility(View.VISIBLE);
        } else {
            menu.operateLayout.setVisibility(View.GONE);
        }
        owner.expandedLayout = menu.operateLayout;
    }
}
