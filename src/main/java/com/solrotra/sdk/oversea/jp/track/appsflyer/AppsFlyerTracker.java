/*
 * Wraps the AppsFlyer SDK singleton. initSdk reads a dev key from resources, sets the Android ID
 * and starts tracking with listeners that only log conversion, attribution and validation
 * callbacks. initTracking subscribes to deep links and sends a base block of additional data with
 * an empty uid, which onLogin later resends with the user's uid after setting the customer user
 * id. logEvent renames known event and parameter keys to AppsFlyer names before logging;
 * logPurchase builds a purchase event through it; validatePurchase hands purchase data and a
 * public key from resources to AppsFlyer's validator.
 */
package com.solrotra.sdk.oversea.jp.track.appsflyer;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.common.utils.ManifestUtils;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.jp.user.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

    /**
     * Lazily created in getInstance under the class lock.
     */
    private static AppsFlyerTracker instance;

    /**
     * Internal event name to AppsFlyer event name; logEvent sends names missing from this map
     * unchanged.
     */
    private Map<String, String> eventNameMap = new HashMap<>();

    /**
     * Internal parameter key to AppsFlyer parameter key; logEvent keeps keys missing from this map
     * as they are.
     */
    private Map<String, String> paramNameMap = new HashMap<>();

    private AppsFlyerTracker() {
        initEventNameMap();
        initParamNameMap();
    }

    /**
     * Both the check and the creation run under the class lock, so concurrent first calls build
     * one instance, with both maps filled by the constructor.
     */
    public static AppsFlyerTracker getInstance() {
        synchronized (AppsFlyerTracker.class) {
            if (instance == null) {
                instance = new AppsFlyerTracker();
            }
            return instance;
        }
    }

    private void initEventNameMap() {

        eventNameMap.put("login", "af_login");
        eventNameMap.put("rs_purchase", "af_purchase");
    }

    private void initParamNameMap() {
        paramNameMap.put("rs_revenue", "af_revenue");
        paramNameMap.put("rs_currency", "af_currency");
        paramNameMap.put("rs_content_type", "af_content_type");
        paramNameMap.put("msg", "af_param_1");
    }

    /**
     * The deep-link listener only logs the result. The empty uid sent here is replaced when
     * onLogin calls setAdditionalData with the real uid.
     */
    public void initTracking(Context context) {
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
                Logger.debug("AppsFlyer onDeepLinking: " + deepLinkResult.toString());
            }
        });
        setAdditionalData(context, "");
    }

    public void initSdk(@NonNull Application app) {
        // The dev key comes from a string resource and is passed straight to init below.
        String devKey = ManifestUtils.getStringRes("rastar_appsflyer_dev_key", app);
        AppsFlyerLib.getInstance().setDebugLog(false);

        //region 开启apps flyer
        try {
            // A failure while reading or setting the Android ID is caught and printed, so init and
            // start still run.
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfo.getAndroidId(app));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppsFlyerConversionListener convListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                StringBuilder builder = new StringBuilder();
                // Flattens the conversion data into one "key = value" line per entry, so it goes
                // out as a single debug log.
                for (String key : conversionData.keySet()) {
                    builder.append(key).append(" = ").append(conversionData.get(key)).append("\n");
                }
                Logger.debug("AppsFlyer onConversionDataSuccess: \n" + builder.toString());
            }

            @Override
            public void onConversionDataFail(String s) {
                Logger.debug("error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String key : map.keySet()) {
                    Logger.debug("attribute: " + key + " = " + map.get(key));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.debug("error onAttributionFailure : " + s);
            }
        };

        // init is called before start so the key and conversion listener are in place when
        // tracking begins; the validator listener then logs the outcome of validatePurchase calls.
        AppsFlyerLib.getInstance().init(devKey, convListener, app);
        AppsFlyerLib.getInstance().start(app);
        AppsFlyerLib.getInstance().registerValidatorListener(app, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Logger.debug("Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Logger.debug("onValidateInAppFailure called: " + error);
            }

        });
        //endregion
    }

    /**
     * 登录后继续配置
     */
    public void onLogin(Context context, AccountInfo accountInfo) {
        // A null account, a null user or an empty uid skips both updates, so the customer id and
        // additional data keep their previous values.
        if (accountInfo != null) {
            UserInfo userInfo = accountInfo.getUserInfo();
            if (userInfo != null) {
                String uid = userInfo.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    AppsFlyerLib.getInstance().setCustomerUserId(uid);
                    // setAdditionalData appends "-0", so uid "42" is sent as "42-0".
                    setAdditionalData(context, uid);
                }
            }
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventParams) {
        // Example: "login" becomes "af_login", while a name such as "level_5" is sent unchanged.
        if (eventNameMap.containsKey(eventName)) {
            eventName = eventNameMap.get(eventName);
        }

        // A new map is always passed, and it is empty when eventParams is null or empty; the
        // caller's map is never modified.
        Map<String, Object> params = new HashMap<>();
        if (eventParams != null && !eventParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
                // Example: {rs_revenue: "9.99", rs_currency: "JPY", level: 3} is sent as
                // {af_revenue: "9.99", af_currency: "JPY", level: 3}.
                if (paramNameMap.containsKey(entry.getKey())) {
                    params.put(paramNameMap.get(entry.getKey()), entry.getValue());
                } else {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    public void validatePurchase(Context context, String purchaseData, String signature, String price, String currency, Map<String, String> param) {
        String base64EncodeKey = ManifestUtils.getStringRes("rastar_google_public_key", context);
        // Without the key, no validation is attempted and nothing about this purchase reaches
        // AppsFlyer.
        if (TextUtils.isEmpty(base64EncodeKey)) {
            Logger.error("Google public key not found, please check whether string.xml contains 'rastar_google_public_key'");
            return;
        }

        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context, base64EncodeKey, purchaseData, signature, price, currency, param);
    }

    public void logPurchase(Context context, String amount, String currency) {
        // Both values must be non-empty, or no event is sent. The internal keys are used so that
        // logEvent renames them: amount "9.99" in "JPY" becomes af_purchase with af_revenue "9.99"
        // and af_currency "JPY".
        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(currency)) {
            Map<String, Object> param = new HashMap<>();
            param.put("rs_revenue", amount);
            param.put("rs_currency", currency);
            logEvent(context, "rs_purchase", param);
        }
    }

    /**
     * Each call builds and passes a complete map, with the device id read again every time; a null
     * or empty userId sends an empty uid.
     */
    private void setAdditionalData(Context context, String userId) {
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("app_id", "101");
        additionalData.put("cch_id", "101773");
        additionalData.put("device_id", DeviceInfo.getDeviceId(context));
        additionalData.put("uid", TextUtils.isEmpty(userId) ? "" : (userId + "-0"));
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);
    }
}
