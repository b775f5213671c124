/*
 * Sends the same statistics request as CategoryItemClickListener for the code at index 0 of the
 * row's array, but opens no screen; AppMarkAdapter binds it to the row's tip view.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.nativeapp.net.StatRequest;

import org.json.JSONException;

class  CategoryStatClickListener implements View.OnClickListener {
    final int position;
    final AppMarkAdapter adapter;

    CategoryStatClickListener(AppMarkAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        String markId = ((String[]) adapter.apps.get(position))[0];
        StatRequest statReq = new StatRequest();
        statReq.appId = "home_exmobi@welmerex";
        statReq.categoryCode = markId;
        // Put failures are ignored, so the request still goes out even if params are incomplete.
        try {
            statReq.params.put("version", "1.0");
            statReq.params.put("appcategory", markId);
        } catch (JSONException e) {
        }
        CoreManager.getInstance().sendRequest(3,
                statReq, AppContext.context);
    }
}
