/*
 * Coordinates start-up of the SDK and its third-party services around the shared PropertyStore.
 * setup takes the Application, starts AppsFlyer, Adjust, Twitter and Facebook, and registers
 * lifecycle callbacks that forward activity events and release payments when the tracked activity
 * list empties. initialize first resolves the Google advertising ID. Then, in that lookup's
 * callback, it restores saved properties, merges the given IDs, validates and saves them, and
 * starts tracking, accounts, payments and Tapjoy before reporting success. The getters for appId,
 * appKey, cchId and mdId read PropertyStore, so they reflect whatever the last initialize or saved
 * snapshot left there.
 */
package com.solrotra.sdk.oversea.jp.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.thirdparty.AdjustManager;
import com.solrotra.sdk.oversea.jp.thirdparty.TapjoyManager;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.common.utils.ManifestUtils;
import com.solrotra.sdk.oversea.jp.common.utils.TextFont;
import com.solrotra.sdk.oversea.jp.pay.PayManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SdkManager {
    private static SdkManager instance;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextFont font;
    /**
     * Set only at the end of initialize's callback, so it stays false if checkRequiredParams
     * throws.
     */
    private boolean initialized = false;
    /**
     * Holds activities created after setup registered its callbacks; when it becomes empty,
     * stopPayment is triggered.
     */
    private final List<Activity> activities = new ArrayList<>(1);

    private SdkManager() {
        // 禁止外部构造
    }

    /**
     * Throws IllegalStateException for the first empty ID, checked in the order appId, appKey,
     * mdId, cchId. Because initialize merges saved values first, an empty argument still passes if
     * an earlier run saved that ID.
     */
    private void checkRequiredParams() {
        if (TextUtils.isEmpty(PropertyStore.getInstance().getString(PropertyStore.appIdKey, ""))) {
            throw new IllegalStateException(String.format("You should set param `%s` when call initialize api", PropertyStore.appIdKey));
        }
        if (TextUtils.isEmpty(PropertyStore.getInstance().getString(PropertyStore.appKeyKey, ""))) {
            throw new IllegalStateException(String.format("You should set param `%s` when call initialize api", PropertyStore.appKeyKey));
        }
        if (TextUtils.isEmpty(PropertyStore.getInstance().getString(PropertyStore.mdIdKey, ""))) {
            throw new IllegalStateException(String.format("You should set param `%s` when call initialize api", PropertyStore.mdIdKey));
        }
        if (TextUtils.isEmpty(PropertyStore.getInstance().getString(PropertyStore.cchIdKey, ""))) {
            throw new IllegalStateException(String.format("You should set param `%s` when call initialize api", PropertyStore.cchIdKey));
        }
    }

    private void stopPayment() {
        PayManager.getInstance().release();
    }

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance.
     */
    public static SdkManager getInstance() {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager();
            }

            return instance;
        }
    }

    public String getMdId() {
        return PropertyStore.getInstance().getString(PropertyStore.mdIdKey, "");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppKey() {
        return PropertyStore.getInstance().getString(PropertyStore.appKeyKey, "");
    }

    public String getCchId() {
        return PropertyStore.getInstance().getString(PropertyStore.cchIdKey, "");
    }

    /**
     * All the work happens inside the fetchAdId callback. That callback runs on the main thread
     * when the ad ID has to be looked up, or synchronously on the caller's thread when it is
     * cached. A failed ad ID lookup does not stop initialization; adIdKey is simply left unset. An
     * IllegalStateException from checkRequiredParams is thrown on whichever thread runs the
     * callback.
     */
    public void initialize(@NonNull final Context context, @NonNull final String appId, @NonNull final String appKey, @NonNull final String cchId, @NonNull final String mdId, final RSCallback<String> initCallback) {
        // 预加载GAID
        fetchAdId(context, new RSCallback<String>() {
            @Override
            public void onResult(@NonNull RSResult<String> result) {
                // 先加载之前预存的参数
                PropertyStore.getInstance().loadProperties(context);

                // Non-empty arguments overwrite restored values, while empty ones keep what the
                // snapshot held. For example, calling with cchId "" after a run that saved "c1"
                // keeps "c1".
                if (!TextUtils.isEmpty(appId)) {
                    PropertyStore.getInstance().putString(PropertyStore.appIdKey, appId);
                }

                if (!TextUtils.isEmpty(appKey)) {
                    PropertyStore.getInstance().putString(PropertyStore.appKeyKey, appKey);
                }

                if (!TextUtils.isEmpty(cchId)) {
                    PropertyStore.getInstance().putString(PropertyStore.cchIdKey, cchId);
                }

                if (!TextUtils.isEmpty(mdId)) {
                    PropertyStore.getInstance().putString(PropertyStore.mdIdKey, mdId);
                }

                // Runs before saving, so a failed check leaves the snapshot unchanged and skips
                // every later step, including setting initialized.
                checkRequiredParams();
                // 保存参数，供之后以空参数调用 initialize 时使用
                PropertyStore.getInstance().saveProperties(context);

                // Put after saveProperties, so this call's snapshot does not include a newly
                // fetched ad ID; fetchAdId caches that ID separately under "ad_id".
                if (result.isSuccess() && result.getData() != null) {
                    PropertyStore.getInstance().putString(PropertyStore.adIdKey, result.getData());
                }

                // applyFont does nothing until this assignment has run.
                font = new TextFont.Builder().setFont(context, "KenEiGothicP-Regular.ttf").build();
                // 初始化埋点相关
                TrackManager.getInstance().init(context);
                AppsFlyerTracker.getInstance().initTracking(context);

                // 初始化账号系统
                AccountManager.getInstance().initStorage(context);
                // initCallback is passed here as well as receiving the 200 result further down.
                PayManager.getInstance().checkUnfinishedOrders(context, initCallback);

                // 上报设备相关信息
                PropertyStore.getInstance().setSdkReady(true);
                TrackManager.getInstance().reportDevice(context);

                // Tapjoy 广告平台
                TapjoyManager.getInstance().connect(context);

                // Reached only when every step above returned without throwing.
                initialized = true;
                Logger.debug("SDK initialize finished, success");

                if (null != initCallback) {
                    initCallback.onResult(new RSResult<>(200, "Init success!", ""));
                }

                // Logged after initCallback returns, so an exception thrown from that callback
                // skips this event.
                AppsFlyerTracker.getInstance().logEvent(context, "init_success", null);
            }
        });
    }

    /**
     * Activities created before this call are not tracked by the activity list. The Twitter keys
     * are checked only after the callbacks are registered, so a missing key throws
     * IllegalArgumentException with the callbacks already in place and Facebook not initialised.
     */
    public void setup(@NonNull final Application application) {
        AppsFlyerTracker.getInstance().initSdk(application);

        // 初始化 Adjust SDK
        AdjustManager.getInstance().setup(application);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Tapjoy 监控
                TapjoyManager.getInstance().onActivityStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Adjust 监控
                AdjustManager.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Adjust 监控
                AdjustManager.getInstance().onPause(activity);
            }

            // Tapjoy 监控
            @Override
            public void onActivityStopped(Activity activity) {
                TapjoyManager.getInstance().onActivityStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing an activity that was never tracked changes nothing, but the emptiness
                // check still runs. So one tracked activity that is created and then destroyed
                // leaves the list empty and releases PayManager, and so does destroying an
                // untracked activity while the list is empty.
                activities.remove(activity);
                if (activities.isEmpty()) {
                    SdkManager.getInstance().stopPayment();
                }
            }
        });

        // 初始化 Twitter SDK
        String twitterApikey = ManifestUtils.getStringRes("rastar_twitter_api_key", application);
        String twitterApiSecretKey = ManifestUtils.getStringRes("rastar_twitter_api_secret_key", application);

        if (TextUtils.isEmpty(twitterApikey) || TextUtils.isEmpty(twitterApiSecretKey)) {
            throw new IllegalArgumentException("Twitter api key and api secret key must be add to strings.xml.");
        }

        // The log level follows debugModeKey at this moment, so setDebug(true) must come before
        // setup for Twitter to log at debug level; .debug(true) is set either way.
        TwitterConfig twitterConfig = new TwitterConfig.Builder(application)
                .logger(new DefaultLogger(PropertyStore.getInstance().getBoolean(PropertyStore.debugModeKey, false) ? Log.DEBUG : Log.ERROR))
                .twitterAuthConfig(new TwitterAuthConfig(twitterApikey, twitterApiSecretKey))
                .debug(true)
                .build();
        Twitter.initialize(twitterConfig);

        // 初始化 FB SDK
        FacebookSdk.sdkInitialize(application);
    }

    /**
     * Writes the flag into PropertyStore, where setup's Twitter logger reads it, and updates
     * Logger and AppsFlyer at once. The flag reaches preferences only when saveProperties next
     * runs.
     */
    public void setDebug(boolean debug) {
        PropertyStore.getInstance().putBoolean(PropertyStore.debugModeKey, debug);
        Logger.setDebugEnabled(debug);
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    public String getAppId() {
        return PropertyStore.getInstance().getString(PropertyStore.appIdKey, "");
    }

    public void applyFont(TextView textView) {
        if (null != font) {
            font.apply(textView);
        }
    }

    /**
     * Always posts, even from the main thread, so the action runs on a later loop turn rather than
     * inline; a null action is ignored.
     */
    public void runOnMainThread(Runnable action) {
        if (null != action) {
            mainHandler.post(action);
        }
    }

    /**
     * Uses the "ad_id" preference as a cache. An empty value triggers a lookup on a new thread,
     * because AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread.
     */
    private void fetchAdId(@NonNull final Context context, final RSCallback<String> callback) {
        final PreferenceStore prefs = PreferenceStore.getInstance(context, "rs_sdk_config");
        String adId = prefs.getString("ad_id", "");

        if (TextUtils.isEmpty(adId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info info = null;
                    String adId = null;

                    // Each exception is printed and swallowed, leaving info null, so the result
                    // becomes the 400 failure below.
                    try {
                        info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (info != null) {
                        adId = info.getId();
                    }

                    final String adIdResult = adId;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. Only a non-empty ID is cached, so a failed
                            // lookup is retried on the next call.
                            if (TextUtils.isEmpty(adIdResult)) {
                                if (callback != null) {
                                    callback.onResult(new RSResult<String>(400, "Get Google adId failed"));
                                }
                            } else {
                                prefs.putString("ad_id", adIdResult);
                                if (callback != null) {
                                    callback.onResult(new RSResult<String>(200, "Get Google adId success", adIdResult));
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // The cached path answers synchronously on the caller's thread with code 200; the
            // stored ID is never refreshed here.
            if (callback != null) {
                callback.onResult(new RSResult<String>(200, "Get Google adId success from SharedPreferences", adId));
            }
        }
    }
}
