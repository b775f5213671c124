package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

/**
 * The more button of a local app's row: opens the row's action menu, closing the one that was
 * open in another row, or closes it.
 */
class MoreButtonClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final LocalAppViewHolder holder;

	MoreButtonClickListener(LocalAppAdapter adapter, LocalAppViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onClick(View v) {
		if (adapter.container != null && adapter.container != holder.operateLayout) {
			adapter.container.setVisibility(View.GONE);
		}
		holder.operateLayout.setVisibility(
				holder.operateLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		adapter.container = holder.operateLayout;
	}
}
