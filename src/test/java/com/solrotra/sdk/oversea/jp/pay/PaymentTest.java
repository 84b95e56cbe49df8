package com.solrotra.sdk.oversea.jp.pay;

import static com.solrotra.sdk.oversea.jp.server.StandInServer.ERROR_LOG_PATH;
import static com.solrotra.sdk.oversea.jp.server.StandInServer.NOTIFY_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.solrotra.sdk.oversea.jp.GameHost;
import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.dialog.PromptDialog;
import com.solrotra.sdk.oversea.jp.login.contract.LoginContract;
import com.solrotra.sdk.oversea.jp.login.register.AccountRegister;
import com.solrotra.sdk.oversea.jp.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.jp.pay.google.billing.BillingHelper;
import com.solrotra.sdk.oversea.jp.pay.googlepurchase.GooglePurchaseManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The SKU serves as the goods name, as the purchase screen's sku extra and as the product_id
     * the server receives in the notify request.
     */
    private static final String SKU = "gem_100";

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // The billing double keeps its pay flag, owned purchases and SKU details in static state,
        // and the Tapjoy and Adjust doubles keep recorded calls in static lists, so each must be
        // cleared or one test's purchases leak into the next.
        BillingHelper.resetForTests();
        Tapjoy.purchases.clear();
        Adjust.events.clear();
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The guards are checked in this order: not initialized gives 202, not logged in gives 401,
     * and a payment still open gives 500. The pay at the next-to-last call never has its purchase
     * screen answered, so it stays open and the following call is refused.
     */
    @Test
    public void guardsAnswerInOrderAndLogAnError() {
        assertResult(202, "please init first.", pay("r1"));
        host.initialize();
        assertResult(401, "please login first.", pay("r1"));
        login();
        pay("r1");
        assertResult(500, "please try again later.", pay("r1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Error logs are read from the server only for action enterPay and in arrival order, so
        // the list must match the order in which the three guards fired.
        GameHost.idleUntil(() -> errorLogs().size() >= 3);
        assertEquals(Arrays.asList("支付失败，SDK未初始化", "支付失败，SDK未登录", "支付失败，另一个支付正在进行"), errorLogs());
    }

    @Test
    public void unpaidByDefaultAndDeliveredOnlyWhenTheStorePays() {
        host.initialize();
        login();
        List<RSResult<String>> unpaid = pay("r1");
        Intent screen = purchaseScreen();
        assertEquals(SKU, screen.getStringExtra("sku"));
        shadowOf(host.activity).receiveResult(screen, Activity.RESULT_OK, null);
        assertResult(201, "Google in-app billing purchase user canceled.", unpaid);
        assertTrue(host.server.getRequests(NOTIFY_PATH).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BillingHelper.setPayForTests(true);
        // The price is given in micros: 120_000_000 / 1_000_000 = 120.0 JPY, which is the revenue
        // the Adjust event must carry.
        BillingHelper.addSkuDetailsForTests("inapp", SKU, 120_000_000L, "JPY");
        List<RSResult<String>> paid = pay("r1");
        shadowOf(host.activity).receiveResult(purchaseScreen(), Activity.RESULT_OK, null);
        assertResult(200, "Pay successfully.", paid);
        // An empty owned-purchase list means the purchase was consumed, and a Tapjoy entry means
        // it was reported; both follow delivery, so the notify and Adjust checks below run only
        // after them.
        GameHost.idleUntil(() -> BillingHelper.getOwnedPurchasesForTests().isEmpty() && !Tapjoy.purchases.isEmpty());

        Map<String, String> notify = host.server.getRequests(NOTIFY_PATH).get(0);
        assertEquals(SKU, notify.get("product_id"));
        AdjustEvent revenue = Adjust.events.get(0);
        assertEquals(120.0, revenue.revenue, 0);
        assertEquals("JPY", revenue.currency);
        // The Adjust order id must appear inside the receipt sent to the server, and Tapjoy must
        // get that exact receipt, so all three records describe the same purchase.
        assertTrue(notify.get("receipt_data").contains(revenue.orderId));
        assertEquals(notify.get("receipt_data"), Tapjoy.purchases.get(0).purchaseData);
    }

    @Test
    public void bannedRoleSeesThePromptAndGets400() {
        host.initialize();
        login();
        host.server.banRole("banned");
        List<RSResult<String>> results = pay("banned");
        // The result list stays empty while the ban prompt is shown. The 400 result arrives only
        // after the dialog's button is clicked.
        GameHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("This role is banned from paying.", ((TextView) prompt.findViewById(R.id.rsdk_jp_tv_prompt_dialog_msg)).getText().toString());
        assertTrue(results.isEmpty());
        prompt.findViewById(R.id.rsdk_jp_et_change_pwd_confirm).performClick();
        assertResult(400, "This role is banned from paying.", results);
    }

    @Test
    public void ownedUndeliveredPurchaseIsDeliveredAfterNextInitializeAndOnResume() throws Exception {
        host.initialize();
        login();
        // the store took the money but the game died on the purchase screen
        pay("r1");
        BillingHelper.addOwnedPurchaseForTests(host.activity, "inapp", SKU, purchaseScreen().getStringExtra("developer_payload"));
        // restart() returns a new host, so the field must be reassigned; later calls would
        // otherwise act on the stopped one.
        host = host.restart();
        host.initialize();
        GameHost.idleUntil(() -> BillingHelper.getOwnedPurchasesForTests().isEmpty());
        assertEquals(1, notifies());

        login();
        List<RSResult<String>> results = pay("r1");
        Intent screen = purchaseScreen();
        shadowOf(host.activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertResult(201, "Google in-app billing purchase user canceled.", results);
        BillingHelper.addOwnedPurchaseForTests(host.activity, "inapp", SKU, screen.getStringExtra("developer_payload"));
        GooglePurchaseManager.getInstance().resume();
        GameHost.idleUntil(() -> BillingHelper.getOwnedPurchasesForTests().isEmpty());
        assertEquals(2, notifies());
    }

    @Test
    public void failedDeliveryIsRetriedWithGrowingDelayAndBothQueuesSurviveARestart() throws Exception {
        host.initialize();
        login();
        BillingHelper.setPayForTests(true);
        host.server.setNotifyFailures(2);
        List<RSResult<String>> results = pay("r1");
        shadowOf(host.activity).receiveResult(purchaseScreen(), Activity.RESULT_OK, null);
        assertResult(503, "Pay failed: notify delivery failed.", results);
        advanceAndCountNotifies(1999, 1);
        advanceAndCountNotifies(1, 2);

        // restart before the next retry (4 s on); the SKU's details are known from now on
        host = host.restart();
        BillingHelper.addSkuDetailsForTests("inapp", SKU, 120_000_000L, "JPY");
        host.initialize();
        long start = SystemClock.uptimeMillis();
        // The clock moves in 100 ms steps, with waits for pending HTTP work, so the third notify
        // is caught soon after it becomes due rather than after one long jump.
        while (notifies() < 3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GameHost.idleUntilHttpDone();
        }
        // The delay has doubled from 2000 ms after the first failure to 4000 ms after the second,
        // so the third notify cannot come earlier, even though the process restarted in between.
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
        GameHost.idleUntil(() -> BillingHelper.getOwnedPurchasesForTests().isEmpty() && !Tapjoy.purchases.isEmpty());
        assertEquals(host.server.getRequests(NOTIFY_PATH).get(2).get("receipt_data"), Tapjoy.purchases.get(0).purchaseData);
    }

    /**
     * The HTTP wait lets a retry that fell due during the idle finish its request before the count
     * is read.
     */
    private void advanceAndCountNotifies(long millis, int expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        GameHost.idleUntilHttpDone();
        assertEquals(expected, notifies());
    }

    private int notifies() {
        return host.server.getRequests(NOTIFY_PATH).size();
    }

    /**
     * AccountRegister.agree() runs the registration, and its login result is forwarded to
     * AccountManager, which is what isLoggedIn reads. The other two callbacks are not needed here.
     */
    private void login() {
        new AccountRegister(host.activity, new LoginContract.LoginResultListener() {
            @Override
            public void onLoginResult(RSResult<AccountInfo> result) {
                AccountManager.getInstance().onLoginResult(host.activity, result, null);
            }

            @Override
            public void onResult(LoginContract.RegisterCallback presenter) {
            }

            @Override
            public void onProgress(int progress) {
            }
        }).agree();
        GameHost.idleUntil(() -> AccountManager.getInstance().isLoggedIn());
    }

    /**
     * The returned list is empty when this returns. Results are added by the callback as the
     * payment proceeds, so callers must wait for them, as assertResult does.
     */
    private List<RSResult<String>> pay(String roleId) {
        PayInfo info = new PayInfo();
        info.setGoodsName(SKU);
        info.setGoodsDesc("100 gems");
        info.setOrderId("game-order-1");
        info.setMoney("120");
        info.setCurrency("JPY");
        info.setOrderExt("ext");
        info.setRoleId(roleId);
        info.setRoleName("hero");
        info.setRoleLevel("1");
        info.setServerId("s1");
        info.setServerName("server 1");
        List<RSResult<String>> results = new ArrayList<>();
        PayManager.getInstance().startPay(host.activity, info, results::add);
        return results;
    }

    /**
     * peek only waits without removing the launch; getNext then takes it off the queue, so a later
     * call sees the next purchase screen and not this one again.
     */
    private Intent purchaseScreen() {
        GameHost.idleUntil(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    private List<String> errorLogs() {
        List<String> messages = new ArrayList<>();
        for (Map<String, String> request : host.server.getRequests(ERROR_LOG_PATH)) {
            if ("enterPay".equals(request.get("action"))) {
                messages.add(request.get("error_msg"));
            }
        }
        return messages;
    }

    /**
     * Code and message are compared as one string so that a failure shows both. The size check
     * also fails if a second callback has arrived by then.
     */
    private static void assertResult(int code, String msg, List<RSResult<String>> results) {
        GameHost.idleUntil(() -> !results.isEmpty());
        assertEquals(code + " " + msg, results.get(0).getCode() + " " + results.get(0).getMsg());
        assertEquals(1, results.size());
    }
}
