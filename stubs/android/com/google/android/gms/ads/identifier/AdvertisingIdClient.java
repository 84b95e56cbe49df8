// Stand-in for Google Play services' advertising id client: hands out a random id (made once per
// process, as a device keeps its id) and counts the lookups; `issuedId` is the id it gave.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvertisingIdClient {
    private static final String TAG = "AdIdStub";

    public static volatile String issuedId;
    public static final AtomicInteger lookups = new AtomicInteger();

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Blocking in the real library; here it answers at once. The declared exceptions are the
     * library's, which callers must handle.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // This stub answers on the main thread too. The real library throws IllegalStateException
        // there.
        synchronized (AdvertisingIdClient.class) {
            if (issuedId == null) {
                issuedId = UUID.randomUUID().toString();
            }
        }
        lookups.incrementAndGet();
        Log.d(TAG, "getAdvertisingIdInfo -> " + issuedId);
        return new Info(issuedId);
    }
}
