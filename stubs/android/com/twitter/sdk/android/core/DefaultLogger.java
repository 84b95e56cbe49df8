/*
 * Stand-in for com.twitter.sdk.android.core.DefaultLogger of Twitter Kit for Android: writes to
 * android.util.Log the messages at or above its level.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public void log(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
