/*
 * Posts tracking events to the server through ApiClient and retries on failure. send starts a
 * chain at attempt zero. sendWithRetry posts once and, from the result callback, calls itself with
 * the next attempt number until a post succeeds or the limit is hit, and only the last result
 * reaches the caller. postEvent turns the HTTP outcome into an RSResult with code 200 or 400, and
 * buildParams flattens the event's parameters into strings for the request.
 */
package com.solrotra.sdk.oversea.jp.track.send;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.track.entity.RSEvent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventSender {
    private static EventSender instance = null;
    private EventSender() {}
    /**
     * Creates the single instance lazily under a class lock, so concurrent first calls share one
     * object.
     */
    public static EventSender getInstance() {
        synchronized (EventSender.class) {
            if(null == instance) {
                instance = new EventSender();
            }
            return instance;
        }
    }
    public void send(@NonNull final Context context,
                     @NonNull final RSEvent event,
                     final int retryCount,
                     final RSCallback<String> callback) {
        // retryCount counts extra tries: with retryCount 2 the event is posted at attempts 0, 1
        // and 2, three posts at most.
        sendWithRetry(context, event, 0, retryCount, callback);
    }
    private void sendWithRetry(final @NonNull Context context,
                           final @NonNull RSEvent event,
                           final int attempt,
                           final int retryCount,
                           final RSCallback<String> callback) {
        Logger.debug(String.format(Locale.getDefault(), "Sending event(%s) in %d times", event.getLabel(), attempt));
        postEvent(context, event, new RSCallback<String>() {
            @Override
            public void onResult(@NonNull RSResult<String> result) {
                // Resend on failure until the retry limit is reached
                if(!result.isSuccess() && attempt < retryCount) {
                    // Each retry starts from inside the previous request's callback, so posts for
                    // one event never overlap.
                    sendWithRetry(context, event, attempt + 1, retryCount, callback);
                    return;
                }
                if(callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void postEvent(@NonNull final Context context, @NonNull final RSEvent event, final RSCallback<String> callback) {
        ApiClient.getInstance().post(context, event.getName(), buildParams(event), false, new HttpCallback() {
            @Override
            public void onResult(int httpCode, HttpResponse<String> response) {
                if(callback != null) {
                    // Success is judged by the code inside the response object, not the httpCode
                    // argument; any value other than 200 becomes a 400 result carrying the message
                    // and that code.
                    if (HttpURLConnection.HTTP_OK == response.getCode()) {
                        callback.onResult(new RSResult<String>(200, response.getMsg(), response.getData()));
                    } else {
                        callback.onResult(new RSResult<String>(400,
                                String.format(Locale.getDefault(), "Send event request failed\uff1a http response(%s : %d)",
                                        response.getMsg(), response.getCode())));
                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Exceptions end as a 400 result too, so sendWithRetry retries them like any other
                // failure.
                if (callback != null) {
                    callback.onResult(new RSResult<String>(400,
                            "Send event request failed with exception: " + throwable.getMessage()));
                }
            }
        });
    }
    private Map<String, String> buildParams(@NonNull RSEvent event) {
        Map<String, String> params = new HashMap<>(1);
        Map<String, Object> origin = event.getParams();
        if(origin == null || origin.isEmpty()) {
            return params;
        }
        for(Map.Entry<String, Object> entry : origin.entrySet()) {
            // String.valueOf turns a null value into the text "null" and other objects into their
            // toString form, e.g. the Integer 3 becomes "3".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }
}
