/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat: support-v4 r7's
 * class lacks shouldShowRequestPermissionRationale. This one replaces r7's (the project's classes
 * come first on the classpath), so it keeps r7's public members too (TaskStackBuilder calls
 * startActivities); every member hands on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    public ActivityCompat() {
    }

    /**
     * Always true: every supported Android version has Activity.invalidateOptionsMenu.
     */
    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    /**
     * Always true: every supported Android version has Activity.startActivities.
     */
    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
