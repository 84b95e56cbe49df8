/*
 * Checks under Robolectric that a login request made from the game activity starts
 * RSLoginActivity, and that an activity built from that very intent shows the new-game and
 * account-lead buttons.
 */
package com.solrotra.sdk.oversea.jp.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.account.AccountManager;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSLoginActivityTest {

    @Test
    public void gameActivityOpensLoginScreenWithItsButtons() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AccountManager.getInstance().startLoginActivity(game, null);
        // Runs queued main-looper work so a start posted by startLoginActivity is recorded before
        // the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(RSLoginActivity.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent, so the login screen gets whatever extras the request put
        // in.
        RSLoginActivity login = Robolectric.buildActivity(RSLoginActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(R.id.rsdk_jp_btn_star_new_game));
        assertNotNull(login.findViewById(R.id.rsdk_jp_btn_account_lead));
    }
}
