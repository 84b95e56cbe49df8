/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (sign-in and share are not
 * rebuilt here). sdkInitialize keeps the application context; the login and share stand-ins need
 * it to have run, as the real SDK does.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d(TAG, "sdkInitialize: " + applicationContext.getPackageName());
    }

    /**
     * @throws FacebookException when sdkInitialize has not run yet
     */
    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            // Plain FacebookException here. The SDK throws its subclass
            // FacebookSdkNotInitializedException.
            throw new FacebookException("The SDK has not been initialized, make sure to call "
                    + "FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
