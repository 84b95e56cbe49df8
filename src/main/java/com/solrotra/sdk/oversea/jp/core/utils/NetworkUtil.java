package com.solrotra.sdk.oversea.jp.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    public enum NetworkType {
        NONE, WIFI, MOBILE, UNKNOWN
    }

    private NetworkUtil() {
    }

    /** The type of the active network, read from ConnectivityManager. */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NetworkType.UNKNOWN;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetworkType.NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkType.MOBILE;
                default:
                    return NetworkType.UNKNOWN;
            }
        } catch (SecurityException e) {
            return NetworkType.UNKNOWN;
        }
    }
}
