// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): no attribution service is reached. It logs
// every call through android.util.Log and keeps what it received in the public static fields below
// so a caller can read it back: the last config, the lifecycle calls in order, the tracked events.
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    private static final String TAG = "AdjustStub";

    public static volatile AdjustConfig config;
    /** "onCreate", "onResume" and "onPause", in the order they were called. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.d(TAG, "onCreate " + adjustConfig);
        config = adjustConfig;
        calls.add("onCreate");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
        calls.add("onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
        calls.add("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
        events.add(event);
    }
}
