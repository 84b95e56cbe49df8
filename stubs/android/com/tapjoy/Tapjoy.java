// Stand-in for the Tapjoy SDK (com.tapjoy.Tapjoy): no ad service is reached. It logs every call
// through android.util.Log and keeps what it received in the public static fields below so a
// caller can read it back: the SDK key, the lifecycle calls in order, the tracked purchases.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tapjoy {
    private static final String TAG = "TapjoyStub";

    /** One tracked purchase, as handed in. */
    public static class Purchase {
        public final String skuDetails;
        public final String purchaseData;
        public final String dataSignature;
        public final String campaignId;

        Purchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
            this.campaignId = campaignId;
        }
    }

    public static volatile String sdkKey;
    public static volatile boolean connected;
    /** "onActivityStart <activity class>" and "onActivityStop <activity class>", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    public static void connect(Context context, String key) {
        Log.d(TAG, "connect sdkKey=" + key);
        sdkKey = key;
        // Set at once; the real SDK connects to its servers asynchronously.
        connected = true;
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "onActivityStart " + activity);
        calls.add("onActivityStart " + activity.getClass().getName());
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop " + activity);
        calls.add("onActivityStop " + activity.getClass().getName());
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
        Log.d(TAG, "trackPurchase skuDetails=" + skuDetails + " purchaseData=" + purchaseData + " campaignId=" + campaignId);
        purchases.add(new Purchase(skuDetails, purchaseData, dataSignature, campaignId));
    }
}
