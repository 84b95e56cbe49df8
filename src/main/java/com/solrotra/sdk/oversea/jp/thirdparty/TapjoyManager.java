package com.solrotra.sdk.oversea.jp.thirdparty;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy 广告平台，SDK key 来自 PropertyStore 的 tapjoy_sdk_key。
 */
public class TapjoyManager {
    private static TapjoyManager instance;

    private TapjoyManager() {
    }

    public static TapjoyManager getInstance() {
        synchronized (TapjoyManager.class) {
            if (instance == null) {
                instance = new TapjoyManager();
            }
            return instance;
        }
    }

    public void connect(Context context) {
        String sdkKey = PropertyStore.getInstance().getString(PropertyStore.tapjoySdkKeyKey, "");
        Logger.debug("Tapjoy connect");
        Tapjoy.connect(context.getApplicationContext(), sdkKey);
    }

    public void onActivityStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public void onActivityStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    public void trackPurchase(String skuDetailsJson, String purchaseJson, String signature, String campaignId) {
        Tapjoy.trackPurchase(skuDetailsJson, purchaseJson, signature, campaignId);
    }
}
