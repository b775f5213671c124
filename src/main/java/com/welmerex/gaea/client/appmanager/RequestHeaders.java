/*
 * Builds a map of device and client headers from AppConfig once, when the class loads. getHeaders
 * returns that same instance every time.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.HashMap;

public class RequestHeaders {

    /**
     * Raw map whose keys and values are strings. Callers receive the map itself, so any change
     * they make is seen by every later caller.
     */
    private static HashMap headers = null;

    public static HashMap getHeaders() {
        return headers;
    }

    static {
        // A capacity of 16 holds the 11 headers below without resizing at the default load factor,
        // since 16 x 0.75 = 12.
        headers = new HashMap(16);

        String esn = AppConfig.getInstance().esn;
        // A missing or empty esn falls back to a fixed default id.
        if (esn == null || esn.length() == 0) {
            esn = "s00000000000004";
        }
        String osVersion = AppConfig.getInstance().osVersion;
        String applicationVersion = AppConfig.clientVersion;
        String PlatformId = AppConfig.getInstance().getPlatformId();
        String ScreenWidth = String.valueOf(AppConfig.getInstance().screenWidth);
        String ScreenHeight = String.valueOf(AppConfig.getInstance().screenHeight);
        String dpi = AppConfig.getInstance().getDpi();

        headers.put("User-Agent", "GAEA-Client");
        headers.put("Connection", "keep-alive");
        headers.put("esn", esn);
        headers.put("dpi", dpi);
        // devicetype is fixed to "phone" here, whatever the device actually is.
        headers.put("devicetype", "phone");
        headers.put("osversion", osVersion);
        headers.put("platformid", PlatformId);
        headers.put("clientid", ViewUtils.getClientId());
        headers.put("clientversion", applicationVersion);
        headers.put("screenwidth", ScreenWidth);
        headers.put("screenheight", ScreenHeight);
    }
}
