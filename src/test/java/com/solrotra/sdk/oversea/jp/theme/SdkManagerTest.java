/*
 * Robolectric tests of SdkManager and the trackers it wires: setup, activity-lifecycle forwarding,
 * initialize with its saved parameters, the debug switch, and how PropertyStore fills and reads
 * values. setUp clears the static fields of the AppsFlyer, Adjust and Tapjoy doubles and turns
 * Logger debug off before GameHost.start, so every recorded call comes from the current test.
 * GameHost.start already runs setup and opens the game activity, as the first test's checks show.
 * The test doubles expose their received values as public static fields.
 */
package com.solrotra.sdk.oversea.jp.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;
import android.content.res.Resources;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solrotra.sdk.oversea.jp.GameHost;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.pay.googlepurchase.GooglePurchaseManager;
import com.solrotra.sdk.oversea.jp.server.StandInServer;
import com.solrotra.sdk.oversea.jp.thirdparty.AdjustManager;
import com.solrotra.sdk.oversea.jp.thirdparty.TapjoyManager;
import com.tapjoy.Tapjoy;
import com.twitter.sdk.android.core.TwitterCore;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private GameHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppsFlyerLib.devKey = null;
        AppsFlyerLib.started = false;
        Adjust.config = null;
        Adjust.calls.clear();
        Adjust.events.clear();
        Tapjoy.sdkKey = null;
        Tapjoy.calls.clear();
        Tapjoy.purchases.clear();
        Logger.setDebugEnabled(false);
        app = RuntimeEnvironment.getApplication();
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void setupWiresTrackersLifecycleAndTwitterKeys() throws Exception {
        assertEquals("local-appsflyer-dev-key", AppsFlyerLib.devKey);
        assertTrue(AppsFlyerLib.started);
        assertEquals("local-twitter-api-key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        assertEquals(app, FacebookSdk.getApplicationContext());
        assertEquals("onCreate", Adjust.calls.get(0));
        assertTrue(Adjust.calls.contains("onResume"));
        assertTrue(Tapjoy.calls.contains("onActivityStart " + AppActivity.class.getName()));

        host.initialize();
        assertNotNull(billingHelper());
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(host.activity);
        instrumentation.callActivityOnStop(host.activity);
        instrumentation.callActivityOnDestroy(host.activity);
        assertTrue(Adjust.calls.contains("onPause"));
        assertTrue(Tapjoy.calls.contains("onActivityStop " + AppActivity.class.getName()));
        assertNull("payment released with the last activity", billingHelper());

        // Blanking either Twitter key string alone must make setup throw IllegalArgumentException.
        for (String key : new String[]{"rastar_twitter_api_key", "rastar_twitter_api_secret_key"}) {
            assertThrows(IllegalArgumentException.class, () -> SdkManager.getInstance().setup(appWithEmptyString(key)));
        }
    }

    @Test
    public void initializeReportsDeviceAndSavesParamsForLaterRuns() throws Exception {
        // With an empty appKey, the failure surfaces as an IllegalStateException thrown out of
        // idleUntil while it runs queued work. The always-false condition would otherwise never
        // end, so the test relies on that exception.
        SdkManager.getInstance().initialize(host.activity, "1001", "", "1", "1", null);
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> GameHost.idleUntil(() -> false));
        assertTrue(missing.getMessage().contains("`appKey`"));

        assertTrue(initSucceeded(host.initialize()));
        // The advertising id issued by the AdvertisingIdClient double is kept in the rs_sdk_config
        // preferences under "ad_id".
        assertEquals(AdvertisingIdClient.issuedId, PreferenceStore.getInstance(app, "rs_sdk_config").getString("ad_id", ""));
        GameHost.idleUntil(() -> !host.server.getRequests(StandInServer.DEVICE_COLLECT_PATH).isEmpty());
        assertEquals("1001", host.server.getRequests(StandInServer.DEVICE_COLLECT_PATH).get(0).get("app_id"));

        // a later run: fresh singletons, empty arguments, the saved values are used
        host.stop();
        host = GameHost.start();
        final List<RSResult<String>> later = new ArrayList<>();
        // Empty arguments in a fresh run still initialize, because the appKey and appId saved by
        // the earlier run are used in their place.
        SdkManager.getInstance().initialize(host.activity, "", "", "", "", later::add);
        GameHost.idleUntil(() -> SdkManager.getInstance().isInitialized());
        assertTrue(initSucceeded(later));
        assertEquals(GameHost.APP_KEY, SdkManager.getInstance().getAppKey());
        assertEquals("1001", SdkManager.getInstance().getAppId());
    }

    @Test
    public void setDebugSwitchesLoggerOutput() {
        SdkManager.getInstance().setDebug(true);
        Logger.debug("probe-on");
        SdkManager.getInstance().setDebug(false);
        Logger.debug("probe-off");
        String logged = ShadowLog.getLogsForTag("RastarSDK").toString();
        assertTrue(logged.contains("probe-on"));
        assertFalse(logged.contains("probe-off"));
    }

    @Test
    public void adjustAndTapjoyTakeTheirPropertyKeys() {
        assertEquals("", Adjust.config.appToken);
        assertEquals("production", Adjust.config.environment);

        PropertyStore.getInstance().putString(PropertyStore.adjustAppTokenKey, "adj-token");
        PropertyStore.getInstance().putString(PropertyStore.adjustEnvironmentKey, "sandbox");
        PropertyStore.getInstance().putString(PropertyStore.adjustDelayStartTimeKey, "5");
        PropertyStore.getInstance().putString(PropertyStore.tapjoySdkKeyKey, "tj-key");
        AdjustManager.getInstance().setup(app);
        host.initialize();
        assertEquals("adj-token", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        assertEquals(5.0, Adjust.config.delayStart, 0);
        assertEquals("tj-key", Tapjoy.sdkKey);

        // The managers pass values through unchanged: revenue keeps its order id and currency, and
        // a Tapjoy purchase keeps its purchase data string.
        AdjustManager.getInstance().trackRevenue(1.5, "JPY", "order-1");
        assertEquals("order-1", Adjust.events.get(0).orderId);
        assertEquals("JPY", Adjust.events.get(0).currency);
        TapjoyManager.getInstance().trackPurchase("{sku}", "{purchase}", "sig", null);
        assertEquals("{purchase}", Tapjoy.purchases.get(0).purchaseData);
    }

    @Test
    public void propertyStoreLoadFillAndReadRules() {
        PreferenceStore pref = PreferenceStore.getInstance(app, "rs_sdk_config");
        PropertyStore store = PropertyStore.getInstance();
        pref.putString("savedProperties", "{\"packageName\":\"saved.pkg\",\"screenWidth\":12,\"\":\"x\",\"n\":\"12\",\"debugMode\":\"yes\"}");
        store.putString(PropertyStore.deviceBrandKey, "mine");
        store.loadProperties(app);
        // saved and put values win over device data, which fills the rest; the screen pair is read together
        assertEquals("saved.pkg", store.getString(PropertyStore.packageNameKey, null));
        assertEquals("mine", store.getString(PropertyStore.deviceBrandKey, null));
        assertEquals(Build.MODEL, store.getString(PropertyStore.deviceModuleKey, null));
        assertEquals(DeviceInfo.getScreenSize(app).getWidth(), store.getInt(PropertyStore.screenWidthKey, 0));
        assertEquals("d", store.getString("", "d"));
        assertEquals(12, store.getInt("n", 0));
        assertEquals(12L, store.getLong("n", 0));
        assertEquals(7, store.getInt("absent", 7));
        assertFalse(store.getBoolean(PropertyStore.debugModeKey, true));

        // loadProperties reads the saved JSON only once per process, so the new value is ignored.
        pref.putString("savedProperties", "{\"packageName\":\"other\"}");
        store.loadProperties(app);
        assertEquals("read once per process", "saved.pkg", store.getString(PropertyStore.packageNameKey, null));
    }

    private static boolean initSucceeded(List<RSResult<String>> results) {
        return results.stream().anyMatch(r -> r.getCode() == 200 && "Init success!".equals(r.getMsg()));
    }

    /**
     * Reads the private field of the GooglePurchaseManager singleton through reflection; null
     * means the billing helper has been released or was never created.
     */
    private static Object billingHelper() throws Exception {
        Field field = GooglePurchaseManager.class.getDeclaredField("billingHelper");
        field.setAccessible(true);
        return field.get(GooglePurchaseManager.getInstance());
    }

    /** The game's application as setup sees it, with the string resource `name` set to "". */
    private Application appWithEmptyString(final String name) {
        // The Resources copy answers "" only for the blanked id and defers every other string to
        // the real resources. The Application is attached to the real one in an instance
        // initializer, so everything except getResources behaves as usual.
        final Resources base = app.getResources();
        final int blanked = base.getIdentifier(name, "string", app.getPackageName());
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == blanked ? "" : super.getString(id);
            }
        };
        return new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
