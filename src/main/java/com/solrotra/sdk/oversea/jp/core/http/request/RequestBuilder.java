/*
 * Shared part of the GET and POST builders. Calls chain to set the url, tag, headers and params.
 * enqueue builds an OkHttp request, with the subclass adding the method and params, and sends it
 * on HttpManager's shared client. It converts the body on OkHttp's thread and posts onSuccess or
 * onFailure to the main looper. Errors while building the request, transport errors and conversion
 * errors all reach the callback as onFailure on the main thread.
 */
package com.solrotra.sdk.oversea.jp.core.http.request;

import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.jp.core.http.HttpManager;
import com.solrotra.sdk.oversea.jp.core.http.callback.ResponseCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared part of the GET and POST builders: url, tag, headers, params and the asynchronous send
 * whose outcome is posted to the main thread.
 */
public abstract class RequestBuilder {

    protected String url;
    protected Object tag;
    /**
     * Insertion-ordered maps keep headers and params in the order they were added; adding a key
     * again replaces its value in place.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Merges into what is already set, so later calls override the same names; a null map is
     * ignored.
     */
    public RequestBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** Adds the method and the params to a builder that already has the headers and tag. */
    protected abstract Request build(Request.Builder builder, HttpUrl url);

    public <T> void enqueue(final ResponseCallback<T> callback) {
        final Request request;
        try {
            Request.Builder builder = new Request.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // The map holds one value per name, so each header name is added at most once.
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            if (tag != null) {
                builder.tag(tag);
            }
            // resolve throws for a null or malformed url. The catch turns that into onFailure, so
            // nothing is sent.
            request = build(builder, HttpManager.resolve(url));
        } catch (Exception e) {
            postFailure(callback, e);
            return;
        }

        HttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read before the body; any status, 404 or 500 included, still ends
                // in onSuccess.
                final int code = response.code();
                final T body;
                try {
                    // Conversion reads the body here, on OkHttp's thread, so the main thread never
                    // waits on the network.
                    body = callback.getConverter().convert(response.body());
                } catch (Exception e) {
                    postFailure(callback, e);
                    return;
                } finally {
                    // The response is closed whether conversion worked or failed, which frees its
                    // connection.
                    response.close();
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(code, body);
                    }
                });
            }
        });
    }

    private static void postFailure(final ResponseCallback<?> callback, final Exception e) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        // A new Handler on the main looper for each post, so callbacks run on the main thread even
        // when enqueue was called from another thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
