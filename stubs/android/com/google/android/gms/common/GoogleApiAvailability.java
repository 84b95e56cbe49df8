// Stand-in for Google Play services' availability check: the stand-in services are always present,
// so it answers ConnectionResult.SUCCESS; it logs each check and counts them in `checks`.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleApiAvailability {
    private static final String TAG = "GmsAvailabilityStub";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static final AtomicInteger checks = new AtomicInteger();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        checks.incrementAndGet();
        Log.d(TAG, "isGooglePlayServicesAvailable -> SUCCESS");
        return ConnectionResult.SUCCESS;
    }
}
