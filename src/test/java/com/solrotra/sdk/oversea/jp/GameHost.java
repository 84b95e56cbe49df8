package com.solrotra.sdk.oversea.jp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.core.http.HttpManager;
import com.solrotra.sdk.oversea.jp.server.StandInServer;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays the game's part: the stand-in server on 127.0.0.1, SdkManager.setup on the
 * application, the game's activity and initialize. Robolectric keeps static fields between tests,
 * so start() first drops the SDK's singletons.
 */
public final class GameHost {
    /**
     * Given to the server and to initialize, so both sides use the same key.
     */
    public static final String APP_KEY = "test-app-key";

    /**
     * Each name is relative to the SDK package. Only static, non-final fields typed as the class
     * itself are touched, so a class listed here without such a field is left as it is.
     */
    private static final String[] SINGLETONS = {
            "api2.ApiClient", "theme.SdkManager", "theme.PropertyStore", "account.AccountManager",
            "pay.PayManager", "pay.googlepurchase.GooglePurchaseManager", "track.TrackManager",
            "track.cache.EventCache", "track.send.EventSender", "track.appsflyer.AppsFlyerTracker",
            "thirdparty.AdjustManager", "thirdparty.TapjoyManager", "core.callback.CallbackHolder",
            "api.RastarSDKProxy", "facebook.share.FacebookShareImpl", "login.facebook.FacebookUserImpl",
            "twitter.share.TwitterShareManager"};

    public final StandInServer server;
    public final AppActivity activity;

    private GameHost(StandInServer server, AppActivity activity) {
        this.server = server;
        this.activity = activity;
    }

    /** Server up, SDK pointed at it, setup done and the game's activity built; not initialized. */
    public static GameHost start() throws Exception {
        StandInServer server = new StandInServer(APP_KEY);
        server.start();
        return start(server);
    }

    /**
     * The game's process restarts once its HTTP calls have answered: its pending main-thread work
     * is gone, the same server runs on. Not initialized.
     */
    public GameHost restart() throws Exception {
        idleUntilHttpDone();
        // Main-thread work still queued is dropped, as a dead process would lose it. HTTP answers
        // are idled through first, so they reach the old instance rather than the new one.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        return start(server);
    }

    private static GameHost start(StandInServer server) throws Exception {
        // ApiClient is in SINGLETONS, so the base URL is set only after the reset; set before it,
        // it would go with the dropped instance.
        resetSingletons();
        ApiClient.getInstance().setBaseUrl(server.getBaseUrl());
        SdkManager.getInstance().setup((Application) RuntimeEnvironment.getApplication());
        // setup() takes the game's activity through create, start and resume before it is handed
        // out.
        return new GameHost(server, Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /** initialize with sample ids; returns every result the init callback got. */
    public List<RSResult<String>> initialize() {
        final List<RSResult<String>> results = new ArrayList<>();
        SdkManager.getInstance().initialize(activity, "1001", APP_KEY, "1", "1", new RSCallback<String>() {
            @Override
            public void onResult(RSResult<String> result) {
                results.add(result);
            }
        });
        // Returns only once isInitialized holds; results keeps whatever the callback got by then,
        // possibly more than one entry.
        idleUntil(() -> SdkManager.getInstance().isInitialized());
        return results;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second wall-clock limit. Each round idles the looper, checks, then sleeps 10 ms so
        // OkHttp threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A condition still false at the limit fails the test instead of hanging it.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until every HTTP call the SDK made has answered and been handled. */
    public static void idleUntilHttpDone() {
        // Queued calls count as well as running ones; a call waiting on the dispatcher has not
        // started yet and would otherwise read as done.
        idleUntil(() -> HttpManager.getClient().dispatcher().runningCallsCount() + HttpManager.getClient().dispatcher().queuedCallsCount() == 0);
        // The last call can reach zero after its answer was posted but before the looper ran it;
        // one more idle handles that answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.solrotra.sdk.oversea.jp." + name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields cannot be set, and fields of other types are not the class's own
                // instance, so both are skipped.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    Object fresh = null;
                    // Only PropertyStore, and only when it already held an instance, gets a fresh
                    // one from its no-arg constructor, private or not. Every other match is set to
                    // null.
                    if (field.get(null) != null && "theme.PropertyStore".equals(name)) {
                        Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        fresh = constructor.newInstance();
                    }
                    field.set(null, fresh);
                }
            }
        }
    }
}
