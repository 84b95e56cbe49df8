package com.solrotra.sdk.oversea.jp.core.util;

import android.os.Environment;

/**
 * External storage state and root.
 */
public final class SdCardUtils {

    private SdCardUtils() {
    }

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage root, ending in "/". */
    public static String getPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}
