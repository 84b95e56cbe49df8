package com.solrotra.sdk.oversea.jp.core.dialog.utils;

import android.content.Context;
import android.content.res.Resources;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** Height of the system navigation bar from the navigation_bar_height dimen, 0 when absent. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's dimen, whose value holds even when the bar is hidden or absent.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id == 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(id);
    }
}
