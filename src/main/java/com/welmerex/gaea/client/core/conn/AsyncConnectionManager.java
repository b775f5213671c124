/*
 * Connection manager of kind 2, kept as a singleton built on first use; its constructor makes sure
 * the request list, the sender thread and the HTTP client exist before any request is queued.
 */
package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import com.welmerex.gaea.client.core.message.Request;

public class AsyncConnectionManager extends ConnectManager {
    private static AsyncConnectionManager instance;

    public AsyncConnectionManager() {
        super(2);
        if (this.requestList == null) {
            this.requestList = new ArrayList<>();
        }
        // The sender thread and HTTP client are created and started only when not already set.
        if (sendThread == null) {
            sendThread = new RequestSender(this);
            sendThread.start();
        }
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(httpParams);
        }
    }

    /**
     * Built on the first call and returned unchanged afterwards.
     */
    public static AsyncConnectionManager getInstance() {
        if (instance == null) {
            instance = new AsyncConnectionManager();
        }
        return instance;
    }

    public int checkParams(String urlTemp, String s) {
        // Always returns 0, whatever the arguments.
        return 0;
    }

    @Override
    public boolean addStandardRequest(Request request) {
        // The super result is ignored; this override always reports true.
        super.addStandardRequest(request);
        return true;
    }

    public int getTaskCount() {
        return this.requestList.size();
    }
}
