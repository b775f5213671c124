/*
 * Handles a tap on a category row. It sends a statistics request for the category code at index 0
 * of the row's array, then opens NativeCategoryDetailActivity with that code as the EXTRA_CATEGORY
 * extra.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.nativeapp.net.StatRequest;

import org.json.JSONException;

class CategoryItemClickListener implements View.OnClickListener{
    final int position;
    final AppMarkAdapter adapter;

    CategoryItemClickListener(AppMarkAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        // Read from the adapter's list at click time, so the list's current entry at this position
        // is used.
        String appCategorycode = ((String[]) adapter.apps.get(position))[0];
        StatRequest statReq = new StatRequest();
        statReq.appId = "home_exmobi@welmerex";
        statReq.categoryCode = appCategorycode;
        // A JSONException from put is swallowed and the request is still sent with whatever params
        // were set.
        try {
            statReq.params.put("version", "1.0");
            statReq.params.put("appcategory", appCategorycode);
        } catch (JSONException e) {
        }
        // Sent with the application-wide AppContext.context, not the view's, and before the detail
        // screen is started.
        CoreManager.getInstance().sendRequest(
                3, statReq,
                AppContext.context);
        // the category's apps
        Intent intent = new Intent(v.getContext(), NativeCategoryDetailActivity.class);
        intent.putExtra(NativeCategoryDetailActivity.EXTRA_CATEGORY, appCategorycode);
        v.getContext().startActivity(intent);
    }
}
