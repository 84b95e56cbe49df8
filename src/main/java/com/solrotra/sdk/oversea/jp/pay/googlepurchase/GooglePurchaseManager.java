/*
 * Drives Google Play in-app purchases through a lazily created singleton that must be set up with
 * init before pay is called. A purchase runs in these steps: pay, then startPayFlow, then setup
 * completion or an immediate launch, then launchPurchaseFlow, then purchaseListener.
 * purchaseListener puts a successful purchase in the delivery queue and calls doNotifyDelivery,
 * and the server's answer comes back through onDeliveryResult. consumeItem, reached through the
 * RSPurchaseHolder interface, consumes in-app items and caches subscriptions so later inventory
 * queries skip them. The payInProgress flag and the order fields are shared across these steps,
 * and finishPay clears them when it reports the single result for a flow.
 */
package com.solrotra.sdk.oversea.jp.pay.googlepurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.pay.PurchaseTrackQueue;
import com.solrotra.sdk.oversea.jp.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.jp.pay.RSPurchaseHolder;
import com.solrotra.sdk.oversea.jp.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.jp.pay.google.billing.BillingHelper;
import com.solrotra.sdk.oversea.jp.pay.google.billing.BillingResult;
import com.solrotra.sdk.oversea.jp.pay.google.billing.IabBroadcastReceiver;
import com.solrotra.sdk.oversea.jp.pay.google.billing.Inventory;
import com.solrotra.sdk.oversea.jp.pay.google.billing.Purchase;
import com.solrotra.sdk.oversea.jp.pay.google.billing.SkuDetails;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GooglePurchaseManager implements RSPurchaseHolder<Purchase> {

    private static final String LOG_TAG = "GG iab-billing : ";
    /**
     * Path of the queue's data file, filled with the app package name; for package a.b it becomes
     * pay/.a.b_google_iab_data.
     */
    private static final String ITEM_DATA_FILE_FORMAT = "pay/.%s_google_iab_data";
    private static final String PURCHASE_QUEUE_PREF_NAME = "rs_purchase_queue_data_2";
    private static final String PURCHASE_DATA_KEY = "rs_purchase_data";
    /**
     * Preference store that maps a subscription order id to its original JSON; if an order id is
     * present as a key, isPurchaseCached treats that subscription as already handled.
     */
    private static final String SUB_CACHE_NAME = "rs_sub_cache";
    private static final String SUB_DATA_KEY = "rs_sub_data";

    /**
     * Request code used both when launching purchase flows and when registering the
     * activity-result listener in init, so the Play result is routed back to billingHelper.
     */
    private static final int GG_IAB_REQUEST_CODE = ActivityResultCodes.ActivityRequestCode.GGIabBilling.getCode();

    /**
     * Created on the first getInstance call under the class lock.
     */
    private static GooglePurchaseManager instance = null;

    /**
     * Null before init and after dispose; callers check it together with setupDone before use.
     */
    private BillingHelper billingHelper;

    /**
     * Set by each pay call; used to register and unregister the broadcast receiver and as the
     * context for error reports.
     */
    private Activity activity;

    /**
     * Callback of the current pay flow; finishPay calls it once and then drops it.
     */
    private RSCallback<String> payCallback;

    /**
     * True from startPayFlow until finishPay; a second pay while it is set is rejected with 500,
     * and it decides whether a finished setup launches a purchase or only queries inventory.
     */
    private boolean payInProgress = false;

    private boolean reserved = false;

    /**
     * Keeps inventory queries from overlapping; set in queryInventoryAsync and cleared on every
     * exit of inventoryListener or when the helper refuses the query.
     */
    private boolean inventoryQueryInProgress = false;

    private boolean isSubscription = false;

    /**
     * Order fields of the current flow, written by startPayFlow and read by launchPurchaseFlow and
     * purchaseListener; finishPay nulls orderId, productId, productName and money.
     */
    private String orderId;

    private String productId;

    private String productName;

    private String money;

    /**
     * Filled from PayInfo.getOrderExt() and written into the payload's notify_url field.
     */
    private String notifyUrl;

    /**
     * Created on the first successful setup and reused by later setups; it requeries inventory
     * when Play broadcasts a purchases update.
     */
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Holds purchases waiting for server delivery; it is created and restored from storage in init
     * and written back in dispose.
     */
    private RSPurchaseDeliveryQueue<Purchase> purchaseQueue;

    private PurchaseTrackQueue payRecordStore;

    /**
     * Product id to SkuDetails; an entry holding null counts as a miss in querySkuDetails.
     */
    private Map<String, SkuDetails> skuDetailsCache = new HashMap<>(1);

    private GooglePurchaseManager() {

    }

    /**
     * 消耗商品
     */
    @Override
    public void consumeItem(RSPurchaseData<Purchase> purchaseData) {
        // The purchase object is the Play purchase wrapped by the queue entry.
        Purchase purchase = purchaseData.getPurchaseData();
        // Subscriptions are not consumed; storing their JSON under the order id makes later
        // inventory passes skip them.
        if ("subs".equals(purchase.getItemType())) {
            saveSubscription(purchaseQueue.getAppContext(), purchase);
        } else {
            try {
                // When setup has not finished, nothing happens and the entry stays in the queue
                // for a later pass.
                if (billingHelper != null && billingHelper.setupDone) {
                    billingHelper.consumeAsync(purchase, consumeListener);
                }
            } catch (BillingHelper.BillingException e) {
                Logger.info(LOG_TAG + "Error consuming purchase. Another async operation in progress.");
                // A consume refusal ends any running flow with 502 and is reported with the
                // product and order ids.
                finishPay(502, "Pay failed: consume item failed.", null);
                Map<String, String> payload = new HashMap<>();
                payload.put("productId", purchaseData.getProductId());
                payload.put("orderId", purchaseData.getOrderId());
                TrackManager.getInstance().
                        reportErrorLog(activity, "enterPay",
                                "支付失败，消耗商品失败: " + e.getMessage(), payload);
            }
        }
    }

    /**
     * 通知服务器发货
     */
    @Override
    public void doNotifyDelivery(@NonNull RSPurchaseData<Purchase> purchase, boolean fromRestore) {
        Purchase p = purchase.getPurchaseData();
        RSPayloadData payloadData;
        try {
            // The developer payload is the string built by buildPayload at launch, so the uid and
            // order data travel with the purchase.
            payloadData = new Gson().fromJson(p.getDeveloperPayload(), RSPayloadData.class);
        } catch (JsonSyntaxException e) {
            // A payload Gson cannot parse ends the flow with 503 and the purchase is not passed on
            // to the queue.
            finishPay(503, "Pay failed: notify delivery failed, developer payload data error.", null);
            return;
        }
        // The queue receives the raw JSON and signature together with the parsed payload.
        purchaseQueue.doNotifyDelivery(purchase, payloadData, p.getOriginalJson(), p.getSignature(), fromRestore);
    }

    /**
     * 服务器发货结果
     */
    @Override
    public void onDeliveryResult(int code, String message, RSPurchaseData<Purchase> purchase) {
        // Any server code other than 200 becomes 503, and the server's message is not forwarded to
        // the caller.
        if (code != 200) {
            finishPay(503, "Pay failed: notify delivery failed.", null);
            return;
        }
        finishPay(200, "Pay successfully.", null);
    }

    @Override
    public void queryInventoryAsync() {
        // Runs only when the helper is ready and no query is pending, so repeated calls while a
        // query runs are dropped.
        if (billingHelper != null && billingHelper.setupDone && !inventoryQueryInProgress) {
            inventoryQueryInProgress = true;
            try {
                Logger.info(LOG_TAG + "Do process of query purchase.");
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.BillingException e) {
                Logger.info(LOG_TAG + "Error querying inventory. Another async operation in progress.");
                // The query never started, so the flag is cleared to allow the next attempt.
                inventoryQueryInProgress = false;
            } catch (IllegalStateException e) {
                // An IllegalStateException is handled by running setup again, which does nothing
                // if setupDone is already true.
                startBillingSetup();
            }
        }
    }

    /**
     * Returns the shared instance, creating it on first call while holding the class lock so
     * concurrent first calls get the same object.
     */
    public static GooglePurchaseManager getInstance() {
        synchronized (GooglePurchaseManager.class) {
            if (instance == null) {
                instance = new GooglePurchaseManager();
            }
            return instance;
        }
    }

    /**
     * 启动购买流程，结果回调 onPurchaseFinished
     */
    private void launchPurchaseFlow() {
        // The account is needed because its uid goes into the purchase payload.
        AccountInfo account = AccountManager.getInstance().getAccountInfo(activity);
        if (account == null) {
            Logger.error(LOG_TAG + "Account info is null. please login again");
            finishPay(400, "Account info is null. please login again", null);
            return;
        }
        // notifyUrl here holds the order extension that pay passed in.
        String payload = buildPayload(account.getUserInfo().getUid(), orderId, money, productId, productName, notifyUrl);
        try {
            // Subscriptions and in-app items use separate launch calls with the same request code
            // and listener.
            if (isSubscription) {
                billingHelper.launchSubscriptionPurchaseFlow(activity, productId, GG_IAB_REQUEST_CODE, purchaseListener, payload);
            } else {
                billingHelper.launchPurchaseFlow(activity, productId, GG_IAB_REQUEST_CODE, purchaseListener, payload);
            }
        } catch (BillingHelper.BillingException e) {
            Logger.info(LOG_TAG + "Error launching purchase flow. Another async operation in progress.");
            finishPay(500, "Operation busy, please try later.", null);
            Map<String, String> payloadData = new HashMap<>();
            payloadData.put("productId", productId);
            payloadData.put("orderId", orderId);
            TrackManager.getInstance().
                    reportErrorLog(activity, "enterPay",
                            "支付失败: " + e.getMessage(), payloadData);
        } catch (Exception e) {
            finishPay(500, "Operation busy, please try later.", null);
            Map<String, String> payloadData = new HashMap<>();
            payloadData.put("productId", productId);
            payloadData.put("orderId", orderId);
            TrackManager.getInstance().
                    reportErrorLog(activity, "enterPay",
                            "支付失败: " + e.getMessage(), payloadData);
        }
    }

    /**
     * 启动GooglePlay服务
     */
    private void startBillingSetup() {
        // Does nothing without a helper or once setup is done, so every retry path can call this
        // freely.
        if (billingHelper != null && !billingHelper.setupDone) {

            try {
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        // Success path: it prepares the receiver and then either resumes the
                        // waiting purchase or runs the pending inventory and record work.
                        if (!result.isFailure()) {
                            if (billingHelper == null) {
                                finishPay(400, "Pay failed internal error: IabHelper not startup.", null);
                                return;
                            }

                            // The receiver is built only once, so repeated setups do not stack
                            // listeners.
                            if (broadcastReceiver == null) {
                                broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.BroadcastListener() {
                                    @Override
                                    public void onBroadcastReceived() {
                                        Logger.info(LOG_TAG + "Received broadcast notification. Querying inventory.");
                                        try {
                                            Logger.info(LOG_TAG + "Do process of query purchase.");
                                            billingHelper.queryInventoryAsync(inventoryListener);
                                        } catch (BillingHelper.BillingException e) {
                                            Logger.info(LOG_TAG + "Error querying inventory. Another async operation in progress.");
                                        } catch (IllegalStateException e) {
                                            // Same recovery as queryInventoryAsync: an
                                            // IllegalStateException sends the helper back through
                                            // setup.
                                            startBillingSetup();
                                        }
                                    }
                                });

                                // Registration needs an activity; when setup finishes before any
                                // pay call, activity is null and the receiver is only created.
                                if (activity != null) {
                                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                    activity.registerReceiver(broadcastReceiver, broadcastFilter);
                                }

                            }
                            Logger.info(LOG_TAG + "Google iab-billing Setup successful. ");
                            // A pay that arrived before setup finished is launched here on the
                            // main thread, because startPayFlow deferred it.
                            if (payInProgress) {
                                Logger.info(LOG_TAG + "Do process of launch purchase.");
                                SdkManager.getInstance().
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                launchPurchaseFlow();
                                            }
                                        });

                            } else {
                                Logger.info(LOG_TAG + "Do process of query purchase.");
                                // With no pay waiting, setup completion is the moment to deliver
                                // leftover purchases and retry stored records.
                                purchaseQueue.queryInventory(false);
                                payRecordStore.retryPending();
                            }

                        } else {
                            Logger.info(LOG_TAG + "Problem setting up in-app billing.");
                            // finishPay reports this failure only if a pay flow is waiting, but it
                            // always clears the order fields.
                            finishPay(400, "Problem setting up in-app billing.", null);
                            TrackManager.getInstance().reportErrorLog(activity, "run_error", "Google内购服务启动失败: " + result.toString(), null);
                        }
                    }

                    @Override
                    public void onServiceDisconnected() {
                        // The service is reconnected only while a purchase is pending; otherwise
                        // the next resume or pay starts setup.
                        if (payInProgress) {
                            startBillingSetup();
                        }
                    }
                });
            } catch (Exception e) {
                // Setup that throws synchronously ends any waiting flow with 400 and always clears
                // the flag.
                if (payInProgress) {
                    finishPay(400, "Start up billing service failed", null);
                }
                payInProgress = false;
                Logger.error("Start up Google Iab failed: " + e.getMessage());
                if (activity != null) {
                    TrackManager.getInstance().reportErrorLog(activity, "run_error", "Google内购服务启动失败: " + e.getMessage(), null);
                }
            }
        }

    }

    /**
     * A ready helper means only an inventory pass is needed; otherwise the receiver is
     * unregistered and setup is retried.
     */
    public void resume() {
        if (billingHelper != null && billingHelper.setupDone && purchaseQueue != null) {
            purchaseQueue.queryInventory(false);
        } else {
            if (broadcastReceiver != null) {
                try {
                    activity.unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                }
            }
            startBillingSetup();
        }
    }

    public void init(Context context, RSCallback<String> callback) {
        // The type token tells the queue how to deserialize stored Purchase entries.
        purchaseQueue = new RSPurchaseDeliveryQueue<Purchase>(
                context,
                this,
                String.format(ITEM_DATA_FILE_FORMAT, context.getPackageName()),
                PURCHASE_QUEUE_PREF_NAME,
                PURCHASE_DATA_KEY,
                new TypeToken<Purchase>() {
                }.getType()
        );
        // Stored purchases are loaded before setup starts, so the inventory pass that follows
        // setup can deliver them.
        purchaseQueue.readFromStorage();

        payRecordStore = new PurchaseTrackQueue(context);
        payRecordStore.scheduleLoad();

        billingHelper = new BillingHelper(context);
        // Debug logging follows the debugMode property, which is off when the property is absent.
        billingHelper.enableDebugLog(PropertyStore.getInstance().getBoolean("debugMode", false), LOG_TAG);

        CallbackHolder.getInstance().registerCallback(GG_IAB_REQUEST_CODE, new ActivityResultCodes.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int code, Intent data) {
                Logger.info(LOG_TAG + "handleActivityResult.");
                // Every result for this request code goes to the helper, and returning true marks
                // it as handled.
                billingHelper.handleActivityResult(GG_IAB_REQUEST_CODE, code, data);
                return true;
            }
        });

        // Setup runs at once with no pay waiting, so its completion only queries inventory and
        // retries records.
        startBillingSetup();
    }

    /**
     * True only for a subscription whose order id is already a key in the subscription cache; a
     * null context or purchase, or any other item type, gives false.
     */
    private boolean isPurchaseCached(Context context, Purchase purchase) {
        return (
                context != null &&
                        purchase != null &&
                        "subs".equals(purchase.getItemType()) &&
                        PreferenceStore.getInstance(context, SUB_CACHE_NAME).contains(purchase.getOrderId())
        );
    }

    // 购买流程开始
    public void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RSCallback<String> callback) {

        // Stored before the availability check so later steps and reports use this activity and
        // callback.
        this.activity = activity;
        this.payCallback = callback;

        if (isGooglePlayAvailable(activity)) {
            // PayInfo fields are mapped here: goodsDesc becomes productId, goodsName becomes
            // productName, orderExt becomes notifyUrl.
            startPayFlow(payInfo.isSubscription(), payInfo.getGoodsDesc(), payInfo.getGoodsName(), payInfo.getOrderId(), payInfo.getMoney(), payInfo.getOrderExt());
        } else {
            finishPay(400, "Google iab billing service not available.", null);
        }
    }

    /**
     * Persists the queue, unregisters the receiver while ignoring any failure, and disposes and
     * nulls the helper; after this, startBillingSetup does nothing until init builds a new helper.
     */
    public void dispose() {
        Logger.info(LOG_TAG + "dispose");
        if (purchaseQueue != null) {
            purchaseQueue.writeToStorage();
        }
        if (broadcastReceiver != null) {
            try {
                activity.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
        }

        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }

    /**
     * True only when Google Play services reports SUCCESS for the context; a null context gives
     * false.
     */
    public boolean isGooglePlayAvailable(Context context) {
        if (context != null) {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return (code == ConnectionResult.SUCCESS);
        } else {
            return false;
        }
    }

    /**
     * Rejects a second flow with 500 while one is running; otherwise it marks a flow as running
     * and stores the order fields, then launches on the main thread if setup is done, or starts
     * setup, whose success callback launches the purchase.
     */
    private void startPayFlow(boolean subscription, @NonNull String productId, @NonNull String productName, @NonNull String orderId, @NonNull String money, @NonNull String notifyUrl) {
        if (payInProgress) {
            finishPay(500, "Pay failed: another pay flow is dealing", null);
            return;
        }
        payInProgress = true;
        isSubscription = subscription;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.money = money;
        this.notifyUrl = notifyUrl;

        if (billingHelper != null && billingHelper.setupDone) {
            SdkManager.getInstance().
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            launchPurchaseFlow();
                        }
                    });
        } else {
            startBillingSetup();
        }
    }

    /**
     * Copies the uid and order fields into an RSPayloadData and returns its string form, which
     * Play stores as the developer payload and doNotifyDelivery later parses with Gson.
     */
    private String buildPayload(@NonNull String uid, @NonNull String orderId, @NonNull String money, @NonNull String productId, @NonNull String productName, @NonNull String notifyUrl) {
        RSPayloadData payloadData = new RSPayloadData();
        payloadData.setUid(uid);
        payloadData.setOrder_no(orderId);
        payloadData.setOrder_amt(money);
        payloadData.setProduct_id(productId);
        payloadData.setProduct_name(productName);
        payloadData.setNotify_url(notifyUrl);
        return payloadData.toString();
    }

    /**
     * Records a subscription's original JSON under its order id; null arguments or a
     * non-subscription item are ignored.
     */
    private void saveSubscription(Context context, Purchase purchase) {
        if (context == null || purchase == null || !"subs".equals(purchase.getItemType())) {
            return;
        }

        PreferenceStore.getInstance(context, SUB_CACHE_NAME).put(purchase.getOrderId(), purchase.getOriginalJson());
    }

    /**
     * Reports at most once per flow: only when payInProgress is set does it clear the flag and
     * post the result to the callback on the main thread, then drop the callback. The order fields
     * are cleared on every call; for example, a 503 arriving after a 200 changes nothing for the
     * caller.
     */
    private void finishPay(final int code, final String message, final String data) {
        if (payInProgress) {
            payInProgress = false;
            if (payCallback != null) {
                SdkManager.getInstance().
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onResult(new RSResult<String>(code, message, data));
                                payCallback = null;

                            }
                        });
            }
        }
        orderId = null;
        productId = null;
        productName = null;
        money = null;
    }

    /**
     * Answers from the cache when it holds a non-null entry; otherwise it queries Play for that
     * one product and caches the result, even a null one. It reports 200 with the SkuDetails as
     * JSON, or 400 with the text "Sku not found". On a failed query the error text goes in the
     * data field and the message is null.
     */
    public void querySkuDetails(final String productId, final RSCallback<String> callback) {
        if (!skuDetailsCache.containsKey(productId) || skuDetailsCache.get(productId) == null) {
            try {
                billingHelper.queryInventoryAsync(true, Collections.singletonList(productId), null, new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            SkuDetails skuDetails = inventory.getSkuDetails(productId);
                            if (productId != null) {
                                skuDetailsCache.put(productId, skuDetails);
                            }
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(skuDetails == null ? 400 : 200, skuDetails == null ? "Sku not found" : "Query inventory success.", skuDetails != null ? new Gson().toJson(skuDetails) : null));
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(400, null, "Query inventory failed: " + result.getResponse() + " - " + result.getMessage()));
                            }
                        }
                    }
                });
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(new RSResult<String>(400, null, "Query inventory failed with exception: " + e.getMessage()));
                }
            } catch (IllegalStateException e) {
                startBillingSetup();
            }
        } else if (skuDetailsCache.containsKey(productId) && skuDetailsCache.get(productId) != null) {
            if (callback != null) {
                callback.onResult(new RSResult<String>(200, "Query inventory success.", new Gson().toJson(skuDetailsCache.get(productId))));
            }
        }
    }

    /**
     * 购买流程回调
     */
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        // Receives the launched flow's outcome through handleActivityResult. Failures are mapped
        // to result codes and reported; a success is queued and sent for server delivery.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.info(LOG_TAG + "Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper == null) {
                finishPay(400, "Pay failed internal error: IabHelper not startup.", null);

            } else if (result.isFailure()) {
                // 400 is the default; the cases below override it.
                int code = 400;
                String message;
                switch (result.getResponse()) {
                    // Per its message, code 7 means the item is already owned. It returns 500,
                    // resends queued entries for the same product, and requeries inventory so the
                    // owned purchase can be delivered.
                    case 7:
                        code = 500;
                        message = "Google in-app billing purchase busy, item already owned";
                        if (payInProgress) {
                            // Order fields are valid only while a flow is running, because
                            // finishPay clears them.
                            for (RSPurchaseData<Purchase> item : purchaseQueue.getPurchaseByProductId(productId)) {
                                purchaseQueue.notifyDelivery(item, false, true);
                            }
                        }
                        if (activity != null) {
                            Map<String, String> payload = new HashMap<>();
                            String msg = "支付失败：已经拥有该商品";
                            if (payInProgress) {
                                payload.put("productId", productId);
                                payload.put("orderId", orderId);
                            }
                            TrackManager.getInstance().
                                    reportErrorLog(activity, "enterPay",
                                            msg, payload);
                        }
                        purchaseQueue.queryInventory(false);

                        break;
                    // Codes -1005 and 1 are both treated as a user cancel and return 201; queued
                    // entries for the product are resent as in the owned case.
                    case -1005:
                    case 1:
                        code = 201;
                        message = "Google in-app billing purchase user canceled.";
                        if (payInProgress) {
                            for (RSPurchaseData<Purchase> item : purchaseQueue.getPurchaseByProductId(productId)) {
                                purchaseQueue.notifyDelivery(item, false, true);
                            }
                        }
                        if (activity != null) {
                            Map<String, String> payload = new HashMap<>();
                            String msg = "支付失败：玩家取消支付";
                            if (payInProgress) {
                                payload.put("productId", productId);
                                payload.put("orderId", orderId);
                            }
                            TrackManager.getInstance().
                                    reportErrorLog(activity, "enterPay",
                                            msg, payload);
                        }
                        break;
                    default:
                        // Any other failure keeps 400 and passes the helper's message on to the
                        // caller.
                        message = "Google in-app billing purchase error: " + result.getMessage();
                        if (activity != null) {
                            TrackManager.getInstance().
                                    reportErrorLog(activity, "enterPay",
                                            "支付失败" + result.getMessage(), null);
                        }
                }
                Logger.info(LOG_TAG + "Error purchasing: " + result);
                // Every failure branch ends here, so the flow is always closed.
                finishPay(code, message, null);
            } else {
                Logger.info(LOG_TAG + "Purchase successful.");
                // The queue entry is keyed by the Play order id and sku.
                RSPurchaseData<Purchase> data = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getSku());
                // Queued before notifying, so the purchase is held while the server is called.
                purchaseQueue.inQueue(data);
                payRecordStore.addPurchase(purchase);
                // The fresh purchase is passed with fromRestore set to true.
                doNotifyDelivery(data, true);

            }
        }
    };

    /**
     * 消耗商品回调
     */
    private BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Logger.info(LOG_TAG + "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Only a successful consume marks the queue entry consumed; on failure the entry stays
            // for a later pass.
            if (result.isSuccess()) {
                purchaseQueue.setConsumed(new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getSku()), true);
                Logger.info(LOG_TAG + "consume successful.");
            } else {
                Logger.info(LOG_TAG + "Error consuming: " + result);
            }
            // An inventory pass follows every consume, successful or not, to pick up anything
            // still owned.
            purchaseQueue.queryInventory(true);
            Logger.info(LOG_TAG + "End the process of consumption.");
        }
    };

    /**
     * 查询物品回调
     */
    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.info(LOG_TAG + "Query inventory finished.");
            // Each early exit clears the query flag and still asks the queue to deliver what it
            // holds.
            if (billingHelper == null) {
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }

            if (result.isFailure()) {
                Logger.info(LOG_TAG + "Failed to query inventory: " + result);
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }

            Logger.info(LOG_TAG + "Query inventory was successful.");
            Logger.info(LOG_TAG + "Do the process of verify purchase.");
            // Purchases Play still reports as owned are the candidates for delivery.
            List<Purchase> purchaseList = inventory.getAllPurchases();
            Logger.info(LOG_TAG + "Query inventory purchases size -> " + purchaseList.size());

            if (purchaseList.isEmpty()) {
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }

            List<RSPurchaseData<Purchase>> needVerifyList = new ArrayList<>();
            // Subscriptions already cached are skipped; for example, three owned purchases with
            // one cached subscription put two entries in the queue.
            for (Purchase item : purchaseList) {
                if (!isPurchaseCached(purchaseQueue.getAppContext(), item)) {
                    needVerifyList.add(new RSPurchaseData<Purchase>(item, item.getOrderId(), item.getSku()));
                }
            }
            purchaseQueue.inQueue(needVerifyList);
            purchaseQueue.notifyAllDeliveryDelay();

            // Cleared only after enqueueing, so a new query cannot start while this list is being
            // merged.
            inventoryQueryInProgress = false;
        }
    };
}
