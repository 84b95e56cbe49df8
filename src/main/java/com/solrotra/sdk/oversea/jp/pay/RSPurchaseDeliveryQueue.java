/*
 * Keeps a persistent queue of purchases whose delivery has not yet been confirmed by the game
 * server, keyed by order id, and retries notifying that server until it accepts. Purchases enter
 * through inQueue and leave through outQueue. Each change queues a rewrite of an encrypted JSON
 * snapshot to preferences and, with permission, to a file on external storage, and readFromStorage
 * restores that snapshot. Storage work runs on background threads one task at a time through
 * taskQueue. Inventory queries and delivery notifications are scheduled as messages on a
 * main-looper Handler whose handleMessage calls back into the RSPurchaseHolder. doNotifyDelivery
 * posts a receipt; its response either removes the purchase or schedules a delayed retry.
 */
package com.solrotra.sdk.oversea.jp.pay;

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
import com.solrotra.sdk.oversea.jp.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.pay.entity.RSCheckReceiptData;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.jp.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 自动补发机制相关类
 */
public final class RSPurchaseDeliveryQueue<T>  implements Handler.Callback {

    private final static String LOG_TAG = "RSPurchaseDeliveryQueue : ";

    private final static int WHAT_QUERY_INVENTORY = 1;

    /**
     * Notify messages carry the order id as obj, so pending ones can be checked and removed per
     * order.
     */
    private final static int WHAT_NOTIFY_DELIVERY = 2;

    /**
     * Maps order id to purchase and is locked on its own monitor for reads and changes made
     * through the public methods. When an id is added twice, the first entry is kept.
     */
    private final HashMap<String, RSPurchaseData<T>> purchases = new HashMap<>();

    /**
     * FIFO of storage and query tasks. runNextTask starts them one at a time on new threads, and
     * each task must clear taskRunning and call runNextTask itself when done, or later tasks never
     * start.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * True from the moment a task is polled until that task clears it at its end.
     */
    private boolean taskRunning = false;

    private Context appContext;

    /**
     * Bound to the main looper, so handleMessage and every scheduled query or notify runs on the
     * main thread.
     */
    private Handler handler;

    private RSPurchaseHolder<T> purchaseHolder;

    /**
     * Appended to the external storage root to form the path of the backup copy.
     */
    private String queueFileName;

    /**
     * Concrete type of the inner payload T, needed to rebuild it when restoring, because the
     * generic TypeToken cannot supply T at runtime.
     */
    private Type purchaseDataType;

    /**
     * Created lazily by whichever of readStorageData or writeStorageData runs first.
     */
    private com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore storage;

    private String spFileName;

    private String spKey;

    /**
     * Only stores configuration and keeps the application context; nothing is loaded until
     * readFromStorage is called.
     */
    public RSPurchaseDeliveryQueue(@NonNull Context context, @NonNull RSPurchaseHolder<T> purchaseHolder,
                                   @NonNull String localFile, @NonNull String fileName, @NonNull String key, @NonNull Type purchaseDataType) {
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.appContext = context.getApplicationContext();
        this.purchaseHolder = purchaseHolder;
        this.queueFileName = localFile;
        this.spFileName = fileName;
        this.spKey = key;
        this.purchaseDataType = purchaseDataType;
    }

    /**
     * An order already queued keeps its existing entry, but a storage write is queued even when
     * nothing changed.
     */
    public void inQueue(RSPurchaseData<T> purchase) {
        if (purchase != null) {
            synchronized (purchases) {
                if (!purchases.containsKey(purchase.getOrderId())) {
                    purchases.put(purchase.getOrderId(), purchase);
                }

                writeToStorage();
            }
        }
    }

    /**
     * Applies the same first-entry-wins rule to each element and queues a single write after all
     * of them are added; null or empty collections are ignored.
     */
    public void inQueue(Collection<RSPurchaseData<T>> purchaseArrayList) {
        if (purchaseArrayList != null && !purchaseArrayList.isEmpty()) {
            synchronized (purchases) {
                Iterator<RSPurchaseData<T>> iterator = purchaseArrayList.iterator();
                while (iterator.hasNext()) {
                    RSPurchaseData<T> purchase = iterator.next();
                    final String orderId = purchase.getOrderId();
                    if (!purchases.containsKey(orderId)) {
                        purchases.put(orderId, purchase);
                    }
                }

                writeToStorage();
            }
        }
    }

    /**
     * Removing an id that is not queued changes nothing, but a write is still queued.
     */
    public void outQueue(RSPurchaseData<T> data) {
        synchronized (purchases) {
            purchases.remove(data.getOrderId());

            writeToStorage();
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Updates the entry held in the map, looked up by order id, so the flag is saved with the
     * snapshot; unknown ids are ignored.
     */
    public void setConsumed(RSPurchaseData<T> data, boolean consumed) {
        synchronized (purchases) {
            final String orderId = data.getOrderId();
            if (purchases.containsKey(orderId)) {
                purchases.get(orderId).setConsumed(consumed);
            }

            writeToStorage();
        }
    }

    /**
     * Returns a new list of the live queued objects with a matching product id; a null or empty
     * productId yields an empty list.
     */
    public List<RSPurchaseData<T>> getPurchaseByProductId(String productId) {
        List<RSPurchaseData<T>> purchaseDataList = new ArrayList<>();
        if (!TextUtils.isEmpty(productId)) {
            synchronized (purchases) {
                final Collection<RSPurchaseData<T>> values = purchases.values();
                for (RSPurchaseData<T> purchaseData : values) {
                    if (productId.equals(purchaseData.getProductId())) {
                        purchaseDataList.add(purchaseData);
                    }
                }
            }
        }
        return purchaseDataList;
    }

    /**
     * A delayed query runs after 60 seconds and is not rescheduled while one is pending; an
     * immediate query replaces any pending one. The immediate query is queued behind the storage
     * tasks, so one made right after readFromStorage sees the restored queue.
     */
    public void queryInventory(boolean delay) {
        if (delay) {
            if (!handler.hasMessages(WHAT_QUERY_INVENTORY)) {
                handler.sendEmptyMessageDelayed(WHAT_QUERY_INVENTORY, 60000L);
            }
        } else {
            if (handler.hasMessages(WHAT_QUERY_INVENTORY)) {
                handler.removeMessages(WHAT_QUERY_INVENTORY);
            }
            // The query message is posted from inside a queued task so that it waits for earlier
            // storage tasks; the task then releases the queue like every other task.
            postTask(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(WHAT_QUERY_INVENTORY);
                    taskRunning = false;
                    runNextTask();
                }
            });
        }
    }

    /**
     * The snapshot is copied when the task runs, not when this is called, so it reflects every
     * change made up to that moment; each call still queues its own write.
     */
    public void writeToStorage() {
        postTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, RSPurchaseData<T>> snapshot = new HashMap<>(purchases);
                writeStorageData(snapshot);
                taskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * Stored entries are merged with putAll, so a stored entry replaces an in-memory one with the
     * same order id.
     */
    public void readFromStorage() {
        postTask(new Runnable() {
            @Override
            public void run() {
                readStorageData();
                taskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * With retry set, at most one delayed notify per order is pending, using the purchase's
     * getNotifyRetryDelay. Without retry, any pending notify for the order is cancelled and an
     * immediate one is sent.
     */
    public void notifyDelivery(RSPurchaseData<T> purchaseData, boolean retry, boolean fromReceipt) {
        if (retry) {
            if (!handler.hasMessages(WHAT_NOTIFY_DELIVERY, purchaseData.getOrderId())) {
                final Message message = handler.obtainMessage(WHAT_NOTIFY_DELIVERY, purchaseData.getOrderId());
                handler.sendMessageDelayed(message, purchaseData.getNotifyRetryDelay());
            }
        } else {
            cancelPendingNotify(purchaseData);
            // arg1 encodes fromReceipt. For example, true gives arg1 1, and handleMessage then
            // calls the holder with ignoreDayLimit true.
            final Message message = handler.obtainMessage(WHAT_NOTIFY_DELIVERY, fromReceipt ? 1 : 0, 0, purchaseData.getOrderId());
            handler.sendMessage(message);
        }
    }

    /**
     * Schedules a delayed notify for every queued order that has none pending; arg1 stays 0, so
     * the day limit applies when these fire.
     */
    public void notifyAllDeliveryDelay() {
        final List<RSPurchaseData<T>> allPurchases = getAllPurchases();
        for (RSPurchaseData<T> purchase : allPurchases) {
            if (!handler.hasMessages(WHAT_NOTIFY_DELIVERY, purchase.getOrderId())) {
                final Message message = handler.obtainMessage(WHAT_NOTIFY_DELIVERY, purchase.getOrderId());
                handler.sendMessageDelayed(message, purchase.getNotifyRetryDelay());
            }
        }
    }

    /**
     * Counts the attempt, posts the receipt and order fields to the payload's notify URL, and acts
     * on the reply. ignoreDayLimit bypasses both the day-limit and the invalid-order checks.
     */
    public void doNotifyDelivery(@NonNull final RSPurchaseData<T> purchaseData,
                                 @NonNull final RSPayloadData payloadData, @NonNull final String receiptData,
                                 @NonNull final String receiptSign, boolean ignoreDayLimit) {

        // A day-limited order is skipped silently: it stays queued and no retry is scheduled here.
        if (purchaseData.isDayLimit() && !ignoreDayLimit) {
            return;
        }

        // An invalid order is removed from the queue and reported with 503 instead of being sent.
        if (purchaseData.isInvalid() && !ignoreDayLimit) {
            outQueue(purchaseData);
            notifyHolderResult(503, "Order out of date", purchaseData);
            return;
        }

        // The count is raised on the map's entry before sending. When the caller passes that same
        // object, as handleMessage does through getPurchase, notifyHolderResult sees the new
        // count.
        incrementNotifyTimes(purchaseData);

        final HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        params.put("cch_id", SdkManager.getInstance().getCchId());
        params.put("app_id", SdkManager.getInstance().getAppId());
        params.put("sdk_ver", RastarSDKProxy.getInstance().getSDkVersion());
        params.put("uid", payloadData.getUid());
        params.put("product_id", payloadData.getProduct_id());
        params.put("product_name", payloadData.getProduct_name());
        params.put("r_order_no", payloadData.getOrder_no());
        params.put("receipt_data", receiptData);
        params.put("receipt_sign", receiptSign);

        ApiClient.getInstance().post(appContext, payloadData.getNotify_url(), params, false, new HttpCallback() {

            @Override
            public void onResult(final int status, final HttpResponse<String> response) {
                try {
                    // The body's data is parsed for consume_code regardless of whether the outcome
                    // code below counts as delivered.
                    final RSCheckReceiptData receiptData = new Gson().fromJson(String.valueOf(response.getData()), RSCheckReceiptData.class);
                    if (receiptData != null) {
                        Logger.info(LOG_TAG + "notify delivery --> receiptData -> " + receiptData.toString());
                        // A consume_code of 200 asks the holder to consume the item, unless the
                        // queued entry is already marked consumed; an order no longer queued
                        // counts as not consumed.
                        if (200 == receiptData.getConsume_code()) {
                            if (!isConsumedInQueue(purchaseData)) {
                                purchaseHolder.consumeItem(purchaseData);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logger.info(LOG_TAG + "notify receipt --> parse receiptData exception -> " + e.toString());
                    e.printStackTrace();
                    TrackManager.getInstance().reportErrorLog(appContext, "run_error", "通知发货失败，解析数据出错：" + response.getData(), null);
                }

                // Any body code from 200 through 210 counts as delivered: the order is removed,
                // reported with 200 and a success event is logged. Any other code schedules a
                // delayed retry and reports 503.
                if (response.getCode() >= 200 && response.getCode() <= 210) {
                    Logger.info(LOG_TAG + "Do the process of out queue.");
                    outQueue(purchaseData);
                    notifyHolderResult(200, "Pay successfully.", purchaseData);

                    AppsFlyerTracker.getInstance().logEvent(appContext, "pay_success", null);
                } else {
                    Logger.info(LOG_TAG + "notify delivery --> server error.");
                    notifyDelivery(purchaseData, true, false);
                    notifyHolderResult(503, "Pay failed: notify delivery failed：" + response.toString(), purchaseData);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info(LOG_TAG + "Notify delivery fail -> " + throwable.toString() + "\npurchase -> " + purchaseData.toString());

                // Network errors also schedule a delayed retry, so the order stays queued until
                // the server accepts it or the order becomes invalid.
                notifyDelivery(purchaseData, true, false);

                notifyHolderResult(503, "Pay failed: notify delivery failed: " + throwable.getMessage(), purchaseData);

                TrackManager.getInstance().reportErrorLog(appContext, "run_error", "通知发货失败，解析数据出错：" + throwable.getMessage(), null);
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Returns false for any other message code so the Handler can treat it as unhandled.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case WHAT_NOTIFY_DELIVERY:
                final String orderId = (String) message.obj;
                if (!TextUtils.isEmpty(orderId)) {
                    // The order must still be queued when the message fires; one removed in the
                    // meantime is dropped without a call.
                    final RSPurchaseData<T> purchaseData = getPurchase(orderId);
                    if (purchaseData != null) {
                        purchaseHolder.doNotifyDelivery(purchaseData, message.arg1 == 1);
                    }
                }
                break;
            case WHAT_QUERY_INVENTORY:
                // Inventory queries are delegated entirely to the holder.
                purchaseHolder.queryInventoryAsync();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    // Private Methods ----------------->
    private void readStorageData() {
        if (storage == null) {
            storage = new com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore(appContext, spFileName);
        }

        String purchaseQueueJson = storage.getString(spKey, "");
        if (TextUtils.isEmpty(purchaseQueueJson)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                    ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (com.solrotra.sdk.oversea.jp.core.util.SdCardUtils.isAvailable()) {
                        final String dataFilePath = com.solrotra.sdk.oversea.jp.core.util.SdCardUtils.getPath() + queueFileName;
                        if (com.solrotra.sdk.oversea.jp.core.util.FileUtil.exists(dataFilePath)) {
                            purchaseQueueJson = com.solrotra.sdk.oversea.jp.core.util.FileUtil.readFile(dataFilePath, "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(purchaseQueueJson)) {
            // Both copies hold the same text encrypted with the app key, so either decrypts the
            // same way.
            final String data = CryptoUtils.decrypt(purchaseQueueJson, SdkManager.getInstance().getAppKey());
            Logger.info(LOG_TAG + "data -> " + data);

            try {
                final Gson gson = new Gson();
                HashMap<String, RSPurchaseData<T>> storedPurchases = gson.fromJson(data, new TypeToken<HashMap<String, RSPurchaseData<T>>>() {
                }.getType());

                Iterator<Map.Entry<String, RSPurchaseData<T>>> iterator = storedPurchases.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, RSPurchaseData<T>> entry = iterator.next();
                    // Each inner payload is round-tripped through JSON into purchaseDataType,
                    // because the generic TypeToken leaves it in Gson's default untyped form.
                    entry.getValue().setPurchaseData(gson.fromJson(gson.toJson(entry.getValue().getPurchaseData()), purchaseDataType));
                }

                // The lock is held only for the merge, not for parsing.
                synchronized (purchases) {
                    purchases.putAll(storedPurchases);
                }

                Logger.info(LOG_TAG + "purchaseQueueJson -> " + data);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always writes to preferences, and also overwrites the external file (append false) when
     * write permission is granted; external failures are only logged.
     */
    private void writeStorageData(@NonNull HashMap<String, RSPurchaseData<T>> purchases) {
        final Gson gson = new Gson();
        final String purchaseQueueJson = gson.toJson(purchases);

        Logger.info(LOG_TAG + "writeStorageData -> purchaseQueueJson -> " + purchaseQueueJson);
        final String appKey = SdkManager.getInstance().getAppKey();
        final String data = CryptoUtils.encrypt(purchaseQueueJson, appKey);

        if (storage == null) {
            storage = new com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore(appContext, spFileName);
        }
        storage.putString(spKey, data);

        if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (com.solrotra.sdk.oversea.jp.core.util.SdCardUtils.isAvailable()) {
                    final String dataFilePath = com.solrotra.sdk.oversea.jp.core.util.SdCardUtils.getPath() + queueFileName;
                    Logger.info(LOG_TAG + "filePath -> " + dataFilePath);
                    //创建文件夹和文件
                    com.solrotra.sdk.oversea.jp.core.util.FileUtil.ensureDirectory(dataFilePath);
                    final boolean writeResult = com.solrotra.sdk.oversea.jp.core.util.FileUtil.writeFile(dataFilePath, data, false, "UTF-8");
                    if (writeResult) {
                        Logger.info("Write google pay order info to SDCard success");
                    } else {
                        Logger.error("Write google pay order info to SDCard failed");
                    }
                }
            } catch (Exception e) {
                Logger.error("Write google pay order info to SDCard failed with exception: " + e.getMessage());
            }
        } else {
            Logger.warn(LOG_TAG + "Write pay order info to SP file failed: No SDCard write permission");
        }
    }

    /**
     * Returns a copy so callers can iterate without holding the lock.
     */
    private List<RSPurchaseData<T>> getAllPurchases() {
        synchronized (purchases) {
            return new ArrayList<>(purchases.values());
        }
    }

    private boolean isConsumedInQueue(RSPurchaseData<T> purchaseData) {
        synchronized (purchases) {
            final String orderId = purchaseData.getOrderId();
            return purchases.containsKey(orderId) && purchases.get(orderId).isConsumed();
        }
    }

    private RSPurchaseData<T> getPurchase(String orderId) {
        synchronized (purchases) {
            return purchases.get(orderId);
        }
    }

    private void incrementNotifyTimes(RSPurchaseData<T> purchaseData) {
        synchronized (purchases) {
            final String orderId = purchaseData.getOrderId();
            if (purchases.containsKey(orderId)) {
                purchases.get(orderId).timePlus();
            }
        }

        writeToStorage();
    }

    /**
     * Only results with a notify count of 1 or less reach the holder, so results of later retries
     * are not reported to it.
     */
    private void notifyHolderResult(int code, String message, RSPurchaseData<T> purchaseData) {
        if (purchaseData.getNotifyTimes() <= 1) {
            purchaseHolder.onDeliveryResult(code, message, purchaseData);
        }
    }

    /**
     * Removes only this order's pending notify; other orders' messages are untouched.
     */
    private void cancelPendingNotify(RSPurchaseData<T> purchaseData) {
        final String orderId = purchaseData.getOrderId();
        if (handler.hasMessages(WHAT_NOTIFY_DELIVERY, orderId)) {
            handler.removeMessages(WHAT_NOTIFY_DELIVERY, orderId);
        }
    }

    /**
     * Does nothing while a task is running, because that task calls back here when it finishes;
     * otherwise it polls the oldest task and starts it on a new thread.
     */
    private void runNextTask() {
        if (!taskRunning) {
            synchronized (taskQueue) {
                if (!taskQueue.isEmpty()) {
                    taskRunning = true;
                    final Runnable task = taskQueue.poll();
                    new Thread(task).start();
                }
            }
        }
    }

    /**
     * Null tasks are ignored. The queue is unbounded, so put does not wait for space before
     * runNextTask is tried.
     */
    private void postTask(Runnable task) {
        if (null != task) {
            synchronized (taskQueue) {
                try {
                    taskQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runNextTask();
        }
    }
    // <-----------------

}
