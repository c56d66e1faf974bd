/*
 * Names the active network in lower case, or returns "" when there is no service, no active
 * network, or no connection.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型: "wifi", "mobile", ... 无网络时为 ""
 */
public class NetWorkUtils {

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // For example, the type name "WIFI" becomes "wifi".
        return info.getTypeName().toLowerCase();
    }
}
