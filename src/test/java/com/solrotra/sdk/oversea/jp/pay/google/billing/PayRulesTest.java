/*
 * Rule-level tests of the payment bookkeeping: the retry delay and notify limits of
 * RSPurchaseData, the order skipping and dropping in RSPurchaseDeliveryQueue, BillingResult
 * message text and Inventory lookups. The stored helper builds an RSPurchaseData through Gson from
 * JSON with chosen notify counters and day of year, the same way a saved queue entry is read back.
 * This lets a test start from states such as "50 notifications today" without sending them.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.jp.pay.googlepurchase.GooglePurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void retryDelayDoublesUpToACapAndTheDayAndTotalLimitsHold() {
        RSPurchaseData<Purchase> data = new RSPurchaseData<>(null, "o1", "gem");
        assertEquals(0, data.getNotifyRetryDelay());
        for (int times = 1; times <= 300; times++) {
            data.timePlus();
            assertEquals(1000L << Math.min(times, 10), data.getNotifyRetryDelay());
            assertEquals(times >= 50, data.isDayLimit());
            assertEquals(times >= 300, data.isInvalid());
        }

        // as the queue restores it: 50 notifications on another day; the first one today starts a new count
        RSPurchaseData<?> earlier = stored("o2", 50, 50, 1 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 365);
        assertTrue(earlier.isDayLimit());
        // The first notification on a new day resets the day count to 1 while the total goes on
        // from 50 to 51.
        earlier.timePlus();
        assertFalse(earlier.isDayLimit());
        assertEquals(1, earlier.getNotifyDayTimes());
        assertEquals(51, earlier.getNotifyTimes());
    }

    @Test
    public void deliveryQueueSkipsADayLimitedOrderAndDropsAnExpiredOne() {
        RSPurchaseDeliveryQueue<Purchase> queue = new RSPurchaseDeliveryQueue<>(RuntimeEnvironment.getApplication(),
                GooglePurchaseManager.getInstance(), "pay/.rules", "rules_queue", "rules_key", Purchase.class);
        RSPurchaseData<Purchase> dayLimited = stored("o1", 50, 50, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // Day 0 matches no real day of year, so only the total of 300 can stop this order.
        RSPurchaseData<Purchase> expired = stored("o2", 300, 1, 0);
        expired.setProductId("gem_2");
        queue.inQueue(Arrays.asList(dayLimited, expired));

        queue.doNotifyDelivery(dayLimited, new RSPayloadData(), "{}", "sign", false);
        queue.doNotifyDelivery(expired, new RSPayloadData(), "{}", "sign", false);
        assertEquals(50, queue.getPurchaseByProductId("gem").get(0).getNotifyTimes());
        assertTrue(queue.getPurchaseByProductId("gem_2").isEmpty());
    }

    @Test
    public void billingResultMessageAddsTheResponseDescriptionToAnyText() {
        assertEquals("User canceled. (response: 1:User Canceled)", new BillingResult(1, "User canceled.").getMessage());
        assertEquals("1:User Canceled", new BillingResult(1, null).getMessage());
        assertEquals("IabResult: 0:OK", new BillingResult(0, "  ").toString());
        assertTrue(new BillingResult(0, "").isSuccess());
        assertTrue(new BillingResult(7, "").isFailure());
    }

    @Test
    public void inventoryAnswersBySkuAndItemType() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(purchase("inapp", "gem", "GPA.1"));
        inventory.addPurchase(purchase("subs", "vip", "GPA.2"));
        inventory.addPurchase(purchase("inapp", "gem", "GPA.3"));
        inventory.addSkuDetails(new SkuDetails("inapp", "{\"productId\":\"gem\",\"price_amount_micros\":120000000}"));

        assertEquals("GPA.3", inventory.getPurchase("gem").getOrderId());
        assertTrue(inventory.hasPurchase("vip"));
        assertEquals(Arrays.asList("vip"), inventory.getSkusByType("subs"));
        assertEquals(new HashSet<>(Arrays.asList("gem", "vip")), new HashSet<>(inventory.getAllOwnedSkus()));
        assertEquals(2, inventory.getAllPurchases().size());
        assertEquals(120000000L, inventory.getSkuDetails("gem").getPriceAmountMicros());
        assertFalse(inventory.hasSkuDetails("vip"));
        assertNull(inventory.getSkuDetails("vip"));

        inventory.erasePurchase("gem");
        inventory.erasePurchase("none");
        assertEquals(Arrays.asList("vip"), inventory.getAllOwnedSkus());
        assertFalse(inventory.hasPurchase("gem"));
    }

    private static <T> RSPurchaseData<T> stored(String orderId, int times, int dayTimes, int dayOfYear) {
        return new Gson().fromJson("{\"orderId\":\"" + orderId + "\",\"productId\":\"gem\",\"notifyTimes\":" + times
                + ",\"notifyDayTimes\":" + dayTimes + ",\"dayOfYear\":" + dayOfYear + "}", RSPurchaseData.class);
    }

    /**
     * The purchase JSON holds only orderId and productId, the fields the inventory lookups read.
     */
    private static Purchase purchase(String type, String sku, String orderId) throws Exception {
        return new Purchase(type, "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}", "sign");
    }
}
