/*
 * Runs the SDK end to end under Robolectric and prints what the login screen shows. It starts a
 * local StandInServer and points ApiClient at it, so every SDK request made afterwards goes there.
 * It then calls setup on SdkManager, creates the game's AppActivity and calls initialize, waiting
 * for initialization to finish. Last it starts login, builds the RSLoginActivity it launched and
 * reads the login screen. The steps must run in this order: the base URL before any request, setup
 * before initialize, and initialize before login.
 */
package com.solrotra.sdk.oversea.jp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.server.StandInServer;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.user.activity.RSLoginActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, with Robolectric as the Android host: the stand-in server on 127.0.0.1, setup,
 * the game's activity, initialize and the login screen. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer("example-app-key");
        server.start();
        System.out.println("[example] stand-in server at " + server.getBaseUrl());
        // Must come before initialize, or the first requests go to the server URL baked into the
        // SDK.
        ApiClient.getInstance().setBaseUrl(server.getBaseUrl());

        SdkManager.getInstance().setup((Application) RuntimeEnvironment.getApplication());
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        SdkManager.getInstance().initialize(game, "1001", "example-app-key", "1", "1", print("initialize"));
        // Initialization finishes asynchronously, so this polls for at most 10 seconds and then
        // carries on whether or not it has finished.
        long end = System.currentTimeMillis() + 10000;
        while (!SdkManager.getInstance().isInitialized() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, so callbacks posted to the main thread can
            // run between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        AccountManager.getInstance().startLoginActivity(game, print("login"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started activity instead of launching it, so the login Intent is
        // taken from the game activity's record and replayed by hand below.
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        RSLoginActivity login = Robolectric.buildActivity(RSLoginActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The login activity put its first fragment into this container during setup; the looper
        // was idled first so that the fragment transaction has been committed.
        Fragment screen = login.getSupportFragmentManager().findFragmentById(R.id.rsdk_jp_fl_login_container);
        System.out.println("[example] showing " + login.getClass().getSimpleName() + " with "
                + screen.getClass().getSimpleName() + ": \""
                + ((TextView) login.findViewById(R.id.rsdk_jp_tv_fragment_login_title)).getText() + "\", buttons \""
                + ((Button) login.findViewById(R.id.rsdk_jp_btn_account_lead)).getText() + "\" and \""
                + ((Button) login.findViewById(R.id.rsdk_jp_btn_star_new_game)).getText() + "\"");
        server.stop();
    }

    /**
     * Builds a callback that prints the step's name with the result, which RSResult.toString
     * renders as JSON of code, msg and data.
     */
    private static RSCallback<String> print(final String name) {
        return new RSCallback<String>() {
            @Override
            public void onResult(RSResult<String> result) {
                System.out.println("[example] " + name + " -> " + result);
            }
        };
    }
}
