package com.solrotra.sdk.oversea.jp.common.utils;

import android.content.Context;

/**
 * Looks up the app's integration strings by resource name.
 */
public final class ManifestUtils {

    private ManifestUtils() {
    }

    /** The string resource called name, "" when the app has none. */
    public static String getStringRes(String name, Context context) {
        // getIdentifier answers 0 when the app's package has no string by that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }
}
