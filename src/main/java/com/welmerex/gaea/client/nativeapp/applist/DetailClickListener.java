/*
 * Opens NativeAppDetialActivity for one app, passing the app through the activity's static
 * currentApp field rather than an Intent extra.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;

class DetailClickListener implements View.OnClickListener {
    final NativeAppPage owner;
    final AppInfo app;

    DetailClickListener(NativeAppPage nativeAppPage, AppInfo tempApp) {
        owner = nativeAppPage;
        app = tempApp;
    }

    public void onClick(View view) {
        // Must be assigned before startActivity so the activity finds this app; a later tap on
        // another row overwrites it.
        NativeAppDetialActivity.currentApp = app;
        Intent intent = new Intent(owner.context,
                NativeAppDetialActivity.class);
        owner.context.startActivity(intent);
    }
}
