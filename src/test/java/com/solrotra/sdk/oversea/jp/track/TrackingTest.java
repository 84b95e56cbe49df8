package com.solrotra.sdk.oversea.jp.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.GameHost;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api2.RequestParams;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.server.StandInServer;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.solrotra.sdk.oversea.jp.track.cache.EventCache;
import com.solrotra.sdk.oversea.jp.track.entity.RSEvent;
import com.solrotra.sdk.oversea.jp.track.entity.RoleInfo;
import com.solrotra.sdk.oversea.jp.track.send.EventSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private static final String COLLECT_HOST = "https://collect.tracking.example";
    private static final String NOWHERE = "/v1/nowhere/";
    /**
     * One day in milliseconds; the cache test stores events 1 and 8 days old.
     */
    private static final long DAY = 86400000L;

    private GameHost host;
    private PreferenceStore cache;

    @Before
    public void setUp() throws Exception {
        AppsFlyerLib.events.clear();
        host = GameHost.start();
        cache = PreferenceStore.getInstance(host.activity, "sp_tracking_cache");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void roleEventsReachAppsFlyer() {
        host.initialize();
        int from = AppsFlyerLib.events.size();
        RoleInfo role = new RoleInfo("r1", "Alice", "3", "s1", "Server One");
        TrackManager.getInstance().logEnterGame(host.activity, role);
        TrackManager.getInstance().logCreateRole(host.activity, role);
        TrackManager.getInstance().logLevelUp(host.activity, role);

        Map<String, Object> fields = Map.of("role_ID", "r1", "role_Name", "Alice", "role_Level", "3",
                "server_ID", "s1", "server_Name", "Server One");
        String[] names = {"Enter_Game", "Create_Role", "Level_Up"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], AppsFlyerLib.events.get(from + i).name);
            assertEquals(fields, AppsFlyerLib.events.get(from + i).params);
        }
    }

    @Test
    public void errorLogIsSentOrKeptUntilTheServerAnswers() throws Exception {
        host.initialize();
        TrackManager.getInstance().reportErrorLog(host.activity, "enterPay", "boom", Collections.singletonMap("k", "v"));
        GameHost.idleUntil(() -> actions(host.server).contains("enterPay") && cache.getAll().isEmpty());
        Map<String, String> sent = host.server.getRequests(StandInServer.ERROR_LOG_PATH).get(0);
        assertEquals("boom", sent.get("error_msg"));
        assertEquals("{\"k\":\"v\"}", sent.get("ext"));
        assertEquals("1001", sent.get("app_id"));

        // server down: first attempt and its resend fail, the event stays cached for the 10-minute timer
        host.stop();
        TrackManager.getInstance().reportErrorLog(host.activity, "later", "down", null);
        // A count of 2 in the cached event marks the failed first attempt and the failed resend.
        GameHost.idleUntil(() -> cache.getAll().toString().contains("\"count\":2"));
        StandInServer back = new StandInServer(GameHost.APP_KEY);
        back.start();
        try {
            // Pointing the client at the new server and idling ten minutes fires the cache timer,
            // which sends the kept event and empties the cache.
            ApiClient.getInstance().setBaseUrl(back.getBaseUrl());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            GameHost.idleUntil(() -> cache.getAll().isEmpty());
            assertEquals(List.of("later"), actions(back));
        } finally {
            back.stop();
        }
    }

    @Test
    public void eventSenderTriesOncePlusRetryCount() {
        RSEvent event = new RSEvent.Builder().setName(COLLECT_HOST + NOWHERE).build();
        List<RSResult<String>> results = new ArrayList<>();
        EventSender.getInstance().send(host.activity, event, 2, results::add);
        GameHost.idleUntil(() -> !results.isEmpty());
        assertEquals(3, host.server.getRequests(NOWHERE).size());
        assertEquals(400, results.get(0).getCode());

        EventSender.getInstance().send(host.activity, event, 0, results::add);
        GameHost.idleUntil(() -> results.size() == 2);
        assertEquals(4, host.server.getRequests(NOWHERE).size());
    }

    @Test
    public void eventCacheDropsOldEventsAndChoosesQueueByCount() {
        long now = System.currentTimeMillis();
        String fresh = String.valueOf(now - DAY);
        store(String.valueOf(now - 8 * DAY), "old");
        store(fresh, "fresh");
        store("junk", "junk");
        PropertyStore.getInstance().putString(PropertyStore.appKeyKey, GameHost.APP_KEY);
        TrackManager.getInstance().init(host.activity);
        assertEquals(Set.of(fresh), cache.getAll().keySet());

        // loaded and already-failed events go out at once (resend queue), new ones wait for the SDK
        RSEvent failedBefore = errorEvent("retry").increment();
        EventCache.getInstance().addEvent(failedBefore, true);
        EventCache.getInstance().addEvent(errorEvent("new"), true);
        GameHost.idleUntil(() -> actions(host.server).containsAll(List.of("fresh", "retry")));
        assertFalse(actions(host.server).contains("new"));
        PropertyStore.getInstance().setSdkReady(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GameHost.idleUntil(() -> actions(host.server).contains("new"));
        assertEquals(List.of("fresh", "retry", "new"), actions(host.server));
    }

    @Test
    public void signIsMd5OfSortedNonEmptyPairsAndAppKey() throws Exception {
        PropertyStore.getInstance().putString(PropertyStore.appKeyKey, "key");
        Map<String, String> params = new HashMap<>(Map.of("b", " 2 ", "a", "1", "c", ""));
        RequestParams.signParams(params);
        byte[] digest = MessageDigest.getInstance("MD5").digest("a=1&b=2&key".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), params.get("sign"));
    }

    private static RSEvent errorEvent(String action) {
        return new RSEvent.Builder().setName(COLLECT_HOST + StandInServer.ERROR_LOG_PATH).putParam("action", action).build();
    }

    /** An event as EventCache.addEvent stores it: under its label, a timestamp. */
    private void store(String label, String action) {
        RSEvent event = errorEvent(action);
        event.setLabel(label);
        cache.put(label, new Gson().toJson(event));
    }

    private static List<String> actions(StandInServer server) {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> request : server.getRequests(StandInServer.ERROR_LOG_PATH)) {
            actions.add(request.get("action"));
        }
        return actions;
    }
}
