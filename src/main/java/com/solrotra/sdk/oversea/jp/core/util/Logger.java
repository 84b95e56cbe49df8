package com.solrotra.sdk.oversea.jp.core.util;

import android.util.Log;

/**
 * SDK log output through android.util.Log. debug/log/info print only when debug output is enabled;
 * warn and error always print.
 */
public final class Logger {

    private static final String TAG = "RastarSDK";

    private static volatile boolean debugEnabled = false;

    private Logger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (debugEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
