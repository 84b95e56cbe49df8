// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): no attribution service is reached.
// It logs every call through android.util.Log and keeps what it received in the public static
// fields below so a caller can read it back; events are kept in order in `events`.
package com.appsflyer;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStub";

    /** One logged in-app event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();
    public static volatile String devKey;
    public static volatile boolean debugLog;
    public static volatile boolean started;
    public static volatile String androidIdData;
    public static volatile String customerUserId;
    public static volatile Map<String, Object> additionalData;
    public static volatile AppsFlyerConversionListener conversionListener;
    public static volatile AppsFlyerInAppPurchaseValidatorListener validatorListener;
    public static volatile DeepLinkListener deepLinkListener;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
        debugLog = enabled;
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
        androidIdData = androidId;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey=" + key);
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start devKey=" + devKey);
        started = true;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        Log.d(TAG, "registerValidatorListener");
        validatorListener = listener;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        Log.d(TAG, "subscribeForDeepLink");
        deepLinkListener = listener;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
        customerUserId = id;
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.d(TAG, "setAdditionalData " + data);
        additionalData = data == null ? null : new HashMap<>(data);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Event event = new Event(eventName, eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues));
        Log.d(TAG, "logEvent " + event);
        events.add(event);
    }

    /**
     * Checks the purchase's signature against the given Base64 RSA public key (SHA1withRSA, as
     * Google Play signs purchases) and tells the registered validator listener the outcome; a
     * valid purchase is then logged as an af_purchase event with its price and currency.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String purchaseData, String signature,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Log.d(TAG, "validateAndLogInAppPurchase price=" + price + " currency=" + currency + " params=" + additionalParameters);
        String error = null;
        // Checks the signature on the device, unlike the AppsFlyer SDK, which sends the purchase
        // to its own servers for validation.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                error = "signature does not match";
            }
        } catch (Exception e) {
            error = "cannot verify purchase: " + e;
        }

        AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (error == null) {
            Map<String, Object> values = new HashMap<>();
            values.put("af_revenue", price);
            values.put("af_currency", currency);
            if (additionalParameters != null) {
                values.putAll(additionalParameters);
            }
            logEvent(context, "af_purchase", values);
            if (listener != null) {
                listener.onValidateInApp();
            }
        } else {
            Log.d(TAG, "validation failed: " + error);
            if (listener != null) {
                listener.onValidateInAppFailure(error);
            }
        }
    }
}
