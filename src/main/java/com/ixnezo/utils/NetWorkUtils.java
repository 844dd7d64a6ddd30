/*
 * Checks whether the active network is a connected mobile-data network.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetWorkUtils {

    /** 当前连接的是否为移动网络 */
    public static boolean isMobileNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Returns false when there is no connectivity service, no active network, no connection,
        // or a network of another type such as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
