package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state of the device: 1 on Wi-Fi, 2 on mobile data, 0 when not connected.
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        return getConnectivityStatus(context) == TYPE_NOT_CONNECTED ? "OFFLINE" : "ONLINE";
    }

    // Network type as sent to the server and the web pages: WIFI, MOBILE or NONE.
    public String getNetworkType(Context context) {
        int status = getConnectivityStatus(context);
        if (status == TYPE_WIFI)
            return "WIFI";
        else if (status == TYPE_MOBILE)
            return "MOBILE";
        return "NONE";
    }
}
