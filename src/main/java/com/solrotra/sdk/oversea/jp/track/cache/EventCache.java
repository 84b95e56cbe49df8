/*
 * Persists tracking events in SharedPreferences, keyed by label, and sends them through
 * EventSender using two queues that each run one task at a time on a new thread. First attempts
 * use the send queue, which waits until the SDK is ready; retried and reloaded events use the
 * resend queue. A task's callback deletes the event on success, or raises its count and stores it
 * again on failure, then frees its queue and starts the next task. init loads stored events and
 * starts a ten-minute main-thread timer that requeues events with a positive count. Before init,
 * events stay only in memory and tasks get a null context.
 */
package com.solrotra.sdk.oversea.jp.track.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.solrotra.sdk.oversea.jp.track.entity.RSEvent;
import com.solrotra.sdk.oversea.jp.track.send.EventSender;

import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public class EventCache implements Handler.Callback{

    private static EventCache instance;
    private static final String SP_NAME = "sp_tracking_cache";

    /**
     * Message codes for the handler: the periodic requeue of retried events, and the re-check of
     * SDK readiness for the send queue.
     */
    private static final int MSG_UPDATE_TASKS = 1;
    private static final int MSG_CHECK_READY = 2;

    /**
     * Because the handler is bound to the main looper, updateTasks and the delayed trySendNext run
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Every cached event, keyed by label. TreeMap sorts keys as strings, so numeric labels of
     * equal length iterate oldest first in updateTasks.
     */
    private final SortedMap<String, RSEvent> events = new TreeMap<>();
    private PreferenceStore store;

    private Context appContext;

    private final LinkedBlockingQueue<EventSendTask> sendQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<EventSendTask> resendQueue = new LinkedBlockingQueue<>();

    /**
     * Each flag is set while a task from its queue is in flight, and is cleared in that task's
     * callback before the next task starts.
     */
    private boolean sendRunning = false;
    private boolean resendRunning = false;

    /**
     * Makes repeated init calls no-ops, so the store is loaded and the timer armed only once.
     */
    private boolean initialized = false;

    private EventCache() {}

    public static EventCache getInstance() {
        synchronized (EventCache.class) {
            if (instance == null) {
                instance = new EventCache();
            }
            return instance;
        }
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        Logger.debug("EventCache initialize........");
        // Only the application context is kept, so the singleton holds no Activity.
        this.appContext = context.getApplicationContext();
        this.store = PreferenceStore.getInstance(appContext, SP_NAME);
        loadFromStore();
        scheduleUpdate();
        initialized = true;
    }

    private void scheduleUpdate() {
        if (!handler.hasMessages(MSG_UPDATE_TASKS)) {
            // The hasMessages check keeps a single pending timer; 600000 ms is ten minutes.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TASKS, 600000);
        }
    }

    private void loadFromStore() {
        if (store != null) {
            Logger.debug("Load cache from SharedPreferences......");
            Map<String, ?> cache = store.getAll();
            Gson gson = new Gson();
            for (Map.Entry<String, ?> entry : cache.entrySet()) {
                String key = entry.getKey();
                // Keys that are expired or not numeric are deleted from storage and never enter
                // the map.
                if (isExpired(key)) {
                    store.remove(key);
                    Logger.debug("Event is out of date, eventId = " + key);
                    continue;
                }
                try {
                    // A value that is not a String, or is not valid RSEvent JSON, throws here and
                    // is removed from storage.
                    RSEvent event = gson.fromJson((String) entry.getValue(), RSEvent.class);
                    events.put(key, event);
                    // Every reloaded event goes to the resend queue, whatever its count.
                    enqueueResend(new EventSendTask(event));
                } catch (Exception e) {
                    store.remove(key);
                }
            }
            drainResendQueue();
        }
    }

    public synchronized void addEvent(@NonNull RSEvent event, boolean addToSendQueue) {
        // The label is both the map key and the storage key, so adding an event whose label
        // already exists overwrites it. This is how a failed event's raised count is persisted.
        String id = event.getLabel();
        if (TextUtils.isEmpty(id)) {
            // Fallback label is current time plus a random offset below 100 ms so isExpired can
            // parse it.
            id = String.valueOf(System.currentTimeMillis() + new Random().nextInt(100));
            event.setLabel(id);
        }
        Logger.debug(String.format("Add event(%s) to cache..........", event.getLabel()));
        Gson gson = new Gson();
        String json = gson.toJson(event);
        events.put(id, event);
        if (store != null) {
            store.put(id, json);
        }
        if (addToSendQueue) {
            // A count of 0 marks a first attempt. Example: a new event with count 0 goes to
            // sendQueue; after one failure, increment makes its count 1 and it is re-added to
            // resendQueue.
            if (event.getCount() > 0) {
                enqueueResend(new EventSendTask(event));
            } else {
                enqueueSend(new EventSendTask(event));
            }
        }
    }

    public synchronized void removeEvent(@NonNull String id) {
        events.remove(id);
        if (store != null) {
            store.remove(id);
        }
        Logger.debug("Remove from cache, eventId = " + id);
    }

    public synchronized void clear() {
        events.clear();
        if (store != null) {
            store.clear();
        }
        Logger.debug("Clear cache.......");
    }

    /**
     * Called from enqueueSend, from the readiness timer and from a finished send task's callback;
     * each call starts at most one task.
     */
    private synchronized void trySendNext() {
        if (sendRunning) {
            return;
        }
        if (!PropertyStore.getInstance().isSdkReady()) {
            Logger.debug("SDK is not ready, will try again 3 seconds later");
            if (!handler.hasMessages(MSG_CHECK_READY)) {
                // The task stays queued and readiness is checked again every 3 seconds;
                // hasMessages keeps only one check pending.
                handler.sendEmptyMessageDelayed(MSG_CHECK_READY, 3000);
            }
            return;
        }
        synchronized (sendQueue) {
            if (!sendQueue.isEmpty()) {
                sendRunning = true;
                EventSendTask task = sendQueue.poll();
                // The task runs on its own new thread; sendRunning stays true until the task's
                // callback clears it.
                new Thread(task).start();
            }
        }
    }

    /**
     * Works like trySendNext for the resend queue, but starts tasks without waiting for SDK
     * readiness.
     */
    private synchronized void drainResendQueue() {
        if (resendRunning) {
            return;
        }
        synchronized (resendQueue) {
            if (!resendQueue.isEmpty()) {
                resendRunning = true;
                EventSendTask task = resendQueue.poll();
                new Thread(task).start();
            }
        }
    }

    private void enqueueSend(EventSendTask task) {
        if (task != null) {
            synchronized (sendQueue) {
                try {
                    Logger.debug("Add task to send task queue, eventId = " + task.getEvent().getLabel());
                    sendQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            trySendNext();
        }
    }

    private void enqueueResend(EventSendTask task) {
        if (task != null) {
            // This mark tells the task's callback which running flag to clear and which queue to
            // drain next.
            task.fromResendQueue = true;
            synchronized (resendQueue) {
                try {
                    Logger.debug("Add task to resend task queue, eventId = " + task.getEvent().getLabel());
                    resendQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            drainResendQueue();
        }
    }

    // Event ids are timestamps; anything older than seven days, or not a number, is expired.
    private boolean isExpired(String eventId) {
        try {
            // Example: an id from eight days ago is expired and one from a day ago is kept; a
            // label such as "abc" fails to parse and counts as expired.
            long timestamp = Long.parseLong(eventId);
            long now = System.currentTimeMillis();
            return now - timestamp > DateUtils.WEEK_IN_MILLIS;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case MSG_CHECK_READY:
                trySendNext();
                break;
            case MSG_UPDATE_TASKS:
                updateTasks();
                break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                processed = false;
                break;
        }
        return processed;
    }

    private synchronized void updateTasks() {
        Logger.debug("Updating task queue....");
        // Refills only when the resend queue is empty and no resend is in flight, so the same event
        // is not queued twice by the timer.
        if (resendQueue.isEmpty() && !resendRunning) {
            for (RSEvent event : events.values()) {
                if (event.getCount() > 0) {
                    enqueueResend(new EventSendTask(event));
                }
            }
        }
        // Re-arming here makes the update repeat every ten minutes.
        scheduleUpdate();
    }


    /**
     * An inner class, so run and its callback can reach appContext and the cache's queue methods.
     */
    private class EventSendTask implements Runnable {

        private RSEvent event;
        private boolean fromResendQueue = false;

        EventSendTask(@NonNull RSEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // The callback carries the whole retry cycle: on success the event is removed, on
            // failure it is stored again with a raised count.
            EventSender.getInstance().send(appContext, event, event.getCount() == 0 ? 2 : 0, new RSCallback<String>() {
                @Override
                public void onResult(@NonNull RSResult<String> result) {
                    Logger.debug(String.format("Event(%s) send result: %s", event.getLabel(), result.toString()));
                    // The queue the task was taken from, which it releases below (a loaded event
                    // can still have count 0 but came from the resend queue).
                    boolean resend = fromResendQueue;
                    if (result.isSuccess()) {
                        removeEvent(event.getLabel());
                    } else {
                        // A failed first attempt is re-added with queueing and moves to the resend
                        // queue because its count is now positive. A failed resend is only stored
                        // again and waits for the next updateTasks pass.
                        event.increment();
                        addEvent(event, !resend);
                    }
                    if (resend) {
                        resendRunning = false;
                        drainResendQueue();
                    } else {
                        sendRunning = false;
                        trySendNext();
                    }
                }
            });
        }

        public RSEvent getEvent() {
            return event;
        }
    }
}
