package com.solrotra.sdk.oversea.jp.thirdparty;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.solrotra.sdk.oversea.jp.track.RastarEventName;

/**
 * Adjust 归因与收入统计，配置来自 PropertyStore 的 adjust_app_token、adjust_environment、
 * adjust_delay_start_time。
 */
public class AdjustManager {
    private static AdjustManager instance;

    private AdjustManager() {
    }

    public static AdjustManager getInstance() {
        synchronized (AdjustManager.class) {
            if (instance == null) {
                instance = new AdjustManager();
            }
            return instance;
        }
    }

    /**
     * Runs from SdkManager.setup, before initialize: the game puts the adjust_* keys into
     * PropertyStore before calling setup.
     */
    public void setup(Application application) {
        PropertyStore store = PropertyStore.getInstance();
        String appToken = store.getString(PropertyStore.adjustAppTokenKey, "");
        String environment = store.getString(PropertyStore.adjustEnvironmentKey, AdjustConfig.ENVIRONMENT_PRODUCTION);
        long delayStart = store.getLong(PropertyStore.adjustDelayStartTimeKey, 0);

        Logger.debug("Adjust setup, environment = " + environment);
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        if (delayStart > 0) {
            config.setDelayStart(delayStart);
        }
        Adjust.onCreate(config);
    }

    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    public void trackRevenue(double revenue, String currency, String orderId) {
        AdjustEvent event = new AdjustEvent(RastarEventName.PURCHASE);
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
}
