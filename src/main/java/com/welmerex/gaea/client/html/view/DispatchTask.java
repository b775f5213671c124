/*
 * Runnable that sends a stored request to the core manager, so the dispatch can be posted to run
 * later.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.RequestParams;

class DispatchTask implements Runnable {
  DispatchTask(LineItemView gridElement, RequestParams req) {
    owner = gridElement;
    action = req;
  }

  @Override
  public void run() {
    // Dispatch uses code 1 and the context that is current at run time, not at construction.
    CoreManager.getInstance().dispatch(1, action,
        AppContext.getCurrentContext());
  }

  final RequestParams action;

  final LineItemView owner;
}
