/*
 * Applies a server response through RequestInfo.handleResponse first. If the response carries a
 * message, it then sends an info alert through core module 3, flagged as a response and aimed at
 * the manager's responseTarget.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.conn.ServerConfig;

class ResponseRunnable implements Runnable
{
    final ServerConfig response;
    final RequestInfo manager;

    ResponseRunnable(final RequestInfo manager, final ServerConfig response) {
        this.manager = manager;
        this.response = response;
    }

    public void run() {
        manager.handleResponse(response);
        // A null or empty message sends no alert; the response is handled either way.
        if (response.message != null && response.message.length() > 0) {
            final AlertMessage alert = new AlertMessage(DialogType.ALERT_INFO, ResourceUtil.getString("EXMOBI_RES_MSG_TIP", AppContext.getContext()),
                    response.message, null, "", null);
            alert.isResponse = true;
            alert.target = manager.responseTarget;
            CoreManager.getInstance().getModule(3).aSend(0, alert, AppContext.getContext());
        }
    }
}
