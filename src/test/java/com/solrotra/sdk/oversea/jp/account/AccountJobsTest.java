/*
 * Drives the SDK's account flows from the game's activity. Each test starts a fresh GameHost,
 * initializes it, and then clicks the SDK's login screen and dialogs the way a user would. Answers
 * pile up in one shared results list through cb. A login screen's answer only arrives after
 * finish() waits for RSLoginActivity to close and passes its result code and intent back to the
 * game's activity. openedLoginScreen stores the started intent and the screen in fields, so finish
 * must follow an opened screen. Per-path request counts on the server show which calls the SDK
 * made.
 */
package com.solrotra.sdk.oversea.jp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.jp.GameHost;
import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.dialog.AlertDialog;
import com.solrotra.sdk.oversea.jp.dialog.BindAccountDialog;
import com.solrotra.sdk.oversea.jp.dialog.ChangePwdDialog;
import com.solrotra.sdk.oversea.jp.dialog.UserAgreementDialog;
import com.solrotra.sdk.oversea.jp.login.ui.AccountLoginFragment;
import com.solrotra.sdk.oversea.jp.login.ui.LoginFragment;
import com.solrotra.sdk.oversea.jp.server.StandInServer;
import com.solrotra.sdk.oversea.jp.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.jp.user.entity.LoginResultData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account jobs, played from the game's activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private GameHost host;
    /**
     * Answers are kept in arrival order, and take() removes the oldest one. A test that triggers N
     * answers must take N times, or later checks will read a stale answer.
     */
    private final List<RSResult<String>> results = new ArrayList<>();
    private final RSCallback<String> cb = results::add;
    /**
     * Set by openedLoginScreen and read by finish. Without an opened screen, finish has no intent
     * to answer against.
     */
    private ShadowActivity.IntentForResult started;
    private RSLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        // A new server with cleared SDK singletons for every test. initialize only returns once
        // the SDK reports it is initialized, so each test begins from that state.
        host = GameHost.start();
        host.initialize();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // a
    @Test
    public void newGuestAgreesAndIsRegistered() throws Exception {
        // Backing out of the login screen without choosing anything is answered with 201.
        openLoginScreen().onBackPressed();
        assertEquals(201, finish().getCode());

        RSLoginActivity login = openLoginScreen();
        click(login.findViewById(R.id.rsdk_jp_btn_star_new_game));
        // Token requests made so far. Declining, clicking again and then agreeing must add exactly
        // one more, which the check further down expects.
        int tokens = requests(StandInServer.TOKEN_PATH);
        click(dialog(UserAgreementDialog.class).findViewById(R.id.rsdk_jp_btn_user_agreement_negative));
        // Declining the agreement leaves the login screen open, and no answer is given.
        assertFalse(login.isFinishing());

        click(login.findViewById(R.id.rsdk_jp_btn_star_new_game));
        click(dialog(UserAgreementDialog.class).findViewById(R.id.rsdk_jp_btn_user_agreement_positive));
        RSResult<String> result = finish();
        assertEquals(200, result.getCode());
        JSONObject data = new JSONObject(result.getData());
        assertEquals(1, data.getInt("is_visitor"));
        assertFalse(data.getString("accessToken").isEmpty());
        assertEquals(tokens + 1, requests(StandInServer.TOKEN_PATH));
        assertEquals(1, requests(StandInServer.REGISTER_PATH));
        // After registration, the latest dialog is the AlertDialog tip, and it is still showing.
        assertTrue(dialog(AlertDialog.class).isShowing());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // The account is saved in shared preferences, but the saved string must not contain the
        // uid as plain text.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("rs_account_data", 0)
                .getString("rs_account_data", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains(data.getString("uid")));
    }

    // b
    @Test
    public void accountLoginChecksFieldsAndServerAnswer() throws Exception {
        // Puts credentials on the server so that a later login with this pair succeeds.
        host.server.addAccount("alice", "secret1");
        RSLoginActivity login = openLoginScreen();
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead));
        assertTrue(fragment(login) instanceof AccountLoginFragment);

        View lead = login.findViewById(R.id.rsdk_jp_btn_account_lead_lead);
        // The form is checked on the device: an empty account toasts first, then an empty
        // password, and neither sends a request.
        click(lead);
        assertToast(R.string.rsdk_jp_please_input_account);
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_account), "alice");
        click(lead);
        assertToast(R.string.rsdk_jp_please_input_pwd);

        type(login.findViewById(R.id.rsdk_jp_et_account_lead_pwd), "wrong");
        click(lead);
        // The rejection arrives as a toast with the server's text. One error-log request follows
        // it asynchronously, so the test waits for that as well.
        GameHost.idleUntil(() -> "Wrong account or password.".equals(ShadowToast.getTextOfLatestToast()));
        GameHost.idleUntil(() -> requests(StandInServer.ERROR_LOG_PATH) == 1);
        // Only one normal-login request was sent, which shows that the empty-field clicks never
        // reached the server.
        assertEquals(1, requests(StandInServer.NORMAL_LOGIN_PATH));
        assertFalse(login.isFinishing());
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead_back));
        assertTrue(fragment(login) instanceof LoginFragment);

        click(login.findViewById(R.id.rsdk_jp_btn_account_lead));
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_account), "alice");
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_pwd), "secret1");
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead_lead));
        RSResult<String> result = finish();
        assertEquals(200, result.getCode());
        assertEquals(0, new JSONObject(result.getData()).getInt("is_visitor"));
        // The uid with "-0" appended is passed to AppsFlyer's additional data. For example, uid
        // "123" is stored as "123-0".
        assertEquals(new JSONObject(result.getData()).getString("uid") + "-0", AppsFlyerLib.additionalData.get("uid"));
        assertNoCredentialsInUrls();
    }

    // c
    @Test
    public void storedGuestLogsInSilentlyAndCanBindFromTips() {
        // When a guest is already stored, startLoginActivity answers without opening the login
        // screen and makes exactly one silent-login request.
        registerGuest();
        AccountManager.getInstance().startLoginActivity(host.activity, cb);
        RSResult<String> result = take();
        assertEquals(200, result.getCode());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertEquals(1, requests(StandInServer.SILENT_LOGIN_PATH));
        assertNoCredentialsInUrls();

        // The tip's negative button leads to the bind dialog, which is then dismissed by hand.
        click(dialog(AlertDialog.class).findViewById(R.id.rsdk_jp_btn_alert_dialog_negative));
        assertTrue(dialog(BindAccountDialog.class).isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    // d
    @Test
    public void logoutClearsAccountAndSwitchOpensLoginScreen() {
        registerGuest();
        // logout answers 200, drops the session and removes the stored account.
        AccountManager.getInstance().logout(host.activity, cb);
        assertEquals(200, take().getCode());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(AccountManager.getInstance().hasNoAccount(host.activity));
        assertNull(AccountManager.getInstance().getAccountInfo(host.activity));

        registerGuest();
        // switchAccount opens the login screen rather than answering. Before the user picks
        // anything, the guest is already logged out and no stored account is left.
        AccountManager.getInstance().switchAccount(host.activity, cb);
        openedLoginScreen();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(AccountManager.getInstance().hasNoAccount(host.activity));
        assertFalse(AccountManager.getInstance().isGuest(host.activity));
    }

    // e
    @Test
    public void bindAccountAnswersByAccountState() {
        // The answer depends on the account state: 401 with no account, the bind dialog for a
        // guest (its back button answers 201), and 402 for a user who logged in with an account.
        AccountManager.getInstance().bindAccount(host.activity, cb);
        assertEquals(401, take().getCode());

        registerGuest();
        AccountManager.getInstance().bindAccount(host.activity, cb);
        // Runs the posted work so that the bind dialog is showing before it is looked up.
        idle();
        click(dialog(BindAccountDialog.class).findViewById(R.id.rsdk_jp_btn_bind_account_back));
        assertEquals(201, take().getCode());

        AccountManager.getInstance().logout(host.activity, cb);
        // Throws away the logout answer so that the next take reads the bind answer.
        take();
        host.server.addAccount("carol", "pw1");
        loginAs("carol", "pw1");
        AccountManager.getInstance().bindAccount(host.activity, cb);
        assertEquals(402, take().getCode());
    }

    // e
    @Test
    public void bindAccountChecksFieldsThenBindsTheGuest() throws Exception {
        registerGuest();
        AccountManager.getInstance().bindAccount(host.activity, cb);
        idle();
        Dialog bind = dialog(BindAccountDialog.class);
        View lead = bind.findViewById(R.id.rsdk_jp_btn_bind_account_lead);
        // Fields are checked in order: account, password, confirmation, then whether the two
        // passwords match. Each failure shows its own toast and sends nothing.
        click(lead);
        assertToast(R.string.rsdk_jp_please_input_account);
        type(bind.findViewById(R.id.rsdk_jp_et_bind_account_account), "dave");
        click(lead);
        assertToast(R.string.rsdk_jp_please_input_pwd);
        type(bind.findViewById(R.id.rsdk_jp_et_bind_account_pwd), "pw1");
        click(lead);
        assertToast(R.string.rsdk_jp_please_input_pwd_again);
        type(bind.findViewById(R.id.rsdk_jp_et_bind_account_pwd_confirm), "pw2");
        click(lead);
        assertToast(R.string.rsdk_jp_confirm_pwd_not_match);

        type(bind.findViewById(R.id.rsdk_jp_et_bind_account_pwd_confirm), "pw1");
        // Matching passwords bind the guest. The answer carries the new name, the dialog closes,
        // one bind request is made, and the stored account is no longer a visitor.
        click(lead);
        RSResult<String> result = take();
        assertEquals(200, result.getCode());
        assertEquals("dave", new JSONObject(result.getData()).getString("uname"));
        assertFalse(bind.isShowing());
        assertEquals(1, requests(StandInServer.BIND_PATH));
        assertNoCredentialsInUrls();
        assertFalse(AccountManager.getInstance().loadAccountFromStorage(host.activity).isVisitor());

        AccountManager.getInstance().logout(host.activity, cb);
        take();
        // The bound name and password now work for a normal login.
        assertEquals(200, loginAs("dave", "pw1").getCode());
    }

    // f
    @Test
    public void changePasswordAnswersByAccountStateAndChecksFields() {
        // unbindAccount opens the password change here. It answers 401 with no account and 403 for
        // a guest.
        AccountManager.getInstance().unbindAccount(host.activity, cb);
        assertEquals(401, take().getCode());
        registerGuest();
        AccountManager.getInstance().unbindAccount(host.activity, cb);
        assertEquals(403, take().getCode());

        AccountManager.getInstance().logout(host.activity, cb);
        take();
        host.server.addAccount("erin", "old1");
        loginAs("erin", "old1");
        AccountManager.getInstance().unbindAccount(host.activity, cb);
        idle();
        Dialog change = dialog(ChangePwdDialog.class);
        View confirm = change.findViewById(R.id.rsdk_jp_et_change_pwd_confirm);
        // Checked in order: current password, new password, repeated new password, then whether
        // they match. Each failure shows a toast.
        click(confirm);
        assertToast(R.string.rsdk_jp_please_input_pwd);
        type(change.findViewById(R.id.rsdk_jp_et_change_pwd_current), "bad");
        click(confirm);
        assertToast(R.string.rsdk_jp_please_input_new_pwd);
        type(change.findViewById(R.id.rsdk_jp_et_change_pwd_new), "new1");
        click(confirm);
        assertToast(R.string.rsdk_jp_please_input_new_pwd_again);
        type(change.findViewById(R.id.rsdk_jp_et_change_pwd_new_confirm), "new2");
        click(confirm);
        assertToast(R.string.rsdk_jp_confirm_pwd_not_match);

        type(change.findViewById(R.id.rsdk_jp_et_change_pwd_new_confirm), "new1");
        click(confirm);
        // The server turns down a wrong current password with a toast only. The dialog stays open
        // and nothing reaches the callback.
        GameHost.idleUntil(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isShowing());
        assertTrue(results.isEmpty());

        type(change.findViewById(R.id.rsdk_jp_et_change_pwd_current), "old1");
        click(confirm);
        assertEquals(200, take().getCode());
        assertFalse(change.isShowing());
        // Two requests: the rejected one and the accepted one.
        assertEquals(2, requests(StandInServer.CHANGE_PWD_PATH));
        assertNoCredentialsInUrls();

        AccountManager.getInstance().logout(host.activity, cb);
        take();
        RSLoginActivity login = openLoginScreen();
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead));
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_account), "erin");
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_pwd), "old1");
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead_lead));
        // After the change, the old password is refused and the new one logs in.
        GameHost.idleUntil(() -> "Wrong account or password.".equals(ShadowToast.getTextOfLatestToast()));
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_pwd), "new1");
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead_lead));
        assertEquals(200, finish().getCode());
    }

    @Test
    public void dialogsHideButtonsWithoutTextAndCloseWithoutListener() {
        // Resource id 0 hides both alert buttons.
        AlertDialog alert = new AlertDialog(host.activity).setPositiveButtonRes(0, null).setNegativeButtonRes(0, null);
        alert.show();
        idle();
        assertEquals(View.GONE, alert.findViewById(R.id.rsdk_jp_btn_alert_dialog_positive).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.rsdk_jp_btn_alert_dialog_negative).getVisibility());
        alert.dismiss();

        // Buttons whose listener is null still close the dialog. The button with empty text is not
        // the one clicked.
        Dialog agreement = UserAgreementDialog.create(host.activity, "Terms", "OK", null, "", null);
        idle();
        click(agreement.findViewById(R.id.rsdk_jp_btn_user_agreement_positive));
        assertFalse(agreement.isShowing());
        agreement = UserAgreementDialog.create(host.activity, "Terms", "", null, "Back", null);
        idle();
        click(agreement.findViewById(R.id.rsdk_jp_btn_user_agreement_negative));
        assertFalse(agreement.isShowing());

        // LoginResultData's toString leaves out the uid, even for an empty AccountInfo.
        assertFalse(new LoginResultData(new AccountInfo()).toString().contains("uid"));
    }

    /** Job a's path, then the guest tips closed with "next time". */
    private void registerGuest() {
        RSLoginActivity login = openLoginScreen();
        click(login.findViewById(R.id.rsdk_jp_btn_star_new_game));
        click(dialog(UserAgreementDialog.class).findViewById(R.id.rsdk_jp_btn_user_agreement_positive));
        assertEquals(200, finish().getCode());
        click(dialog(AlertDialog.class).findViewById(R.id.rsdk_jp_btn_alert_dialog_positive));
    }

    /**
     * The credentials must already exist on the server. Otherwise the screen stays open and finish
     * fails once idleUntil's ten-second limit runs out.
     */
    private RSResult<String> loginAs(String name, String pwd) {
        RSLoginActivity login = openLoginScreen();
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead));
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_account), name);
        type(login.findViewById(R.id.rsdk_jp_et_account_lead_pwd), pwd);
        click(login.findViewById(R.id.rsdk_jp_btn_account_lead_lead));
        return finish();
    }

    private RSLoginActivity openLoginScreen() {
        AccountManager.getInstance().startLoginActivity(host.activity, cb);
        return openedLoginScreen();
    }

    private RSLoginActivity openedLoginScreen() {
        idle();
        // Kept for finish, which hands the screen's result back against this same intent.
        started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(RSLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is built from it here and
        // taken through its lifecycle with setup().
        screen = Robolectric.buildActivity(RSLoginActivity.class, started.intent).setup().get();
        return screen;
    }

    /** Waits for the login screen to close and hands its result back through the game's activity. */
    private RSResult<String> finish() {
        GameHost.idleUntil(screen::isFinishing);
        // The game's activity receives the screen's result code and data. The SDK's answer reaches
        // cb only after this, which is why take comes last.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return take();
    }

    private RSResult<String> take() {
        GameHost.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Account names, passwords and tokens travel in request bodies, never in a URL. */
    private void assertNoCredentialsInUrls() {
        // The whole URI list is checked as one string, so a match in any recorded request fails
        // the test.
        assertFalse(host.server.getUris().toString().contains("uinfo"));
    }

    private int requests(String path) {
        return host.server.getRequests(path).size();
    }

    private static Object fragment(RSLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.rsdk_jp_fl_login_container);
    }

    private static Dialog dialog(Class<? extends Dialog> type) {
        // Only the most recently shown dialog is checked, and its class must match exactly; a
        // subclass fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(type, dialog.getClass());
        return dialog;
    }

    private static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so this also checks the
        // view is wired. idle then runs the posted dialogs and toasts.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
