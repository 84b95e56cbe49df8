/*
 * Stand-in for Google Play in-app billing, as the SDK reaches it through its billing helper
 * (setup, inventory query, purchase flow, consume). Nothing here talks to Google Play.
 *
 * It keeps its own store for the whole process, as the Play Store does for the device: the owned
 * purchases and a SKU catalogue, both empty at start.
 * A purchase flow starts a purchase screen for result (an activity intent with ACTION_PURCHASE and
 * the flow's request code). When its result comes back through the host's onActivityResult ->
 * CallbackHolder -> handleActivityResult, the flow ends as cancelled: the stand-in answers unpaid.
 * Only a test's own call, setPayForTests(true), makes it pay; then a RESULT_OK result gives a paid
 * purchase built from the SKU, the developer payload and a new order id, which stays owned until it
 * is consumed. No start-up path, setting or property turns paying on.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Action of the purchase screen a purchase flow starts for result. */
    public static final String ACTION_PURCHASE = "com.solrotra.sdk.oversea.jp.pay.google.billing.PURCHASE";

    // The store: owned purchases by SKU and the SKU catalogue, shared by every helper.
    private static final Object STORE_LOCK = new Object();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static final Map<String, SkuDetails> skuCatalogue = new HashMap<>();
    private static volatile boolean payForTests = false;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);

        void onServiceDisconnected();
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Thrown when an operation cannot start because another one is in progress. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public boolean setupDone = false;

    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    private String debugTag = "BillingHelper";
    private SetupFinishedListener setupListener;

    // The purchase flow waiting for its activity result
    private PurchaseFinishedListener pendingListener;
    private int pendingRequestCode;
    private String pendingSku;
    private String pendingItemType;
    private String pendingPayload;

    public BillingHelper(Context context) {
        packageName = context.getPackageName();
    }

    public void enableDebugLog(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * There is no service to bind: setup succeeds on the main thread's next turn. A second call
     * before then only replaces the listener that is told.
     */
    public void startSetup(SetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        boolean setupPending = setupListener != null;
        setupListener = listener;
        if (setupPending) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SetupFinishedListener listener = setupListener;
                setupListener = null;
                // null when disposed meanwhile
                if (listener != null) {
                    setupDone = true;
                    listener.onSetupFinished(new BillingResult(0, "Setup successful."));
                }
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        setupListener = null;
        pendingListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) throws BillingException {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               PurchaseFinishedListener listener, String extraData) throws BillingException {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                    PurchaseFinishedListener listener, String extraData) throws BillingException {
        checkSetupDone("launchPurchaseFlow");
        if (pendingListener != null) {
            throw new BillingException("Can't launch a purchase flow: another purchase flow is in progress.");
        }
        logDebug("Launching purchase flow for " + itemType + " " + sku + ", payload: " + extraData);

        boolean owned;
        synchronized (STORE_LOCK) {
            owned = ownedPurchases.containsKey(sku);
        }
        if (owned) {
            // An owned item cannot be bought again before it is consumed.
            listener.onPurchaseFinished(new BillingResult(7, "Unable to buy item"), null);
            return;
        }

        pendingListener = listener;
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingItemType = itemType;
        pendingPayload = extraData;

        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("sku", sku);
        intent.putExtra("item_type", itemType);
        intent.putExtra("developer_payload", extraData);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            pendingListener = null;
            throw e;
        }
    }

    /**
     * Ends the pending purchase flow when the result has its request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        logDebug("Purchase screen result: " + resultCode);

        if (payForTests && resultCode == Activity.RESULT_OK) {
            Purchase purchase = buildPurchase(packageName, pendingItemType, pendingSku, pendingPayload);
            synchronized (STORE_LOCK) {
                ownedPurchases.put(purchase.getSku(), purchase);
            }
            logDebug("Purchase paid: " + purchase);
            listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
        } else {
            logDebug("Purchase not paid: canceled.");
            listener.onPurchaseFinished(new BillingResult(1, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException {
        checkSetupDone("consume");
        final BillingResult result;
        synchronized (STORE_LOCK) {
            Purchase owned = ownedPurchases.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                ownedPurchases.remove(purchase.getSku());
                result = new BillingResult(0, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new BillingResult(8, "Error consuming sku " + purchase.getSku());
            }
        }
        logDebug("Consume: " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void queryInventoryAsync(InventoryListener listener) throws BillingException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * The inventory holds every owned purchase and, when asked, the catalogue's details of the owned
     * SKUs and of the SKUs named.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final InventoryListener listener) throws BillingException {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        synchronized (STORE_LOCK) {
            for (Purchase purchase : ownedPurchases.values()) {
                inventory.addPurchase(purchase);
            }
            if (querySkuDetails) {
                List<String> skus = new ArrayList<>(ownedPurchases.keySet());
                if (moreItemSkus != null) {
                    skus.addAll(moreItemSkus);
                }
                if (moreSubsSkus != null) {
                    skus.addAll(moreSubsSkus);
                }
                for (String sku : skus) {
                    SkuDetails details = skuCatalogue.get(sku);
                    if (details != null) {
                        inventory.addSkuDetails(details);
                    }
                }
            }
        }
        logDebug("Inventory: " + inventory.getAllOwnedSkus().size() + " owned.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Only the four codes this stub gives are named. Play billing defines others, such as 3 for
     * billing unavailable, which fall to Unknown here.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "0:OK";
            case 1:
                return "1:User Canceled";
            case 7:
                return "7:Item Already Owned";
            case 8:
                return "8:Item not owned";
            default:
                return code + ":Unknown response code";
        }
    }

    // For tests only ----------------->

    /** Tells the stand-in whether a purchase flow ending with RESULT_OK is paid. Off at start. */
    public static void setPayForTests(boolean pay) {
        payForTests = pay;
    }

    /** Adds a product to the SKU catalogue. */
    public static void addSkuDetailsForTests(String itemType, String sku, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", itemType);
            json.put("price_amount_micros", priceAmountMicros);
            json.put("price_currency_code", currencyCode);
            SkuDetails details = new SkuDetails(itemType, json.toString());
            synchronized (STORE_LOCK) {
                skuCatalogue.put(sku, details);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Puts a paid, not yet consumed purchase into the store, as if an earlier run had bought it. */
    public static Purchase addOwnedPurchaseForTests(Context context, String itemType, String sku, String developerPayload) {
        Purchase purchase = buildPurchase(context.getPackageName(), itemType, sku, developerPayload);
        synchronized (STORE_LOCK) {
            ownedPurchases.put(sku, purchase);
        }
        return purchase;
    }

    public static List<Purchase> getOwnedPurchasesForTests() {
        synchronized (STORE_LOCK) {
            return new ArrayList<>(ownedPurchases.values());
        }
    }

    /** Empties the store and turns paying off again. */
    public static void resetForTests() {
        synchronized (STORE_LOCK) {
            ownedPurchases.clear();
            skuCatalogue.clear();
        }
        payForTests = false;
    }
    // <-----------------

    /**
     * A paid purchase: a new order id and token. The signature is a SHA-256 digest of the purchase
     * JSON (Base64), not Google's RSA signature.
     */
    private static Purchase buildPurchase(String packageName, String itemType, String sku, String developerPayload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(itemType, originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
