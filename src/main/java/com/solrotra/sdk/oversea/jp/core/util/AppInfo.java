/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means it is not installed.
 */
package com.solrotra.sdk.oversea.jp.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInfo {

    private AppInfo() {
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
