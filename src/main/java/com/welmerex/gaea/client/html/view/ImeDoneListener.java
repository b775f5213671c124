/*
 * Ends text input on the screen's page when the keyboard's Done key is pressed, handing
 * ViewUtils.onInputDone the page's keyboardShown flag.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ViewUtils;

class ImeDoneListener implements TextView.OnEditorActionListener {
    final ScreenView view;

    ImeDoneListener(ScreenView view) {
        this.view = view;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.onInputDone(view.page,
                    view.page.keyboardShown);

            // Returning false leaves the action unconsumed, so the text view's default handling
            // still runs.
            return false;
        }

        return false;
    }
}
