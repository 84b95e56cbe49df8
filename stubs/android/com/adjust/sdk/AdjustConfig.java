// Stand-in for the Adjust SDK's start configuration (app token, environment, delayed start).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public double delayStart;

    /**
     * Token and environment go unchecked; the Adjust SDK validates both, logging bad values.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDelayStart(double seconds) {
        this.delayStart = seconds;
    }

    @Override
    public String toString() {
        return "AdjustConfig{appToken=" + appToken + ", environment=" + environment + ", delayStart=" + delayStart + "}";
    }
}
