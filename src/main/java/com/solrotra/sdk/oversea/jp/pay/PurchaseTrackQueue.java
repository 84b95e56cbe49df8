/*
 * Keeps Google purchases that still need reporting to Tapjoy, Adjust and AppsFlyer, keyed by order
 * id. It persists them as JSON encrypted with the app key, in a PreferenceStore entry and, when
 * permission allows, in a file on external storage. addPurchase stores a purchase and reports it
 * at once. If the SKU details cannot be fetched, a retry message is posted to a main-looper
 * handler two minutes later; a successful report removes the purchase and schedules a save. Load,
 * save and retry-all run as queued tasks, one at a time, each on a new thread. Calling
 * scheduleLoad before retryPending lets the retry see restored purchases.
 */
package com.solrotra.sdk.oversea.jp.pay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.oversea.jp.thirdparty.AdjustManager;
import com.solrotra.sdk.oversea.jp.thirdparty.TapjoyManager;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.FileUtil;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.core.util.SdCardUtils;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.jp.pay.google.billing.Purchase;
import com.solrotra.sdk.oversea.jp.pay.google.billing.SkuDetails;
import com.solrotra.sdk.oversea.jp.pay.googlepurchase.GooglePurchaseManager;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class PurchaseTrackQueue implements Handler.Callback {

    private static final String TAG = "RSPurchaseTrackQueue : ";

    /**
     * The message's obj holds the order id. Handler matches obj by reference in hasMessages and
     * removeMessages, so lookups must pass the same String instance that Purchase.getOrderId
     * returned.
     */
    private static final int MSG_RETRY = 1;

    /**
     * Maps order id to purchase. Reads and writes here are made under synchronized(purchaseMap).
     */
    private final HashMap<String, Purchase> purchaseMap;
    /**
     * A FIFO list of tasks. runNextTask takes them out one at a time, and only while taskRunning
     * is false.
     */
    private final LinkedBlockingQueue<Runnable> pendingTasks;
    /**
     * Set by runNextTask when it starts a task thread. Each task must clear it itself and call
     * runNextTask, or the queue stops draining.
     */
    private boolean taskRunning;

    private Handler retryHandler;
    private Context appContext;
    private PreferenceStore preferences;
    private String trackFileName;

    private static final String CACHE_PREF_NAME = "rs_purchase_track_cache";
    private static final String CACHE_DATA_KEY = "rs_purchase_track_data";
    private static final String TRACK_FILE_FORMAT = "pay/.%s_google_iab_purchase_track_data";

    public PurchaseTrackQueue(@NonNull Context context) {
        purchaseMap = new HashMap<>();
        pendingTasks = new LinkedBlockingQueue<>();
        taskRunning = false;
        // The handler uses the main looper with this class as its callback, so every retry and its
        // reportPurchase call start on the UI thread.
        retryHandler = new Handler(Looper.getMainLooper(), this);

        // The application context is stored rather than the one passed in, so the queue does not
        // keep an Activity alive.
        appContext = context.getApplicationContext();
        // Example: for package com.example.game the path suffix is
        // "pay/.com.example.game_google_iab_purchase_track_data", which is appended to
        // SdCardUtils.getPath().
        trackFileName = String.format(TRACK_FILE_FORMAT, context.getPackageName());
    }

    /**
     * The preference copy is read first; the external file is tried only when that copy is empty.
     * The decrypted map is merged with putAll, so loaded entries replace in-memory ones that have
     * the same order id.
     */
    private void loadFromStorage() {
        if (null == preferences) {
            preferences = new PreferenceStore(appContext, CACHE_PREF_NAME);
        }

        String purchaseQueueData = preferences.getString(CACHE_DATA_KEY, "");

        // Fall back to the copy on external storage
        if (TextUtils.isEmpty(purchaseQueueData)) {
            // READ_EXTERNAL_STORAGE is enforced only from Jelly Bean on, so older devices skip the
            // permission check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    if(SdCardUtils.isAvailable()) {
                        final String filePath = SdCardUtils.getPath() + trackFileName;
                        if (FileUtil.exists(filePath)) {
                            purchaseQueueData = FileUtil.readFile(filePath, "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // If both sources are empty, the in-memory map is left untouched.
        if (TextUtils.isEmpty(purchaseQueueData)) {
            return;
        }

        final String purchaseQueueJson = CryptoUtils.decrypt(purchaseQueueData, SdkManager.getInstance().getAppKey());
        Logger.debug(TAG + "data -> " + purchaseQueueJson);

        Gson gson;
        HashMap<String, Purchase> map;
        try {
            gson = new Gson();
            map = gson.fromJson(purchaseQueueJson,
                    new TypeToken<HashMap< String, Purchase>>(){}.getType());
            synchronized (purchaseMap) {
                purchaseMap.putAll(map);
            }
            Logger.debug(TAG + "purchaseQueueJson -> " + purchaseQueueJson);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // This returns true only for MSG_RETRY. An order that was removed before its retry fires
        // is skipped, because the lookup returns null.
        boolean ret = false;
        switch (message.what) {
            case MSG_RETRY:
                String orderId = (String) message.obj;
                if (!TextUtils.isEmpty(orderId)) {
                    Purchase purchase = getPurchase(orderId);
                    if (null != purchase) {
                        reportPurchase(purchase);
                    }
                }
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The values are copied under the lock, so callers can iterate without holding purchaseMap.
     */
    private List<Purchase> copyPurchases() {
        List<Purchase> purchaseList;
        synchronized (purchaseMap) {
            purchaseList = new ArrayList<>(purchaseMap.values());
        }

        return purchaseList;
    }

    /**
     * If a task is running this returns immediately. Otherwise it polls one task and starts it on
     * a new thread.
     */
    private void runNextTask() {
        if ( taskRunning ) {
            return;
        }

        synchronized ( pendingTasks ) {
            if ( !pendingTasks.isEmpty() ) {
                taskRunning = true;
                Runnable task = pendingTasks.poll();
                new Thread( task ).start();
            }
        }
    }

    public void scheduleLoad() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                loadFromStorage();
                taskRunning = false;
                runNextTask();
            }
        });
    }

    public void scheduleSave() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                // The save writes a snapshot, so entries added after this copy wait for the next
                // scheduled save.
                HashMap<String, Purchase> quickCopy = new HashMap<>(purchaseMap);
                saveToStorage(quickCopy);
                taskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * A purchase without a SKU, original JSON or signature is neither reported nor retried, and it
     * stays in the map.
     */
    private void reportPurchase(final Purchase purchase) {
        if (null == purchase || TextUtils.isEmpty(purchase.getSku())
                || TextUtils.isEmpty(purchase.getOriginalJson()) || TextUtils.isEmpty(purchase.getSignature()))  {
            return;
        }

        GooglePurchaseManager.getInstance().querySkuDetails(purchase.getSku(), new RSCallback<String>() {
            @Override
            public void onResult(@NonNull RSResult<String> result) {
                if (HttpURLConnection.HTTP_OK == result.getCode()) {
                    SkuDetails skuDetails = new Gson().fromJson(result.getData(), SkuDetails.class);
                    double priceMicro = skuDetails.getPriceAmountMicros();
                    // Example: 1200000000 micros divided by 1000000 gives 1200.0. This decimal
                    // price goes to Adjust and, as a string, to AppsFlyer.
                    double price = priceMicro / 1000000;

                    // tapjoy
                    TapjoyManager.getInstance().trackPurchase(
                            skuDetails.getOriginJson(),
                            purchase.getOriginalJson(),
                            purchase.getSignature(), null);

                    // adjust
                    AdjustManager.getInstance().trackRevenue(
                            price, skuDetails.getPriceCurrencyCode(), purchase.getOrderId());

                    // appsflyer
                    Map<String, String> additionalParams = new HashMap<>();
                    // A payload that fails to parse skips only the AppsFlyer call; the purchase is
                    // still removed below.
                    try {
                        RSPayloadData payloadData = new Gson().fromJson(purchase.getDeveloperPayload(), RSPayloadData.class);
                        additionalParams.put("order_id", payloadData.getOrder_no());

                        AppsFlyerTracker.getInstance().validatePurchase(appContext,
                                purchase.getSignature(), purchase.getOriginalJson(),
                                String.valueOf(price), skuDetails.getPriceCurrencyCode(), additionalParams);
                    } catch (Exception ignored) {
                    }

                    // Removal happens only after a successful SKU lookup, and removing also
                    // cancels any pending retry and saves.
                    removePurchase(purchase);
                } else {
                    // On any non-200 lookup the same order is retried after 120000 ms, and this
                    // repeats until a lookup succeeds.
                    retryHandler.sendMessageDelayed(retryHandler.obtainMessage(MSG_RETRY, purchase.getOrderId()), 2 * 60 * 1000);
                }
            }
        });
    }

    /**
     * The method cancels a queued retry for the order, then removes the entry and schedules a save
     * while still holding the map lock.
     */
    public void removePurchase(Purchase purchase) {
        if (retryHandler.hasMessages(MSG_RETRY, purchase.getOrderId())) {
            retryHandler.removeMessages(MSG_RETRY, purchase.getOrderId());
        }

        synchronized (purchaseMap) {
            purchaseMap.remove(purchase.getOrderId());
            scheduleSave();
        }
    }

    /**
     * For a duplicate order id the first stored copy is kept. A save and a report attempt still
     * happen on every call.
     */
    public void addPurchase(final Purchase purchase) {
        if (null == purchase) {
            return;
        }

        synchronized (purchaseMap) {
            if (!purchaseMap.containsKey(purchase.getOrderId())) {
                purchaseMap.put(purchase.getOrderId(), purchase);
            }
            scheduleSave();
        }

        reportPurchase(purchase);
    }

    /**
     * Queues an immediate retry for each stored purchase that has none pending. This avoids two
     * retries for the same order. It runs as a task behind a scheduled load, so it sees the
     * purchases restored from storage.
     */
    public void retryPending() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                List<Purchase> pendings = copyPurchases();

                for (Purchase purchase : pendings) {
                    // The check skips orders that already have a retry waiting. The new message
                    // has no delay, so it runs on the next pass of the main loop.
                    if (!retryHandler.hasMessages(MSG_RETRY, purchase.getOrderId())) {
                        retryHandler.sendMessage(retryHandler.obtainMessage(MSG_RETRY, purchase.getOrderId()));
                    }
                }
                taskRunning = false;
                runNextTask();
            }
        });
    }

    private Purchase getPurchase(String orderId) {
        synchronized (purchaseMap) {
            return purchaseMap.get(orderId);
        }
    }

    /**
     * A null task is ignored. The queue is unbounded, so put does not block in practice.
     */
    private void enqueueTask(Runnable task) {
        if ( task == null ) {
            return;
        }

        synchronized (pendingTasks) {
            try {
                pendingTasks.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        runNextTask();
    }

    /**
     * The preference copy is always written first. The external file is replaced only with
     * WRITE_EXTERNAL_STORAGE granted; without it a warning is logged and only the preference copy
     * is updated.
     */
    private void saveToStorage(@NonNull HashMap<String, Purchase> writeMap) {

        Gson gson;
        String writeStorageData;
        String purchaseQueueJson = null;

        gson = new Gson();
        purchaseQueueJson = gson.toJson(writeMap);
        Logger.debug(TAG + "writeStorageData -> purchaseQueueJson -> " + purchaseQueueJson);

        writeStorageData = CryptoUtils.encrypt(purchaseQueueJson, SdkManager.getInstance().getAppKey());

        if (null == preferences) {
            preferences = new PreferenceStore(appContext, CACHE_PREF_NAME);
        }
        preferences.putString(CACHE_DATA_KEY, writeStorageData);

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (SdCardUtils.isAvailable()) {
                    final String filePath = SdCardUtils.getPath() + trackFileName;
                    Logger.debug(TAG + "filePath -> " + filePath);

                    // The old file is deleted before the write, which also passes false as the
                    // append flag.
                    FileUtil.deleteFile(filePath);

                    if (FileUtil.writeFile(filePath, writeStorageData, false, "UTF-8")) {
                        Logger.debug("Write google pay order info to SDCard success");
                    } else {
                        Logger.error("Write google pay order info to SDCard failed");
                    }
                }
            } catch (Exception e) {
                Logger.error("Write google pay order info to SDCard failed with exception: " + e.getMessage());
            }
        } else {
            Logger.warn(TAG + "Write pay order info to SP file failed: No SDCard write permission");
        }
    }

}
